/*
 * Passes every action event it receives to setIsoLevels on the ExpFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpFrameSetIsoLevelsListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameSetIsoLevelsListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.setIsoLevels();
    }
}
