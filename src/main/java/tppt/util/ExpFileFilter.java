package tppt.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and experiment setting files (.exp) in a file chooser.
 */
public class ExpFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(".exp");
    }

    public String getDescription() {
        return "Experiment Setting Files (*.exp)";
    }
}
