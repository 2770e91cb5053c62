/*
 * Calls stopExp on the DTFrame it was built with for every action event, just as
 * DTFrameStopExpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameStopExpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameStopExpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.stopExp();
    }
}
