/*
 * Passes every action event it receives to saveQuery on the ExpFrame it was built with.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpFrameSaveQueryListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameSaveQueryListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.saveQuery();
    }
}
