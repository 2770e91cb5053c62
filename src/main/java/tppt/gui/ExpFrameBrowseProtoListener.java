package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each browse button passes its own file kind. This one passes PROTOFILE.
 */
class ExpFrameBrowseProtoListener implements ActionListener 
{
    private final ExpFrame frame;

    ExpFrameBrowseProtoListener (ExpFrame frame) 
    {
        this.frame = frame;
    }

    public void actionPerformed (ActionEvent e) 
    {
        frame.browse(frame.PROTOFILE);
    }
}
