/*
 * Calls the static DTFrame.setIsolations for every action event, the same call
 * DTFrameSetIsolationsListener makes.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DTFrameSetIsolationsMenuListener implements ActionListener 
{
    public void actionPerformed (ActionEvent e) 
    {
        DTFrame.setIsolations();
    }
}
