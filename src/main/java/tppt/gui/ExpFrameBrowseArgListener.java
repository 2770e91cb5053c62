package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own file kind. This one passes ARGDIR.
 */
class ExpFrameBrowseArgListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameBrowseArgListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.browse(frame.ARGDIR);
    }
}
