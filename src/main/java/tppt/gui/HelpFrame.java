package tppt.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class HelpFrame extends JInternalFrame{

    //for supporting code in jar current resource
    static Class helpFrameClass;

    public HelpFrame() {
        super("How to Use Performance Tool...",true,true,true,true);
        // The Class is looked up once and cached. The leading "/" makes getResource search from
        // the classpath root, which also works inside a jar.
        setFrameIcon(new ImageIcon(
                    (helpFrameClass==null
                    ? (helpFrameClass = loadClass("tppt.gui.HelpFrame"))
                    : helpFrameClass).getResource("/img/system.gif")));
        this.setBackground(new Color(255,254,223));//pale gold
        this.setBounds(200,25,600,525);
        HtmlPane html = new HtmlPane();
        setContentPane(html);
    }

    //for loading current resources in jar
    static Class loadClass(String className) {
        // A missing class becomes an unchecked error.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
