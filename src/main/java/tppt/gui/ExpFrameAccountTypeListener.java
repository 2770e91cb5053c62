/*
 * Switches the experiment frame between single-user and multi-user accounts when the combo box
 * selection changes, updating its name and password fields and GlobalData.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import tppt.db.GlobalData;

class ExpFrameAccountTypeListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameAccountTypeListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
	// Index 0 locks both fields to the single account and its set password; any other index
	// unlocks them and blanks only the shown password.
	int index = ((JComboBox)e.getSource()).getSelectedIndex();
	if (index == 0) {  // single user
	    GlobalData.isMultiUserMode = false;
	    frame.txtName.setText(GlobalData.singleAccntName);
	    frame.txtPasswd.setText("PASSWORD_PLACEHOLDER");
	    GlobalData.accntName = GlobalData.singleAccntName;
	    GlobalData.accntPasswd = "PASSWORD_PLACEHOLDER";
	    frame.txtName.setEditable(false);
	    frame.txtPasswd.setEditable(false);
	}
	else { // multi user
	    GlobalData.isMultiUserMode = true;
	    frame.txtName.setText(GlobalData.accntName);
	    frame.txtPasswd.setText("");
	    frame.txtName.setEditable(true);
	    frame.txtPasswd.setEditable(true);
	}
    }
}
