/*
 * Shows the results of a finished performance run and can save them as a plain text report. The
 * constructor derives overall response time, throughput and duration from counters and timestamps
 * in GlobalData, and records the deadlock count passed in. ReportTableModel supplies the
 * per-transaction breakdown: the table shows it on screen, and save() asks the model to write the
 * same rows into the file. save() uses the shared GlobalData file chooser, then writes a header of
 * run parameters, the table and the summary figures in a fixed order.
 */
package tppt.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import tppt.db.GlobalData;
import tppt.util.ReportFileFilter;

/**
 * The figures are computed once in the constructor, so the report is a snapshot of GlobalData at
 * the moment the frame is created.
 */
public class ReportFrame extends JInternalFrame {

  Font bigFont   = new Font("Arial", Font.BOLD, 14);

  JTable rtTable = new JTable();
  /**
   * The model reads GlobalData.transactions in its own constructor, which runs while this field is
   * initialised, before the constructor body below.
   */
  ReportTableModel rtModel = new ReportTableModel();

  // Use the global JFileChooser for saving files
  JFileChooser saveFC = GlobalData.globalFC;

  /**
   * Summary values filled by the constructor and used by both the on-screen labels and save(), so
   * the window and the saved file show the same numbers.
   */
  double overallRT   = 0.0;
  double avgThruput  = 0.0;
  int    deadlockNum = 0;
  long   execTime    = 0;


  /**
   * execTime is the difference of the two timestamps and is shown divided by 1000 as seconds, so
   * it is treated as milliseconds. Throughput casts the count to double before dividing, then
   * scales from per-millisecond to per-second: 500 transactions over 25000 ms gives 500 / 25000 *
   * 1000 = 20 transactions per second. A zero duration gives Infinity or NaN rather than an
   * exception, because the division is done in double.
   */
  public ReportFrame (int dlCount) {
    super("Performance Measurement", true, true, true, true);

    // Set the overall Transaction RT
    overallRT   = GlobalData.responseTime / GlobalData.transCounter;
    // Set the execution time
    execTime    = GlobalData.transEndTime - GlobalData.transStartTime;
    // Set the average transaction throughput
    avgThruput  = (double)GlobalData.transCounter / execTime * 1000;
    // Set the deadlock number
    deadlockNum = dlCount;

    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.setBorder(new EmptyBorder(10, 15, 20, 15));
    setContentPane(contentPane);

    contentPane.add(buildInstruct(), BorderLayout.NORTH);
    contentPane.add(buildReport(), BorderLayout.CENTER);
    contentPane.add(buildCtrPane(), BorderLayout.SOUTH);

    setSize(600, 500);
    setLocation(50, 10);
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
  } // end constructor

  protected JPanel buildInstruct () {
    JLabel title = new JLabel("      Performance Measurement Report");
    title.setFont(bigFont);

    JLabel lblImage = new JLabel(new ImageIcon(
        ReportFrame.class.getResource("/img/key.gif")));

    JPanel instructPane = new JPanel(new BorderLayout());
    instructPane.setBorder(new EmptyBorder(0, 0, 10, 0));
    instructPane.add(lblImage, BorderLayout.WEST);
    instructPane.add(title, BorderLayout.CENTER);

    return(instructPane);
  }

