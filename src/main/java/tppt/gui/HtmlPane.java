package tppt.gui;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Read-only, scrolling view of the help page shipped with the tool.
 */
public class HtmlPane extends JScrollPane {

    public HtmlPane() {
        JEditorPane html = new JEditorPane();
        html.setEditable(false);
        try {
            html.setPage(HtmlPane.class.getResource("/help/index.html"));
        } catch (IOException ioe) {
            System.out.println("IOException caught in HtmlPane(): " + ioe.getMessage());
        }
        getViewport().add(html);
    }
}
