/*
 * Passes every action event it receives to updateQuery on the ExpFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpFrameUpdateQueryListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameUpdateQueryListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.updateQuery();
    }
}