  /**
   * Stacks a caption, the scrolling table and four summary labels in rows 0 to 5 of one column,
   * all anchored to the west.
   */
  protected JPanel buildReport () {
    // An empty button used only to fill the scroll pane's upper-right corner, beside the column
    // header above the always-visible vertical scrollbar.
    JButton btnDummy = new JButton("");

    // Transaction RT Table
    rtTable.setModel(rtModel);
    // Fixes the visible table area at 480 by 130 pixels; further rows scroll.
    rtTable.setPreferredScrollableViewportSize(new Dimension(480, 130));

    JScrollPane rtScrollPane = new JScrollPane(rtTable,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    rtScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, btnDummy);

    // RT Table footer
    DecimalFormat form = new DecimalFormat("#,##0.00");
    JLabel rtTotalRt = new JLabel("Overall Average Response Time (ms):      " + form.format(overallRT));
    JLabel lblThruput = new JLabel("Average Throughput (transactions / sec):      " + form.format(avgThruput));
    JLabel dlReport = new JLabel("Total number of deadlocks occurred:      " + deadlockNum);
    JLabel rtExecTime = new JLabel("Experiment Duration (seconds):      " + form.format(execTime / 1000.0));

    JPanel rtPane = new JPanel();
    rtPane.setBorder(new EmptyBorder(5, 0, 0, 0));

    GridBagLayout      gb  = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    rtPane.setLayout(gb);

    // One gbc is reused for every cell; only gridy changes between the calls that follow.
    gbc.insets = new Insets(8, 0, 8, 0);
    gbc.anchor = GridBagConstraints.WEST;

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, new JLabel("Transaction Response Time Break-down(ms):"));

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, rtScrollPane);

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, rtTotalRt);

    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, lblThruput);

    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, dlReport);

    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gblAdd(gb, gbc, rtPane, rtExecTime);

    return(rtPane);
  }

  protected JPanel buildCtrPane () {
    JButton btnSave = new JButton("Save Report");
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        save();
      }
    });

    JButton btnClose = new JButton("Close Report");
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        close();
      }
    });

    JPanel ctrPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    ctrPane.add(btnSave);
    ctrPane.add(btnClose);

    return(ctrPane);
  }

  /**
   * Constraints are set before the add so GridBagLayout knows where to place the component.
   */
  protected void gblAdd (
      GridBagLayout      gb,
      GridBagConstraints gbc,
      Container          cn,
      Component          cp
    ) {
      gb.setConstraints(cp, gbc);
      cn.add(cp);
  }

  /**
   * Does nothing unless the user approves a file in the dialog. Failing to create the file stops
   * the save with an error message. A failure during writing shows the error, tries to close the
   * file, and leaves whatever bytes were already written.
   */
  public void save () {
    String saveFileName = null;
    File saveFile = null;
    RandomAccessFile file = null;

    // Set the file filter
    saveFC.setFileFilter(new ReportFileFilter());

    // Show the save-file dialog
    int returnVal = saveFC.showSaveDialog(this);

    // If user chose a file, store file name
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      saveFileName = (saveFC.getSelectedFile()).getPath();

      // Automatically append a '.wri' to the file name, if necessary
      try {
        // Adds the extension only when it is missing: "run1" becomes "run1.wri", while "run1.wri"
        // is left as is.
        if(saveFileName.endsWith(".wri"))
          saveFile = new File(saveFileName);
        else
          saveFile = new File(saveFileName + ".wri");
        // createNewFile returns false without error when the file already exists, so overwriting
        // an existing report is allowed here.
        saveFile.createNewFile();
      } catch (IOException ioe) {
        System.out.println("IOException caught in ReportFrame.save()");
        GlobalData.showError("Failure saving report: " + ioe.getMessage());
        return;
      }

      // Write to file
      try {
        // RandomAccessFile in "rw" mode does not truncate, which is why the length is reset to
        // zero on the next line.
        file = new RandomAccessFile(saveFile, "rw");
        // Discard any previous content of an existing file
        file.setLength(0);

        // Write title
        file.writeBytes("************************************\n");
        file.writeBytes("*  Performance Measurement Report  *\n");
        file.writeBytes("************************************\n\n");

        // Write execution parameters - chosen by the user
        if(GlobalData.isMultiUserMode)
          file.writeBytes("Multi-user mode experiment\n");
        else
          file.writeBytes("Single-user mode experiment\n");

        DecimalFormat form = new DecimalFormat("#,##0.00");
        // Run parameters come straight from GlobalData at save time, while the figures below come
        // from the fields computed when the frame was built.
        file.writeBytes("Number of Terminals: "
            + Integer.toString(GlobalData.numOfTerminals) + "\n");
        file.writeBytes("Think Time: "
            + Integer.toString(GlobalData.thinkTime) + " second(s)\n");
        file.writeBytes("Actual Execution Time: "
            + form.format(execTime / 1000.0) + " second(s)\n");
        file.writeBytes("Specified Execution Time: "
            + Integer.toString(GlobalData.executeTime) + " second(s)\n");
        file.writeBytes("Max Rows Per Page: "
            + Integer.toString(GlobalData.maxrows) + "\n\n");

        // Write RT table
        // Write table header
        file.writeBytes("Transaction Response Time: (ms)\n");
        file.writeBytes("-------------------------------\n");
        // Write RT table data
        rtModel.writeRTTable(file);

        // Write table footer
        file.writeBytes("\nOverall Average Response Time (ms):  "
            + form.format(overallRT) + "\n\n");
        file.writeBytes("Average Throughput (transactions/sec):  "
            + form.format(avgThruput) + "\n\n");
        file.writeBytes("Total number of deadlocks occurred:  "
            + Integer.toString(deadlockNum) + "\n\n");

        // Close file
        file.close();
      } catch (IOException ioe) {
        // The close attempt is in its own try because close can itself throw, and that second
        // exception is ignored.
        System.out.println("IOException caught when saving report...");
        GlobalData.showError("Failure saving report: " + ioe.getMessage());
        try { if (file != null) file.close(); } catch (IOException e) {}
      }
    }
  }

  /**
   * With DISPOSE_ON_CLOSE a successful close also disposes the frame. If a listener vetoes the
   * close, the frame stays open and only a console message is printed.
   */
  public void close () {
    try {
      this.setClosed(true);
    } catch (PropertyVetoException pve) {
      System.out.println("PropertyVetoException caught in ReportFrame.close()");
    }
  }

}
