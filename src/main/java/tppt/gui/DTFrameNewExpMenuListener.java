/*
 * Calls newExp on the DTFrame it was built with for every action event, just as
 * DTFrameNewExpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameNewExpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameNewExpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.newExp();
    }
}
