/*
 * Calls the static DTFrame.setIsolations for every action event, so it needs no frame reference.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameSetIsolationsListener implements ActionListener 
{
    public void actionPerformed (ActionEvent e) 
    {
        DTFrame.setIsolations();
    }
}
