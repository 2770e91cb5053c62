package tppt.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import tppt.db.DB2DBLocker;
import tppt.db.DBLocker;
import tppt.db.GlobalData;
import tppt.db.SybaseDBLocker;
import tppt.db.checkDB;
import tppt.util.ExpFileFilter;
import tppt.util.PrototypesAnalyzer;
import tppt.util.RunExperiment;
import tppt.util.Transaction;

/**
 * 
 * This class is the main GUI frame, which displays menus of
 * operations to be displayed.  It also contains a desktop pane for all
 * internal frames that will float inside it.
 */

public class DTFrame extends JFrame {
	public JMenuBar menuBar;
	public JToolBar toolBar;
	// the following many be used for MDI
	public static JDesktopPane dtPane = new JDesktopPane();

	/**
	 * Start and stop buttons are toggled as a pair. While an experiment runs only stop is enabled,
	 * otherwise only start.
	 */
	public static JButton btnStartExp;
	public static JButton btnStopExp;
	public static JButton btnDBcheck;

	public ExpFrame expWindow = null;
	/**
	 * Static, like setIsolations() and setMaxRows() that open them, so those frames can be reached
	 * without a DTFrame instance.
	 */
	public static IsolationFrame isolationWindow = null;
	public static MaxRowsFrame maxrowsWindow = null;
	public ExpProgressFrame expProgress = null;
	public HelpFrame helpWin = null;
	private JFileChooser open_saveFC = new JFileChooser();

