/*
 * Passes every action event it receives to stopExp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameStopExpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameStopExpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.stopExp();
    }
}
