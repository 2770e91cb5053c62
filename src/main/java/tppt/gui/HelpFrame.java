package tppt.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class HelpFrame extends JInternalFrame{

    public HelpFrame() {
        super("How to Use Performance Tool...",true,true,true,true);
        // The leading "/" makes getResource search from the classpath root, which also works
        // inside a jar.
        setFrameIcon(new ImageIcon(
                    HelpFrame.class.getResource("/img/system.gif")));
        this.setBackground(new Color(255,254,223));//pale gold
        this.setBounds(200,25,600,525);
        HtmlPane html = new HtmlPane();
        setContentPane(html);
    }

}
