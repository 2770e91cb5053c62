/*
 * Calls openExp on the DTFrame it was built with for every action event, just as
 * DTFrameOpenExpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameOpenExpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameOpenExpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.openExp();
    }
}
