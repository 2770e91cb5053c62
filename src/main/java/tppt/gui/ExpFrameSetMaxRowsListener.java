/*
 * Passes every action event to setMaxRows on its own ExpFrame instance, unlike the static DTFrame
 * call.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpFrameSetMaxRowsListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameSetMaxRowsListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
	frame.setMaxRows();
    }
}
