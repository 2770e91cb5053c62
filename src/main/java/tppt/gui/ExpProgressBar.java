/*
 * Widens a progress bar to a fixed preferred width of 270 pixels and keeps the look-and-feel's
 * preferred height.
 */
package tppt.gui;

import java.awt.Dimension;

import javax.swing.JProgressBar;

//a wider progress bar
class ExpProgressBar extends JProgressBar{
    ExpProgressBar(int orientation, int min, int max) {
        super(orientation, min, max);
    }

    public Dimension getPreferredSize() {
        return new Dimension(270, super.getPreferredSize().height);
    }
}
