/*
 * Calls startExp on the DTFrame it was built with for every action event, just as
 * DTFrameStartExpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameStartExpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameStartExpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.startExp();
    }
}
