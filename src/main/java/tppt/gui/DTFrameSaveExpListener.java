/*
 * Passes every action event it receives to saveExp on the DTFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameSaveExpListener implements ActionListener 
{
    private final DTFrame frame;

    DTFrameSaveExpListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.saveExp();
    }
}
