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
import java.net.URL;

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

//########################################################################
//## checkDBreportFrame:  This class implements the GUI and functions
//## for the DTFrame's report frame class and extends class JInternalFrame.
//##
//## Data members:	bigFont - Font used for instruction and labels
//## 				cdbrTable - the result table integrated in a JScrollPane
//##			  	cdbrModel - the checkDBreportModel which implements data model for result
//##				saveFC - the global file chooser inherited from GlobalData class
//## Member methods: buildInstruct, buildReport, and buildCtrPane build the instruction, report, and
//##				   control pane respectively.
//## Extensibility: Attach additional components here.
//########################################################################

public class checkDBreportFrame extends JInternalFrame
{
 //----------------------- Data members ---------------------------
 // Font used for instruction and labels
 Font bigFont = new Font("Arial", Font.BOLD, 14);
 // the result table integrated in a JScrollPane
 JTable cdbrTable = new JTable();
 // the checkDBreportModel which implements data model for result
 checkDBreportModel cdbrModel = new checkDBreportModel();
 // the global file chooser inherited from GlobalData class
 JFileChooser saveFC = GlobalData.globalFC;

 //--------------------- Constructor method -------------------------
 /** This constructor builds a db query result frame with instruction,
 *   result table, and control frame.
  */
 public checkDBreportFrame()
 {
     // The four flags make the frame resizable, closable, maximizable and iconifiable.
     super("Database Query Result", true, true, true, true);  //resizable titled frame

      // Create db query result frame
      JPanel contentPane = new JPanel(new BorderLayout());
      // Padding in pixels is 10 on top, 15 on each side and 20 at the bottom.
      contentPane.setBorder(new EmptyBorder(10, 15, 20, 15));
      setContentPane(contentPane);

      // Build instruction panel
      contentPane.add(buildInstruct(), BorderLayout.NORTH);
      // Build db query result panel
      contentPane.add(buildReport(), BorderLayout.CENTER);
      // Build db query result control panel
      contentPane.add(buildCtrPane(), BorderLayout.SOUTH);

      // The frame opens at 600 x 500 pixels, placed at (50, 10) within its desktop pane.
      setSize(600, 500);
      setLocation(50, 10);
      // Closing disposes the frame. The model is filled only at construction, so a new report
      // needs a new frame.
      setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
 }

 //---------------------- GUI methods -------------------------------
 /** This method creates instuction panel and returns this panel.
  */
 protected JPanel buildInstruct()
 {
   URL url;
   // Create label and icon for instruction panel
   JLabel title = new JLabel("      Database Query Result");
   title.setFont(bigFont);
   // The leading slash makes the image path relative to the classpath root, not to tppt/gui.
   url = checkDBreportFrame.class.getResource("/img/key.gif");
   JLabel lblImage = new JLabel(new ImageIcon(url));

   // Create the instruction panel
   JPanel instructPane = new JPanel(new BorderLayout());
   instructPane.setBorder(new EmptyBorder(0, 0, 10, 0));
   instructPane.add(lblImage, BorderLayout.WEST);
   instructPane.add(title, BorderLayout.CENTER);

   return instructPane;
 }

 /** This method creates db query result panel and returns this panel.
  *  Three steps to add db query result:
  *	1.Create result table by adding data model
  * 	2.Wrap the result table in JScrollPane. The column header of result table
  *	  is automatically added to the viewport. Also, set the preferred size
  *	  of the JScrollPane
  * 	3.Add this JScrollPane to result panel
  */
 protected JPanel buildReport()
 {

   GridBagLayout gb;
   GridBagConstraints    gbc;
   String what;
   int thelength;

   // Wrap the dbcheck result table in JScrollPane, add associated components
   // to JScrollPane, and set the preferred viewport size for the JScrollPane.
   JButton btnDummy = new JButton("");
   // The model is set before the table is wrapped, so the scroll pane's header shows the model's
   // column names.
   cdbrTable.setModel(cdbrModel);
   // The viewport is sized to 480 x 130 pixels; further rows and columns are reached by scrolling.
   cdbrTable.setPreferredScrollableViewportSize(new Dimension(480,130));
   JScrollPane cdbrScrollPane = new JScrollPane(cdbrTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   // The blank button fills the gap above the vertical scrollbar, beside the column header.
   cdbrScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, btnDummy);

   // Add db query result table to result panel
   JPanel cdbrPane = new JPanel();
   cdbrPane.setBorder(new EmptyBorder(5, 0, 0, 0));

   gb = new GridBagLayout();
   gbc = new GridBagConstraints();
   cdbrPane.setLayout(gb);
   // 8 pixels above and below separate the four stacked rows.
   gbc.insets = new Insets(8, 0, 8, 0);
   gbc.anchor = GridBagConstraints.WEST;

   // Every component sits in column 0 on its own row, gridy 0 to 3. The one gbc is reused, because
   // setConstraints stores a copy of it.
   gbc.gridx = 0;
   gbc.gridy = 0;
   gbc.gridwidth  = 1;
   gbc.gridheight = 1;
   this.gblAdd(gb, gbc, cdbrPane, new JLabel("Your query to Sybase: "));
   gbc.gridx = 0;
   gbc.gridy = 1;
   gbc.gridwidth  = 1;
   gbc.gridheight = 1;
   // The query shown is trimmed and cut to at most 80 characters. A 120-character query shows its
   // first 80, and a shorter one shows whole.
   what = GlobalData.dbCheckQuery.trim();
   thelength=GlobalData.MyFavoriteLineLength;
   // The clamp keeps substring within the string's length.
   if (thelength>=what.length()) thelength=what.length();
   this.gblAdd(gb, gbc, cdbrPane, new JLabel("          "+what.substring(0,thelength)));
   gbc.gridx = 0;
   gbc.gridy = 2;
   gbc.gridwidth  = 1;
   gbc.gridheight = 1;
   this.gblAdd(gb, gbc, cdbrPane, new JLabel("was returned with the following results:"));
   gbc.gridx = 0;
   gbc.gridy = 3;
   gbc.gridwidth  = 1;
   gbc.gridheight = 1;
   this.gblAdd(gb, gbc, cdbrPane, cdbrScrollPane);

   return cdbrPane;
 }

