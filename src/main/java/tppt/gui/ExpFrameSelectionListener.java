/*
 * Accepts action events and does nothing with them; it holds no frame reference.
 */
package tppt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpFrameSelectionListener implements ActionListener 
{
    public void actionPerformed (ActionEvent e) 
    {
    }
}
