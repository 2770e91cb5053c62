/*
 * Passes every action event it receives to newExp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameNewExpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameNewExpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.newExp();
    }
}
