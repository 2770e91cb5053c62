/*
 * Passes every action event it receives to openExp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameOpenExpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameOpenExpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.openExp();
    }
}
