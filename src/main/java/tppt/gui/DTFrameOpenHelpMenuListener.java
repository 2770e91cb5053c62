/*
 * Calls openHelp on the DTFrame it was built with for every action event, just as
 * DTFrameOpenHelpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameOpenHelpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameOpenHelpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.openHelp();
    }
}