 /** This method creates db query result control panel and returns this panel.
  *  The control panel will contain two buttons, one for saving the db query
  *  result, and the other for closing this frame.
  */
 protected JPanel buildCtrPane()
 {
   // Create button for saving db query result
   JButton btnSave = new JButton("Save Report");
   btnSave.addActionListener(new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         // Saving runs on the event thread, so the dialog and file writing block the GUI until
         // done.
         save();
      }
   });

   // Create button for closing this frame
   JButton btnClose = new JButton("Close Report");
   btnClose.addActionListener(new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         close();
      }
   });

   // Create db query result control pane
   JPanel ctrPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   ctrPane.add(btnSave);
   ctrPane.add(btnClose);

   return ctrPane;
 }

 //--------------------- Convenience methods ------------------------
 /** This method will add a component to the container specified in the
  *  method parameter.
  */
 protected void gblAdd(GridBagLayout gb, GridBagConstraints gbc,
                       Container cn, Component cp)
 {
      // A copy of gbc is stored for cp, so the caller may change gbc before the next call.
      gb.setConstraints(cp, gbc);
      cn.add(cp);
 }

 //--------------------- Member methods -----------------------------
 /** This method will write the result table of db query to a specified
  *  file. Actions will take place after a save button is hit by user.
  */
 public void save()
 {
    // Writes a header, the user mode and the model's table to a ".wri" file. Only an approved
    // dialog writes anything.
    int returnVal;
    String saveFileName=null;
    File saveFile=null;
    RandomAccessFile file=null;

    // Set a file filter for report file
    saveFC.setFileFilter(new ReportFileFilter());

    //  The following expression is treated as an integer return value.
    returnVal=saveFC.showSaveDialog(this);
    if(returnVal==JFileChooser.APPROVE_OPTION)
    {
        // If the user chooses a file to save, the default extension is ".wri"
        // for report. If the selected file has other extensions, e.g. txt,
        // db checked report will be saved to a separate ".wri" file.
        saveFileName=saveFC.getSelectedFile().getPath();
        try {
              // The extension is added unless already present: "report.txt" becomes
              // "report.txt.wri", while "report.wri" stays as it is.
              if (saveFileName.endsWith(".wri"))
  	      saveFile = new File(saveFileName);
              else
   	          saveFile = new File(saveFileName+".wri");
              // createNewFile creates the file only when it is absent; an existing file is kept.
              saveFile.createNewFile();
	} catch (IOException ioe) {
	     // If the file cannot be created, the method returns and nothing is written.
	     System.out.println("IOException caught in dbCheckReportFrame.save()");
	     GlobalData.showError("Failure saving report: " + ioe.getMessage());
             return;
	}

        try {
              // User mode and database query result are written to the
	      // save file
              file = new RandomAccessFile(saveFile, "rw");
	      // "rw" keeps an existing file's bytes, so an older, longer report is cut off first
	      file.setLength(0);
	      file.writeBytes("************************************\n");
	      file.writeBytes("*  Database query result  *\n");
	      file.writeBytes("************************************\n\n");
	      // Any positive mode value counts as multi-user.
	      if (DTFrame.getCurrentMultiUserMode() > 0)
		file.writeBytes("Multi-user mode experiment\n");
	      else
		file.writeBytes("Single-user mode experiment\n");
	      // The model seeks to the end of the file before appending the table.
	      cdbrModel.writeRSTable(file);  //write the contents of result set to file
	      file.close();
        } catch (IOException ioe) {
	      System.out.println("IOException caught when saving report...");
	      GlobalData.showError("Failure saving report: " + ioe.getMessage());
	      try { if (file != null) file.close(); } catch (IOException e) {}
        }
     }
 }

 /** This method will close db query result frame.  Actions will take
  *  place after a close button is hit by user.
  */
 public void close()
 {
    // setClosed fires a vetoable change. If a listener vetoes it, the frame stays open and the
    // veto is only logged.
    try
    {
       // Remove db query result frame
       setClosed(true);
    } catch (PropertyVetoException pve) {
       System.out.println("PropertyVetoException caught in checkDBreportFrame.close()");
    }
 }
}
