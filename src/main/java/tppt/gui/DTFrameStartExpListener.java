/*
 * Passes every action event it receives to startExp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameStartExpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameStartExpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.startExp();
    }
}