	/**
	 * Builds the menu bar, tool bar and desktop pane, then sizes the frame to the screen.
	 */
	public DTFrame() {
		super("Transaction Processing Performance Tool v1.4");

		//Handle window closing correctly.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the JVM through quit(), exactly like File > Exit.
				quit();
			} // windowClosing
		}); // addWindowListener()

		menuBar = buildMenuBar();
		toolBar = buildToolBar();

		// The main display portion of each GUI, on which internal frame
		// can be put
		dtPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		dtPane.setBackground(Color.gray);

		// Drag internal frames as outlines
		dtPane.putClientProperty("JDesktopPane.dragMode", "outline");

		JPanel controlPane = new JPanel();
		controlPane.setLayout(new BorderLayout());
		controlPane.add(menuBar, BorderLayout.NORTH);
		controlPane.add(toolBar, BorderLayout.SOUTH);

		JPanel contentPane = new JPanel(new BorderLayout());
		// Only a layout hint; the frame's real size comes from setBounds below, since pack() is
		// never called.
		contentPane.setPreferredSize(new Dimension(800, 600));
		contentPane.add(controlPane, BorderLayout.NORTH);
		contentPane.add(dtPane, BorderLayout.CENTER);
		contentPane.add(new JLabel(" "), BorderLayout.WEST);
		contentPane.add(new JLabel(" "), BorderLayout.EAST);
		contentPane.add(
			new JLabel("Copyright (C) 1999-2002 EXU", JLabel.CENTER),
			BorderLayout.SOUTH);
		setContentPane(contentPane);

		setResizable(true);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// A 10% margin on each side centres the frame. On a 1280x1024 screen the insets are 128
		// and 102, giving a 1024x820 frame.
		int xinset = (int) (screenSize.width * 0.1);
		int yinset = (int) (screenSize.height * 0.1);

		setBounds(
			xinset,
			yinset,
			screenSize.width - xinset * 2,
			screenSize.height - yinset * 2);

		// setup file filter for "save" & "open"
		open_saveFC.setFileFilter(new ExpFileFilter());
		GlobalData.serverFileParser();
	} // constructor

	/** Define the menus */
	protected JMenuBar buildMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorderPainted(true);

		// Trailing spaces widen the menu titles in the bar.
		JMenu file = new JMenu("File    ");
		file.setMnemonic('F');
		JMenuItem newExp = new JMenuItem("New   Experiment");
		newExp.setMnemonic('N');
		newExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newExp();
			} // actionPerformed
		}); // actionListener

		JMenuItem openExp = new JMenuItem("Open Experiment");
		openExp.setMnemonic('O');
		openExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openExp();
			} // actionPerformed
		}); // actionListener

		JMenuItem saveExp = new JMenuItem("Save  Experiment Setting");
		saveExp.setMnemonic('S');
		saveExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveExp();
			} // actionPerformed
		}); // actionListener

		JMenuItem quit = new JMenuItem("Exit");
		quit.setMnemonic('x');
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quit();
			} // actionPerformed
		}); // actionListener

		file.add(newExp);
		file.add(openExp);
		file.add(saveExp);
		file.addSeparator();
		file.add(quit);

		// Define Edit menu
		JMenu edit = new JMenu("Edit    ");
		edit.setMnemonic('E');
		JMenuItem setIso = new JMenuItem("Set Isolation Levels");
		setIso.setMnemonic('I');
		setIso.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setIsolations();
			} // actionPerformed
		}); // actionListener

		JMenuItem setMax = new JMenuItem("Set Max Rows Per Page");
		setMax.setMnemonic('M');
		setMax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMaxRows();
			} // actionPerformed
		}); // actionListener

		edit.add(setIso);
		edit.add(setMax);

		// Define Run menu
		JMenu run = new JMenu("Run    ");
		run.setMnemonic('R');

		JMenuItem startExp = new JMenuItem("Start Experiment");
		startExp.setMnemonic('a');
		startExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startExp();
			} // actionPerformed
		}); // actionListener

		JMenuItem stopExp = new JMenuItem("Stop Experiment");
		stopExp.setMnemonic('p');
		stopExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopExp();
			} // actionPerformed
		}); // actionListener

		JMenuItem checkDB = new JMenuItem("Check Database Status");
		checkDB.setMnemonic('C');
		checkDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dbCheck();
			} // actionPerformed
		}); // actionListener

		run.add(checkDB);
		run.add(startExp);
		run.add(stopExp);

		// Define Help menu
		JMenu help = new JMenu("Help    ");
		help.setMnemonic('H');
		JMenuItem about = new JMenuItem("About Performance Tool");
		about.setMnemonic('b');
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				about();
			} // actionPerformed
		}); // actionListener

		JMenuItem openHelp = new JMenuItem("How to Use Performance Tool");
		openHelp.setMnemonic('U');
		openHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openHelp();
			} // actionPerformed
		}); // actionListener

		help.add(openHelp);
		help.addSeparator();
		help.add(about);

		// add menus into menubar
		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(run);
		menuBar.add(help);

		return menuBar;
	} // buildMenuBar()

	/** Define the tool bar */
	protected JToolBar buildToolBar() {
		JToolBar toolBar = new JToolBar();
		// Fixed in place so it always stays under the menu bar in controlPane.
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);

		JButton btnNewExp =
			new JButton(new ImageIcon(DTFrame.class.getResource("/img/new.gif")));
		btnNewExp.setToolTipText("New Experiment");
		btnNewExp.setMargin(new Insets(0, 0, 0, 0));
		btnNewExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newExp();
			} // actionPerformed
		});

		JButton btnOpenExp =
			new JButton(new ImageIcon(DTFrame.class.getResource("/img/open.gif")));
		btnOpenExp.setToolTipText("Open Experiment");
		btnOpenExp.setMargin(new Insets(0, 0, 0, 0));
		btnOpenExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openExp();
			} // actionPerformed
		});

		JButton btnSaveExp =
			new JButton(new ImageIcon(DTFrame.class.getResource("/img/save.gif")));
		btnSaveExp.setToolTipText("Save Experiment Setting");
		btnSaveExp.setMargin(new Insets(0, 0, 0, 0));
		btnSaveExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveExp();
			} // actionPerformed
		});

		JButton btnSetIso =
			new JButton(
				new ImageIcon(DTFrame.class.getResource("/img/smalliso.gif")));
		btnSetIso.setToolTipText("Set Transaction Isolation Levels");
		btnSetIso.setMargin(new Insets(0, 0, 0, 0));
		btnSetIso.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setIsolations();
			} // actionPerformed
		});

		JButton btnSetMaxRows =
			new JButton(
				new ImageIcon(DTFrame.class.getResource("/img/smallkey.gif")));
		btnSetMaxRows.setToolTipText("Set Max Rows Per Page");
		btnSetMaxRows.setMargin(new Insets(0, 0, 0, 0));
		btnSetMaxRows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMaxRows();
			} // actionPerformed
		});

		btnStartExp =
			new JButton(
				new ImageIcon(DTFrame.class.getResource("/img/start.gif")));
		btnStartExp.setToolTipText("Start Experiment");
		btnStartExp.setMargin(new Insets(0, 0, 0, 0));
		btnStartExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startExp();
			} // actionPerformed
		});

		btnStopExp =
			new JButton(
				new ImageIcon(DTFrame.class.getResource("/img/stop.gif")));
		btnStopExp.setToolTipText("Stop Experiment");
		btnStopExp.setMargin(new Insets(0, 0, 0, 0));
		btnStopExp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopExp();
			} // actionPerformed
		});
		// Nothing is running at start-up, so stop begins disabled; startExp() enables it.
		btnStopExp.setEnabled(false);

		btnDBcheck =
			new JButton(
				new ImageIcon(DTFrame.class.getResource("/img/cdb.gif")));
		btnDBcheck.setToolTipText("Check Database Status");
		btnDBcheck.setMargin(new Insets(0, 0, 0, 0));
		btnDBcheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dbCheck();
			} // actionPerformed
		});
		// Starts disabled; dbCheck() also refuses until an experiment has finished.
		btnDBcheck.setEnabled(false);

		JButton btnHelp =
			new JButton(new ImageIcon(DTFrame.class.getResource("/img/help.gif")));
		btnHelp.setToolTipText("Help");
		btnHelp.setMargin(new Insets(0, 0, 0, 0));
		btnHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openHelp();
			} // actionPerformed
		});

		// Separator widths split the buttons into file, settings, run and help groups.
		toolBar.addSeparator(new Dimension(3, 5));
		toolBar.add(btnNewExp);
		toolBar.add(btnOpenExp);
		toolBar.add(btnSaveExp);
		toolBar.addSeparator(new Dimension(10, 5));
		toolBar.add(btnSetIso);
		toolBar.add(btnSetMaxRows);
		toolBar.addSeparator(new Dimension(15, 5));
		toolBar.add(btnStartExp);
		toolBar.add(btnStopExp);
		toolBar.add(btnDBcheck);
		toolBar.addSeparator(new Dimension(10, 5));
		toolBar.add(btnHelp);
		return toolBar;
	} // buildToolBar()

	/** For setting up a new experiment */
	public void newExp() {
		// Input is cleared first so the experiment window opens with empty fields.
		GlobalData.clearInput();
		expSetup();
	}

	/** Actually setup an experiment window */
	public void expSetup() {
		// An open window is reused and brought forward, an iconified one is restored, and only
		// otherwise is a new one created.
		if (expWindow != null && !expWindow.isClosed() && !expWindow.isIcon()) {
			// the case in which we don't need to create a new window
			expWindow.toFront();
		} else if (expWindow != null && expWindow.isIcon()) {
			try {
				// restore the frame from icon
				expWindow.setIcon(false);
			} catch (PropertyVetoException pve) {
				System.out.println(
					"Caught PropertyVetoException 1 in DTFrame.expSetup()");
			}
		} else {
			// need to create a new window
			expWindow = new ExpFrame();
			expWindow.setFrameIcon(new ImageIcon(DTFrame.class.getResource("/img/system.gif")));
			dtPane.add(expWindow);
			expWindow.setVisible(true);
		} // else
		// Runs on every path, so a reused window is refreshed from the current GlobalData values.
		expWindow.fillInput(); // fill input fields with current values, if any
		try {
			expWindow.setSelected(true);
		} catch (PropertyVetoException pve) {
			System.out.println(
				"Caught PropertyVetoException 2 in DTFrame.expSetup()");
		}
	} // expSetup()

	/** For reading in an experiment file */
	public void openExp() {
		File openFile = null;
		String line = null;

		// All data and input are discarded before the chooser opens, so cancelling the dialog
		// still leaves the tool with empty settings.
		GlobalData.cleanRT();
		GlobalData.discardAllData();
		GlobalData.clearInput();

		int returnVal = open_saveFC.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			openFile = open_saveFC.getSelectedFile();
			RandomAccessFile expFile = null;
			try {
				expFile =
					new RandomAccessFile(openFile, "r");
				// Each line has the form "[Tag]value". Lines are trimmed, blank lines are skipped,
				// and lines with an unknown tag are ignored.
				while ((line = expFile.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;

					// Chosen DBMS
					if (line.startsWith("[DBMS]")) {
						// The substring index equals the tag length: "[DBMS]" is 6 characters, so
						// "[DBMS]SYBASE" yields "SYBASE". The same rule holds for every tag below.
						GlobalData.chosenDBMS =
							line.substring(6);

						// begin working mode
					} else if (line.startsWith("[Mode]")) {
						String mode = line.substring(6);
						// Any value other than exactly "MultiUser" selects single-user mode.
						if (mode.equals(GlobalData.MULTI_USER_MODE)) {
							GlobalData.isMultiUserMode = true;
						} else {
							GlobalData.isMultiUserMode = false;
						}
					} // end working mode

					// Database schema description file
					if (line.startsWith("[DBSchema]")) {
						// This chain is separate from the one above, but no line can match tags
						// from both, so each line sets at most one field.
						GlobalData.dbSchemaFile =
							line.substring(10);

						// Database creation file
					} else if (line.startsWith("[DBInit]")) {
						GlobalData.dbInitFile =
							line.substring(8);

						// Transaction prototype file
					} else if (line.startsWith("[ProtoFile]")) {
						GlobalData.protoFile =
							line.substring(11);

						// Source file directory
					} else if (line.startsWith("[SrcDir]")) {
						GlobalData.sourceDir =
							line.substring(8);

						// Script file directory
					} else if (line.startsWith("[ScriptDir]")) {
						GlobalData.scriptDir =
							line.substring(11);

						// Argument file directory
					} else if (line.startsWith("[ArgDir]")) {
						GlobalData.argDir =
							line.substring(8);

						// Number of terminals
					} else if (line.startsWith("[NumOfTerm]")) {
						// The number must follow the tag directly: "[NumOfTerm]5" parses,
						// "[NumOfTerm] 5" does not.
						GlobalData.numOfTerminals =
							Integer.parseInt(line.substring(11));

						// Think time
					} else if (line.startsWith("[ThinkTime]")) {
						GlobalData.thinkTime =
							Integer.parseInt(line.substring(11));

						// Execution time
					} else if (line.startsWith("[ExecTime]")) {
						GlobalData.executeTime =
							Integer.parseInt(line.substring(10));

						// Account Name
					} else if (line.startsWith("[AccName]")) {
						GlobalData.accntName =
							line.substring(9);

						// Password
					} else if (line.startsWith("[PassWord]")) {
						GlobalData.accntPasswd =
							line.substring(10);

						// DB server address
					} else if (line.startsWith("[ServerUrl]")) {
						GlobalData.dbURL =
							line.substring(11);

						// Query for DB checking
					} else if (line.startsWith("[DBCheckQuery]")) {
						GlobalData.dbCheckQuery =
							line.substring(14);

						// Max Rows Per Page
					} else if (line.startsWith("[MaxRowPerPage]")) {
						// saveExp() leaves this line out when maxrows is 0, so reopening such a
						// file keeps whatever value clearInput() left.
						GlobalData.maxrows =
							Integer.parseInt(line.substring(15));

						// Isolation level
					} else if (line.startsWith("[Isolevels]")) {
						// Make sure ProtoFile filed has a valid value
						if (GlobalData.protoFile.length() == 0) {
							// Levels can only be applied once the prototype file is known, so a
							// [ProtoFile] line must come before [Isolevels]. saveExp() writes them
							// in that order.
							System.out.println(
								"ProtoFile unknown, can't set isolation level now.\n");
							GlobalData.showError(
								"ProtoFile unknown, can't set isolation level now.\n");
							continue;
						}

						// Make sure transaction table has been set up
						if (!GlobalData.transTableSetup()) {
							System.out.println(
								"Error encountered parsing protofile.\n");
							GlobalData.showError(
								"Error encountered parsing protofile.\n");
							continue;
						}

						// Parse the isolation level, one digit per transaction
						int transCount = GlobalData.transactions.size();
						// 11 is the length of "[Isolevels]". Digit i belongs to transaction i:
						// with three transactions, "[Isolevels]248" gives levels 2, 4 and 8.
						int j = 11;
						for (int i = 0; i < transCount; i++) {
							int k =
								Integer.parseInt(
									line.substring(j + i, j + i + 1));
							// Only 1, 2, 4 and 8 are accepted. Any other digit is reported, that
							// transaction keeps its current level, and parsing continues.
							if (k != 1
								&& k != 2
								&& k != 4
								&& k != 8) {
								String s =
									new StringBuffer(
										"illegal isolation level ").append(
										k).append(
										" for ").append(
										((Transaction) (GlobalData
											.transactions
											.elementAt(i)))
											.transName).append(
										".\n")
									.toString();
								System.out.println(s);
								GlobalData.showError(s);
							} else {
								((Transaction) (GlobalData.transactions
									.elementAt(i))).setIsolationLevel(
									k);
							}
						}
					} // else if

				} // while
				expFile.close();
			} catch (IOException ioe) {
				GlobalData.showError(
					"An I/O exception is encountered. Failed to open experiment!");
				return;
			} catch (NumberFormatException nfe) {
				GlobalData.showError(
					"A number in the experiment file is not valid. Failed to open experiment!");
				return;
			} finally {
				try { if (expFile != null) expFile.close(); } catch (IOException ioe) {}
			}
			// success until now, open a experiment windows
			expSetup();
		} // if "Open"
	} // openExp()

	// For saving the current experiment setting
	void saveExp() {
		String saveFileName = null;
		File saveFile = null;
		RandomAccessFile expFile = null;

		if (expWindow != null && !expWindow.isClosed()) {
			// storeInput(true) copies the window's fields into GlobalData and returns false when
			// it rejects them. What gets saved is therefore the window's content, not the file
			// last opened.
			if (!expWindow.storeInput(true)) {
				return;
			}
		} else {
			GlobalData.showError(
				"No experiment window is open. Don't know which experiment to save");
			return;
		}

		int returnVal = open_saveFC.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			saveFileName = open_saveFC.getSelectedFile().getPath();
			try {
				// The extension is added when missing: "run1" becomes "run1.exp", while "run1.exp"
				// is kept as is.
				if (saveFileName.endsWith(".exp")) {
					saveFile = new File(saveFileName);
				} else {
					saveFile =
						new File(
							new StringBuffer(saveFileName).append(
								".exp")
								.toString());
				}
				// A RandomAccessFile opened "rw" does not truncate. Without this delete, a shorter
				// new file would keep the old file's trailing bytes.
				if (saveFile.exists()) {
					saveFile.delete();
				}
				saveFile.createNewFile();
			} catch (IOException ioe) {
				System.out.println(
					"IOException caught in DTFrame.saveExp()");
				GlobalData.showError(
					"Failure saving experiment setting: " + ioe.getMessage());
				return;
			}
			// success until now, write to experiment file
			try {
				// writeBytes keeps only the low 8 bits of each char, so characters outside Latin-1
				// are not written as typed.
				expFile = new RandomAccessFile(saveFile, "rw");

				// Chosen DBMS
				expFile.writeBytes(
					new StringBuffer("[DBMS]").append(
						GlobalData.chosenDBMS)
						.append("\n")
						.toString());

				// working mode
				expFile.writeBytes(
					new StringBuffer("[Mode]").append(
						(GlobalData.isMultiUserMode
							? GlobalData.MULTI_USER_MODE
							: GlobalData.SINGLE_USER_MODE))
						.append("\n")
						.toString());

				// Database schema description file
				expFile.writeBytes(
					new StringBuffer("[DBSchema]").append(
						GlobalData.dbSchemaFile)
						.append("\n")
						.toString());

				// Database creation file
				expFile.writeBytes(
					new StringBuffer("[DBInit]").append(
						GlobalData.dbInitFile)
						.append("\n")
						.toString());

				// Transaction prototype file
				expFile.writeBytes(
					new StringBuffer("[ProtoFile]").append(
						GlobalData.protoFile)
						.append("\n")
						.toString());

				// Source file directory
				expFile.writeBytes(
					new StringBuffer("[SrcDir]").append(
						GlobalData.sourceDir)
						.append("\n")
						.toString());

				// Script directory
				expFile.writeBytes(
					new StringBuffer("[ScriptDir]").append(
						GlobalData.scriptDir)
						.append("\n")
						.toString());

				// Argument file directory
				expFile.writeBytes(
					new StringBuffer("[ArgDir]").append(
						GlobalData.argDir)
						.append("\n")
						.toString());

				// Number of terminals
				expFile.writeBytes(
					new StringBuffer("[NumOfTerm]").append(
						GlobalData.numOfTerminals)
						.append("\n")
						.toString());

				// Think time
				expFile.writeBytes(
					new StringBuffer("[ThinkTime]").append(
						GlobalData.thinkTime)
						.append("\n")
						.toString());

				// Execution time
				expFile.writeBytes(
					new StringBuffer("[ExecTime]").append(
						GlobalData.executeTime)
						.append("\n")
						.toString());

				// Account name
				expFile.writeBytes(
					new StringBuffer("[AccName]").append(
						GlobalData.accntName)
						.append("\n")
						.toString());

				// Password
				if (GlobalData.isMultiUserMode) {
					// The real password is written only in multi-user mode. In single-user mode a
					// fixed run of asterisks is written, and openExp() reads that back as the
					// password text.
					expFile.writeBytes(
						new StringBuffer("[PassWord]").append(
							GlobalData.accntPasswd)
							.append("\n")
							.toString());
				} else {
					expFile.writeBytes("[PassWord]*********\n");
				}

				// DB server address
				expFile.writeBytes(
					new StringBuffer("[ServerUrl]").append(
						GlobalData.dbURL)
						.append("\n")
						.toString());

				// Query for DB checking
				expFile.writeBytes(
					new StringBuffer("[DBCheckQuery]").append(
						GlobalData.dbCheckQuery)
						.append("\n")
						.toString());

				// Max Rows Per Page
				if (GlobalData.maxrows != 0) {
					// A zero value is omitted rather than written.
					expFile.writeBytes(
						new StringBuffer("[MaxRowPerPage]").append(
							GlobalData.maxrows)
							.append("\n")
							.toString());
				} // if Max Rows Per Page

				// Isolation levels
				int transCount;
				transCount = GlobalData.transactions.size();

				Transaction trans = null;
				// Levels are concatenated as one digit per transaction, in vector order, matching
				// how openExp() reads them.
				if (transCount != 0) {
					String isolevel = "[Isolevels]";
					for (int i = 0; i < transCount; i++) {
						trans =
							(
								Transaction) (GlobalData.transactions
									.elementAt(
								i));
						isolevel =
							new StringBuffer(
								String.valueOf(isolevel))
								.append(
								trans.getIsoLevel()).toString();
					}
					expFile.writeBytes(isolevel);
				}

				// Always written. With no transactions this ends the file with an empty line,
				// which openExp() skips.
				expFile.writeBytes("\n");
				expFile.close();
				System.out.println("Experiment setting saved successfully.");
			} catch (IOException ioe) {
				System.out.println(
					"IOException caught when saving experiment setting file...");
				GlobalData.showError(
					"Failure saving experiment setting: " + ioe.getMessage());
				try { if (expFile != null) expFile.close(); } catch (IOException e) {}
			}
		}
		return;
	} // saveExp()

	// method to let user to specify isolation level for each transaction type
	public static void setIsolations() {
		// Same reuse, restore or create logic as expSetup().
		if (isolationWindow != null && !isolationWindow.isClosed() && !isolationWindow.isIcon()) {
			// the case in which we don't need to create a new window
			isolationWindow.toFront();
		} else if (isolationWindow != null && isolationWindow.isIcon()) {
			try {
				// restore the frame from icon
				isolationWindow.setIcon(false);
			} catch (PropertyVetoException pve) {
				System.out.println(
					"Caught PropertyVetoException 1 in DTFrame.setIsolations()");
			}
		} else {
			// A new isolation frame needs the transaction list, which comes from the prototype
			// file. Without a prototype path the frame is not opened.
			if (GlobalData.protoFile.length() == 0) {
				// if no protofile is set up yet
				GlobalData.showError(
					"If you have not yet set up your experiment, please click 'New Experiment'\n"
						+ "to set up an experiment first.  Note that you must provide the path to\n"
						+ "your Transaction Prototypes Files before you can set up transaction isolation\n"
						+ "levels.");
				return;
			} else if (GlobalData.transactions.size() == 0) {
				// read in prototype file to get execution labels for isolation level setting
				PrototypesAnalyzer pa =
					new PrototypesAnalyzer(GlobalData.protoFile);
				// The prototype file is read only when no transactions are loaded yet. Keyword
				// lists are built only if the transaction table succeeded, and both must succeed
				// before the frame opens.
				if (pa.createTransactionTable()
					&& pa.createKeywordLists()) {
					// go ahead and create isoWindow
				} else {
					return;
				}
			} // else if transactions.size == 0

			isolationWindow = new IsolationFrame();
			isolationWindow.setFrameIcon(
				new ImageIcon(DTFrame.class.getResource("/img/system.gif")));
			dtPane.add(isolationWindow);
			isolationWindow.setVisible(true);
		} // else
		try {
			isolationWindow.setSelected(true);
		} catch (PropertyVetoException pve) {
			System.out.println(
				"Caught PropertyVetoException 2 in DTFrame.setIsolations()");
		}
	} // setIsolations()

	// method to let user to specify the maximum number of rows
	// per page for select statements
	public static void setMaxRows() {
		// Same reuse, restore or create logic as expSetup(), with no precondition on loaded data.
		if (maxrowsWindow != null && !maxrowsWindow.isClosed() && !maxrowsWindow.isIcon()) {
			// the case in which we don't need to create a new window
			maxrowsWindow.toFront();
		} else if (maxrowsWindow != null && maxrowsWindow.isIcon()) {
			try {
				// restore the frame from icon
				maxrowsWindow.setIcon(false);
			} catch (PropertyVetoException pve) {
				System.out.println(
					"Caught PropertyVetoException 1 in DTFrame.setMaxRows()");
			}
		} else {
			maxrowsWindow = new MaxRowsFrame();
			maxrowsWindow.setFrameIcon(
				new ImageIcon(DTFrame.class.getResource("/img/system.gif")));
			dtPane.add(maxrowsWindow);
			maxrowsWindow.setVisible(true);
		} // else
		try {
			maxrowsWindow.setSelected(true);
		} catch (PropertyVetoException pve) {
			System.out.println(
				"Caught PropertyVetoException 2 in DTFrame.setMaxRows)");
		}
	} // setMaxRows()

	// command to start the experiment
	public void startExp() {
		boolean holdLock = false;

		// Checks run in order and the first failure aborts: window input, store to GlobalData,
		// resource files, transaction table, source, script and arg files, argument count, then
		// the DBMS.
		if (expWindow != null && !expWindow.isClosed()) {
			// make sure complete experiment information is given
			if (!expWindow.inputComplete()) {
				return;
			}
		} else {
			GlobalData.showError(
				"You have not yet set up your experiment.  Please click 'New Experiment' to\n"
					+ "set up a new experiment or click 'Open Experiment' to load an existing\n"
					+ "experiment setting.");
			return;
		}

		// merge this experiment setting into GlobalData
		if (!expWindow.storeInput(true)) {
			return;
		}

		// verify data input in the window
		// make sure resource files are given
		if (!GlobalData.resourceFilesExist()) {
			return;
		}

		// extract transaction prototype to get table for
		// setting isolation levels
		if (!GlobalData.transTableSetup()) {
			return;
		}

		// make sure source files are given
		if (!GlobalData.sourceFilesExist()) {
			return;
		}

		// make sure script files are given
		if (!GlobalData.scriptFilesExist()) {
			return;
		}

		// make sure arg files are given
		if (!GlobalData.argFilesExist()) {
			return;
		}

		// analysis on whether enough args or not
		if (!GlobalData.enoughArgs()) {
			return;
		}

		// make connection to DBMS & make sure DBMS is alive
		if (GlobalData.chosenDBMS.equalsIgnoreCase("DB2")) {
			GlobalData.showError(
				"Sorry! TPPT for DB2 support is not available now.");
			return;
		}

		// Connection and lock are needed only in single-user mode, and the connection is made
		// before the lock is requested.
		if (!GlobalData.isMultiUserMode) {
			if (!DBLocker.createConnection()) {
				GlobalData.showError(
					"Database server is currently unavailable.\n"
						+ "Please try again at a later time.");
				return;
			} // if
			// make sure only one single-user experiment is running
			System.out.println("Require the lock...");
			// The DBMS name is matched case-insensitively. Any other name leaves holdLock false,
			// so the run is refused.
			if (GlobalData.chosenDBMS.equalsIgnoreCase("SYBASE")) {
				holdLock = SybaseDBLocker.getDBLock();
			} else if (GlobalData.chosenDBMS.equalsIgnoreCase("DB2")) {
				holdLock = DB2DBLocker.getDBLock();
			}

			if (!holdLock) {
				GlobalData.showError(
					"Permission Denied! Database server is currently busy \n"
						+ "serving another student. Please try again in a few minutes.");
				return;
			} else {
				System.out.println("Obtain the lock successfully.");
			} // if
		} // if

		// reset globals for start up of a new experiment
		GlobalData.transStartTime = 0;
		// Totals are reset before the progress frame is created, so figures from an earlier run do
		// not carry over.
		GlobalData.transEndTime = 0;
		GlobalData.transCounter = 0;
		GlobalData.responseTime = 0;
		Transaction trans = null;
		GlobalData.EachDeadLock = 0;

		// Per-transaction counters are reset as well, for every loaded transaction.
		for (int i = 0; i < GlobalData.transactions.size(); i++) {
			trans = (Transaction) GlobalData.transactions.elementAt(i);
			trans.responseTime = 0;
			trans.transCounter = 0;
			trans.EachDeadLock = 0;
			trans.NumOfDeadLock = 0;
			trans.DeadLockTime = 0;
			trans.NumOfLogicFail = 0;
			trans.LogicFailTime = 0;
		}

		// finally, launch experiment progress window
		expProgress = new ExpProgressFrame();
		expProgress.setFrameIcon(
			new ImageIcon(DTFrame.class.getResource("/img/system.gif")));
		dtPane.add(expProgress);
		expProgress.setVisible(true);
		try {
			expProgress.setSelected(true);
		} catch (PropertyVetoException pve) {
		}

		// Turn off the button for beginning experiment, 
		// Turn on the button for stopping experiment.
		btnStartExp.setEnabled(false);
		// From here until stopExp(), only stop is usable.
		btnStopExp.setEnabled(true);
	} // startExp()

	// check database status
	public void dbCheck() {

		// A check is allowed only after a run has finished.
		if (!RunExperiment.expDone) {

			GlobalData.showError(
				"No need to check database as you haven't run any experiment yet.");
			return;
		}

		// Only null is rejected; an empty query string passes through to runQuery.
		if (GlobalData.dbCheckQuery == null) {
			GlobalData.showError(
				"Please enter all necessary information for checking the database first.");
			return;
		}

		checkDB dbChecker = new checkDB();
		// showError serves as a plain notice here and appears before the connection is tried.
		GlobalData.showError("Your query will run for a while, please be patient.");
		if (!dbChecker.dbConnection()) {
			GlobalData.showError("Database connection error!");
			return;
		}

		if (!dbChecker.runQuery(GlobalData.dbCheckQuery)) {
			GlobalData.showError("An error was encountered while your query was being excuted, please check your query for correctness and run it again.");
			return;
		} // if
	} // end dbCheck()

	// command to stop the experiment
	public void stopExp() {
		// Null means no run was started from this frame, or it was already stopped.
		if (expProgress == null) {
			GlobalData.showError(
				"Cannot stop experiment if it has never been started");
			return;
		} else {
			expProgress.abortProgress();
			expProgress.dispose();
			// Cleared so a second stop reports an error instead of aborting twice.
			expProgress = null;
			// The lock is released only after the progress frame has been aborted and disposed,
			// and only single-user mode holds one.
			if (!GlobalData.isMultiUserMode) {
				DBLocker.releaseDBLock();
			}
		}
		GlobalData.showError("Experiment is aborted!");
		// Restores the idle state: start enabled, stop disabled.
		btnStartExp.setEnabled(true);
		btnStopExp.setEnabled(false);

	} // stopExp()

	// for quiting the performance tool. what ever effect that showns
	// here will be the same as pressing quit from the File menu.
	public void quit() {
		// Exits with status 0 whatever state the experiment is in.
		System.exit(0);
		return;
	} // quit()

	// information about performance tool
	public void about() {
		String title = "About Performance Tool...";
		String msg =
			"Transaction Processing Performance Tool\n"
				+ "Version 1.4\n"
				+ "Copyright (c) 1999-2001 Example University\n\n"
				+ "This product is developed by TPPT Development Team,\nComputer Science Department, Example University\n\n"
				+ "Team members:  Alex Example, Sam Sample, Jordan Doe\n"
				+ "Supervisor:  Dr. Pat Placeholder\n";

		JOptionPane aboutPane =
			new JOptionPane(
				msg,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
			(new ImageIcon(DTFrame.class.getResource("/img/key.gif"))));

		JDialog aboutDialog = aboutPane.createDialog(dtPane, title);

		// The dialog from createDialog is modal, so this call blocks until the user closes it.
		aboutDialog.show();

		return;
	} // about()

	// more than 0 in multi-user mode
	public static int getCurrentMultiUserMode() {
		return GlobalData.isMultiUserMode ? 1 : 0;
	} // getCurrentMultiUserMode()

	/** For Show help file */
	public void openHelp() {
		if (helpWin != null && !helpWin.isClosed() && !helpWin.isIcon()) {
			// the case in which we don't need to create a new window
			helpWin.toFront();
		} else if (helpWin != null && helpWin.isIcon()) {
			try {
				// restore the frame from icon
				helpWin.setIcon(false);
			} catch (PropertyVetoException pve) {
				System.out.println(
					"Caught PropertyVetoException 1 in DTFrame.openHelp()");
			}
		} else {
			// need to create a new window
			helpWin = new HelpFrame();
			dtPane.add(helpWin);
		} // else
		// Unlike the other frames, visibility is set on every path, including reuse.
		helpWin.setVisible(true);
		try {
			helpWin.setSelected(true);
		} catch (PropertyVetoException pve) {
		}
	} // openHelp()

	public static void main(String[] args) {
		new DTFrame().setVisible(true);
	} // main()
} // class DTFrame
