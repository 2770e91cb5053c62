/*
 * Passes every action event it receives to quit on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameQuitListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameQuitListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.quit();
    }
}
