package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own fixed number. This one passes 3.
 */
class ExpFrameBrowse3Listener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameBrowse3Listener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.browse((short) 3);
    }
}
