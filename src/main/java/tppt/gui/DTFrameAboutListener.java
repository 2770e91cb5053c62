/*
 * Passes every action event it receives to the about method of the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameAboutListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameAboutListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.about();
    }
}
