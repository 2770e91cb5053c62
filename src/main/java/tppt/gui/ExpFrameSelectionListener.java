package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ExpFrameSelectionListener implements ActionListener 
{
    public void actionPerformed (ActionEvent e) 
    {
	final JComboBox    cb = (JComboBox)e.getSource();
	// The combo box items must be Strings, or this cast throws.
	final String name = (String)cb.getSelectedItem();
    }
}
