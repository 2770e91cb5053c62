package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own file kind. This one passes SCPDIR.
 */
class ExpFrameBrowseScpListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameBrowseScpListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.browse(frame.SCPDIR);
    }
}
