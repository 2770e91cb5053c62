package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own file kind. This one passes ARGDIR.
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
        frame.browse(frame.ARGDIR);
    }
}
