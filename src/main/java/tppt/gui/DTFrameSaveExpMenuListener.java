/*
 * Calls saveExp on the DTFrame it was built with for every action event, just as
 * DTFrameSaveExpListener does.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameSaveExpMenuListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameSaveExpMenuListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.saveExp();
    }
}
