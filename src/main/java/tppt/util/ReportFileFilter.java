package tppt.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and report files (.wri) in a file chooser.
 */
public class ReportFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(".wri");
    }

    public String getDescription() {
        return "Report Files (*.wri)";
    }
}
