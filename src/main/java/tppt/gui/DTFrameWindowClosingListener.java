/*
 * Calls quit on its DTFrame when the window is closing; other window events keep WindowAdapter's
 * empty handlers.
 */
package tppt.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DTFrameWindowClosingListener extends WindowAdapter 
{
    private final DTFrame frame;

    DTFrameWindowClosingListener (DTFrame frame) 
    {
        this.frame = frame;
    }

    public void windowClosing (WindowEvent e) 
    {
        frame.quit();
    }
}
