/*
 * Passes every action event it receives to openHelp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameOpenHelpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameOpenHelpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.openHelp();
    }
}
