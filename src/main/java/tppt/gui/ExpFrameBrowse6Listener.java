package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own fixed number. This one passes 6.
 */
class ExpFrameBrowse6Listener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameBrowse6Listener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.browse((short) 6);
    }
}
