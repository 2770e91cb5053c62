/*
 * Calls dbCheck on the DTFrame it was built with for every action event, just as
 * DTFrameDbCheckListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameDbCheckMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameDbCheckMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.dbCheck();
    }
}
