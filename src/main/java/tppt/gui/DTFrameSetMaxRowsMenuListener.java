/*
 * Calls the static DTFrame.setMaxRows for every action event, as DTFrameSetMaxRowsListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameSetMaxRowsMenuListener implements ActionListener 
{
    public void actionPerformed (ActionEvent e) 
    {
        DTFrame.setMaxRows();
    }
}
