/*
 * Passes every action event it receives to dbCheck on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameDbCheckListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameDbCheckListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.dbCheck();
    }
}
