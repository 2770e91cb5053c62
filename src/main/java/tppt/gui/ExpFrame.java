/*
 * Builds a tabbed internal window where the user edits the settings of an experiment: the database
 * account and mode, the DBMS, the schema and initialization files, the terminal count, think and
 * execution times, resource file paths and a check query. The three build methods create the input
 * fields, seeded from GlobalData, and they must run (the constructor runs them) before fillInput,
 * storeInput, inputComplete or saveQuery touch those fields. storeInput copies field contents back
 * into GlobalData, picks the JDBC driver and URL from the matching DBSetting, and validates the
 * numbers when asked; fillInput copies GlobalData into the fields. saveQuery stores and validates,
 * then writes the GlobalData values as tagged lines into a ".exp" file the user picks.
 */
package tppt.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import tppt.db.DBSetting;
import tppt.db.GlobalData;

/**
 * Internal frame whose widget fields act as the editing copy of the experiment settings held in
 * GlobalData; values move between the two only through fillInput, storeInput, updateQuery and
 * browse.
 */
public class ExpFrame extends JInternalFrame {

    /**
     * These fields stay null until the build methods assign them, so every method that reads them
     * relies on the constructor having built all three tabs first.
     */
    JTextField txtName   = null;
    JTextField txtDBSchemaFile  = null;
    JTextField txtDBInitFile    = null;
    /**
     * getPassword returns a char array, so the code turns it into a String with String.valueOf
     * wherever it checks the length or stores the value.
     */
    JPasswordField txtPasswd = null;
    JComboBox comboMode  = null;
    JComboBox comboDBMS  = null;

    /**
     * Holds the check SQL text; updateQuery and storeInput both copy it into
     * GlobalData.dbCheckQuery.
     */
    JTextField query         = null;
    JTextField queryCols     = null;
    JTextField queryColNames = null;

    JTextField txtTerm  = null;
    JTextField txtThink = null;
    JTextField txtRun   = null;

    /**
     * Because this field is static it belongs to the class, not to a frame: each ExpFrame that is
     * built replaces it, and every instance reads the field built most recently.
     */
    static JTextField txtProto = null;
    JTextField txtSrcDir = null;
    JTextField txtScpDir = null;
    JTextField txtArgDir = null;
    /**
     * A single chooser serves every Browse button, so it reopens in the last folder visited;
     * browse resets its selection mode before each use.
     */
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * A separate chooser for saving keeps its own current folder, apart from the one used by the
     * Browse buttons.
     */
    private JFileChooser saveFileChooser = new JFileChooser(); //for saving experiment setting files

    public ExpFrame() {
        // Title "Experiment", then not resizable, closable, not maximizable, iconifiable.
        super("Experiment",false,true,false,true);
        JPanel contentPane = new JPanel(new BorderLayout());
        setContentPane(contentPane);
        contentPane.add(buildContent());
        // Disposing on close releases the frame, so showing the window again needs a new ExpFrame.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        // pack must follow adding the content, because it sizes the frame to the preferred size of
        // the tabs already in place.
        pack();
        setLocation(50,15);
    }

    /**
     * Builds the three tabs in a fixed order (database, experiment, check query), each with an
     * icon loaded from the classpath under /img, and wraps them in a padded panel.
     */
    public JPanel buildContent() {
        JTabbedPane tabPane = new JTabbedPane();
        JPanel dbSetUp = buildDBSetupPanel();
        JPanel expSetUp = buildExpSetupPanel();
        JPanel dbCheck = buildDBcheckPanel();
        tabPane.addTab("Database Setup  ",
            new ImageIcon(ExpFrame.class.getResource("/img/db.gif")), dbSetUp);
        tabPane.addTab("Experiment Setup  ",
            new ImageIcon(ExpFrame.class.getResource("/img/exp.gif")), expSetUp);
        tabPane.addTab("DBcheck Setup  ",
            new ImageIcon(ExpFrame.class.getResource("/img/cdb.gif")),dbCheck);
        JPanel tabContainer = new JPanel(new BorderLayout());
        tabContainer.setBorder(new EmptyBorder(15,12,15,12));
        tabContainer.add(tabPane, BorderLayout.CENTER);
        return tabContainer;
    }

	/**
	 * Builds the database tab: an account section (name, password, mode, DBMS) above a file
	 * section (schema and initialization files with Browse buttons), both seeded from GlobalData.
	 */
	public JPanel buildDBSetupPanel() {
        JLabel lblName = new JLabel("User Name:");
		JLabel lblPasswd   = new JLabel("Password:");
		JLabel lblMode     = new JLabel("Mode:");
		JLabel lblDBMS     = new JLabel("DBMS:");
		txtName 		   = new JTextField(GlobalData.accntName,20);
		txtPasswd          = new JPasswordField(GlobalData.accntPasswd,20);
        txtPasswd.setEchoChar('*');
		// The mode is preselected from isMultiUserMode before the listener below is attached, so
		// the listener does not run for this first selection and both account fields start out
		// editable.
		comboMode          = new JComboBox(GlobalData.modes);
		if (GlobalData.isMultiUserMode)
			comboMode.setSelectedItem(GlobalData.MULTI_USER_MODE);
		else
			comboMode.setSelectedItem(GlobalData.SINGLE_USER_MODE);
		comboMode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Index 0 locks the name and password fields. fillInput selects index 0 for
					// single-user mode, and storeInput then takes the account from
					// GlobalData.singleAccntName rather than from these fields.
					if (comboMode.getSelectedIndex()==0) {
						txtName.setEditable(false);
						txtPasswd.setEditable(false);
					}
					else {
						txtName.setEditable(true);
						txtPasswd.setEditable(true);
					}
				}
			});
		// The DBMS name chosen here is only read later by storeInput, which matches it against
		// GlobalData.dbSettingArray to pick the driver and URL.
		comboDBMS          = new JComboBox(GlobalData.DBMS );
		comboDBMS.setSelectedItem(GlobalData.chosenDBMS);
		comboDBMS.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		JPanel p1 = new JPanel();
		p1.setBorder(new EmptyBorder(0,5,0,5));
		GridBagLayout       gb1  = new GridBagLayout();
		GridBagConstraints  gbc1 = new GridBagConstraints();
		// The same constraints object is reused for every cell; this works because
		// GridBagLayout.setConstraints stores a copy, so later changes to gridx or gridy do not
		// move components added earlier.
		gbc1.fill     =	GridBagConstraints.HORIZONTAL   ;
		// The left inset of 35 indents every cell, the label column included.
		gbc1.insets   = new Insets(8, 35, 8, 0)           ;
	    p1.setLayout(gb1);
		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 0                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblName);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 0                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,txtName);
		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 1                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblPasswd);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 1                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,txtPasswd);
		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblMode);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,comboMode);
		// Row 2 runs to four columns: mode in columns 0–1, the DBMS label and combo in columns
		// 2–3, so this row is wider than the name and password rows.
		gbc1.gridx      = 2                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblDBMS);
		gbc1.gridx      = 3                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,comboDBMS);

		JPanel accountPane = new JPanel(new BorderLayout());
		accountPane.setBorder(new TitledBorder(" Database Account "));
		// Adding the grid at WEST keeps it at its preferred width instead of stretching across the
		// titled border.
		accountPane.add(p1, BorderLayout.WEST);

		JLabel lblSchemaFile = new JLabel("Please enter or locate the path to your "
                                          + "Database Schema File:");
		txtDBSchemaFile = new JTextField(GlobalData.dbSchemaFile,30);
		JButton btnBrowseSchema = new JButton("Browse");
		btnBrowseSchema.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					browse(DBSCHEMAFILE);
				}
			});
		JLabel lblInitFile = new JLabel("Please enter or locate the path to your "
                                      + "Database State Initialization File:");
		txtDBInitFile = new JTextField(GlobalData.dbInitFile,30);
		JButton btnBrowseInit = new JButton("Browse");
		btnBrowseInit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					browse(DBINITFILE);
				}
			});

		JPanel p2 = new JPanel();
		p2.setBorder(new EmptyBorder(2,5,5,5));
		GridBagLayout       gb2  = new GridBagLayout()       ;
		GridBagConstraints  gbc2 = new GridBagConstraints()  ;
		gbc2.fill     =	GridBagConstraints.HORIZONTAL   ;
		gbc2.insets   = new Insets(4, 35, 4, 0)            ;
	    p2.setLayout(gb2);

		gbc2.gridx      = 0                    ;
		gbc2.gridy      = 0                    ;
		// Width 2 lets each prompt label span both the text field column and the Browse column;
		// the field and its button then share the next row.
		gbc2.gridwidth  = 2                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,lblSchemaFile);
		gbc2.gridx      = 0                    ;
		gbc2.gridy      = 1                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,txtDBSchemaFile);
		gbc2.gridx      = 1                    ;
		gbc2.gridy      = 1                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,btnBrowseSchema);
		gbc2.gridx      = 0                    ;
		gbc2.gridy      = 2                    ;
		gbc2.gridwidth  = 2                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,lblInitFile);
		gbc2.gridx      = 0                    ;
		gbc2.gridy      = 3                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,txtDBInitFile);
		gbc2.gridx      = 1                    ;
		gbc2.gridy      = 3                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,btnBrowseInit);

		JPanel filePane = new JPanel(new BorderLayout());
		filePane.setBorder(new TitledBorder(" Database State Initialization "));
		filePane.add(p2, BorderLayout.WEST);

		// Two rows, with the column count worked out from the number of children (one), and a
		// 12-pixel vertical gap; both sections get the same height.
		JPanel dbPane = new JPanel(new GridLayout(2,0,0,12));
		dbPane.setBorder(new EmptyBorder(17,20,20,17));
		dbPane.add(accountPane);
		dbPane.add(filePane);

		return(dbPane);
	}

    /**
     * Builds the check-query tab: a prompt, a 50-column query field seeded from
     * GlobalData.dbCheckQuery, and Save and Update buttons.
     */
    public JPanel buildDBcheckPanel(){
        JLabel dbCheckQuery = new JLabel("Please enter your SQL statement:");
        query = new JTextField(GlobalData.dbCheckQuery,50);
		JPanel p3 = new JPanel();
		p3.setBorder(new EmptyBorder(0,5,0,5));
		GridBagLayout       gb3  = new GridBagLayout();
		GridBagConstraints  gbc3 = new GridBagConstraints();
		gbc3.fill     =	GridBagConstraints.HORIZONTAL   ;
		gbc3.insets   = new Insets(8, 35, 8, 0)           ;
	    p3.setLayout(gb3);

        JButton btnSaveQuery = new JButton("Save");
		btnSaveQuery.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    saveQuery();
                }
            });
        JButton btnUpdateQuery = new JButton("Update");
        btnUpdateQuery.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    updateQuery();
                }
            });
		gbc3.gridx      = 0               ;
		gbc3.gridy      = 0               ;
		gbc3.gridwidth  = 2               ;
		gbc3.gridheight = 1               ;
		gblAdd(gb3,gbc3,p3,dbCheckQuery);
		gbc3.gridx      = 0               ;
		gbc3.gridy      = 1               ;
		gbc3.gridwidth  = 2               ;
		gbc3.gridheight = 1               ;
		gblAdd(gb3,gbc3,p3,query);
        gbc3.gridx      = 0        ;
		// Rows 2–5 hold no components and GridBagLayout gives empty rows no height, so Save and
		// Update sit right under the query field, one per row.
		gbc3.gridy      = 6        ;
		gbc3.gridwidth  = 1        ;
		gbc3.gridheight = 1        ;
		gblAdd(gb3,gbc3,p3,btnSaveQuery);
		gbc3.gridx      = 0        ;
		gbc3.gridy      = 7        ;
		gbc3.gridwidth  = 1        ;
		gbc3.gridheight = 1        ;
		gblAdd(gb3,gbc3,p3,btnUpdateQuery);

        JPanel dbCheckPane = new JPanel(new BorderLayout());
		dbCheckPane.setBorder(new TitledBorder(" Enter your database Query "));
		dbCheckPane.add(p3, BorderLayout.WEST);

        return(dbCheckPane);

    }
 
    /**
     * Stores the query and every other field, validates them, asks for a file, and writes the
     * current GlobalData settings to it as tagged lines.
     */
    public void saveQuery() {
        // The query is copied first; storeInput below copies it again along with everything else.
        updateQuery(true);
        String saveFileName = null;
        File   saveFile     = null;
        RandomAccessFile expFile = null;

        // storeInput(true) has already shown its own error when a number is missing or out of
        // range, so the method returns before any dialog opens.
        if (!storeInput(true))
            return;
        System.out.println("saveQuery");
        int returnVal = saveFileChooser.showSaveDialog(this);
        // Cancelling or closing the dialog returns without writing anything.
        if (returnVal == saveFileChooser.APPROVE_OPTION)
            saveFileName = saveFileChooser.getSelectedFile().getPath();
        else
            return;
        try {
            // Example: "run1" becomes "run1.exp", while "run1.exp" is kept as given.
            if (saveFileName.endsWith(".exp"))
                saveFile = new File(saveFileName);
            else
                saveFile = new File(saveFileName + ".exp");
            // The file is deleted and created again so it starts empty; a RandomAccessFile opened
            // with "rw" does not truncate, and a longer old file would keep its tail after the new
            // lines.
            if (saveFile.exists())
                saveFile.delete();
            saveFile.createNewFile();
        }
        catch (IOException ioe) {
            System.out.println("IOException caught in DTFrame.saveExp()");
            GlobalData.showError("Failure saving experiment setting: " + ioe.getMessage());
            return;
        }
        try {
            // writeBytes keeps only the low eight bits of each char, so each line is written as
            // one byte per character.
            expFile = new RandomAccessFile(saveFile,"rw");
            // Each line is a bracketed tag followed directly by the value with no separator, for
            // example [NumOfTerm]5.
            expFile.writeBytes("[DBSchema]" + GlobalData.dbSchemaFile + "\n");
            expFile.writeBytes("[DBInit]" + GlobalData.dbInitFile + "\n");
            expFile.writeBytes("[ProtoFile]" + GlobalData.protoFile + "\n");
            expFile.writeBytes("[SrcDir]" + GlobalData.sourceDir + "\n");
            expFile.writeBytes("[ScriptDir]" + GlobalData.scriptDir + "\n");
            expFile.writeBytes("[ArgDir]" + GlobalData.argDir + "\n");
            expFile.writeBytes("[NumOfTerm]" + GlobalData.numOfTerminals + "\n");
            expFile.writeBytes("[ThinkTime]" + GlobalData.thinkTime + "\n");
            expFile.writeBytes("[ExecTime]" + GlobalData.executeTime + "\n");
            expFile.writeBytes("[AccName]" + GlobalData.accntName + "\n");
            // In multi-user mode the typed password is written; otherwise a fixed run of asterisks
            // is written, since storeInput has set the single-user account just before.
            if (GlobalData.isMultiUserMode)
                expFile.writeBytes("[PassWord]" + GlobalData.accntPasswd + "\n");
            else
                expFile.writeBytes("[PassWord]" + "*********" + "\n");
            expFile.writeBytes("[ServerUrl]" + GlobalData.dbURL + "\n");
            expFile.writeBytes("[DBCheckQuery]" + GlobalData.dbCheckQuery + "\n");
            expFile.close();
        }
        catch(IOException ioe)  {
            System.out.println("IOException caught when saving "
                               + "experiment setting file...");
            // The close is attempted and any failure from it is ignored, so the error shown is the
            // one from writing.
            try { if (expFile != null) expFile.close(); } catch (IOException e) {}
            GlobalData.showError("Failure saving experiment setting: " + ioe.getMessage());
            return;
        }
        GlobalData.showError("Experiment setting saved with this Query.");

    }

    /**
     * Copies the query into GlobalData and then shows the stored text in an information dialog.
     */
    public void updateQuery() {
        updateQuery(false);
        GlobalData.showInfo("query updated "+ GlobalData.dbCheckQuery);
    }

    /**
     * Copies the query text into GlobalData.dbCheckQuery and warns when it is empty; it returns
     * true in every case.
     */
    public boolean updateQuery(boolean err_chk) {
        GlobalData.dbCheckQuery = query.getText();
        if (GlobalData.dbCheckQuery.compareTo("")==0)
            GlobalData.showError("You just saved a null query.");
        return(true);
    }

	/**
	 * Builds the experiment tab: a Parameters section with the three numeric fields and the
	 * isolation-level and max-rows buttons, and a Resource Files section with four paths, each
	 * with a Browse button.
	 */
	public JPanel buildExpSetupPanel() {
		JLabel lblNumTerm = new JLabel("Number of Terminals:");
		// The numeric fields are seeded from the int settings as text; storeInput parses them back
		// only when it is asked to check input.
		txtTerm = new JTextField(Integer.toString(GlobalData.numOfTerminals),8);
		JLabel lblThinkTime = new JLabel("Think Time: (sec)");
		txtThink = new JTextField(Integer.toString(GlobalData.thinkTime),8);
		JLabel lblRunTime = new JLabel("Execution Time: (sec)");
		txtRun = new JTextField(Integer.toString(GlobalData.executeTime),8);
		JPanel p1 = new JPanel();
		p1.setBorder(new EmptyBorder(33,0,0,0));
		GridBagLayout       gb1  = new GridBagLayout();
		GridBagConstraints  gbc1 = new GridBagConstraints();
		gbc1.fill     = GridBagConstraints.HORIZONTAL                 ;
		gbc1.anchor   = GridBagConstraints.CENTER                     ;
		gbc1.insets   = new Insets(8, 12, 8, 12)                      ;
	    p1.setLayout(gb1);

		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 0                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblNumTerm);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 0                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,txtTerm);
		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 1                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblThinkTime);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 1                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,txtThink);
		gbc1.gridx      = 0                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,lblRunTime);
		gbc1.gridx      = 1                    ;
		gbc1.gridy      = 2                    ;
		gbc1.gridwidth  = 1                    ;
		gbc1.gridheight = 1                    ;
		gblAdd(gb1,gbc1,p1,txtRun);

		JLabel lblIsoIcon = new JLabel(
                    	new ImageIcon(ExpFrame.class.getResource("/img/iso.gif")));
		JButton btnSetIso = new JButton("   Set Isolation Levels    ");
		btnSetIso.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setIsoLevels();
			}
		});
		JPanel p3 = new JPanel();
		GridBagLayout       gb3  = new GridBagLayout();
		GridBagConstraints gbc3  = new GridBagConstraints();
		gbc3.fill     = GridBagConstraints.HORIZONTAL      ;
		gbc3.anchor   = GridBagConstraints.CENTER          ;
		gbc3.insets   = new Insets(8, 5, 0, 5)             ;
	    p3.setLayout(gb3);
		gbc3.gridx      = 0                    ;
		gbc3.gridy      = 0                    ;
		gbc3.gridwidth  = 1                    ;
		gbc3.gridheight = 1                    ;
		gblAdd(gb3,gbc3,p3,lblIsoIcon);
		gbc3.gridx      = 1                    ;
		gbc3.gridy      = 0                    ;
		gbc3.gridwidth  = 1                    ;
		gbc3.gridheight = 1                    ;
		gblAdd(gb3,gbc3,p3,btnSetIso);

		JLabel lblMaxRowsIcon = new JLabel(
                       	new ImageIcon(
                        ExpFrame.class.getResource("/img/key.gif")));
		JButton btnSetMaxRows = new JButton("Set Max Rows Per Page");
		btnSetMaxRows.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setMaxRows();
			}
		});
		JPanel p2 = new JPanel();
		GridBagLayout       gb2  = new GridBagLayout();
		GridBagConstraints gbc2  = new GridBagConstraints();
		gbc2.fill     = GridBagConstraints.HORIZONTAL           ;
		gbc2.anchor   = GridBagConstraints.CENTER               ;
		gbc2.insets   = new Insets(0, 5, 35, 5)                 ;
	    p2.setLayout(gb2);
		gbc2.gridx      = 0                    ;
		gbc2.gridy      = 0                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,lblMaxRowsIcon);
		gbc2.gridx      = 1                    ;
		gbc2.gridy      = 0                    ;
		gbc2.gridwidth  = 1                    ;
		gbc2.gridheight = 1                    ;
		gblAdd(gb2,gbc2,p2,btnSetMaxRows);

		// Numeric fields go at the top, the isolation button in the middle and the max-rows button
		// at the bottom.
		JPanel paraPane = new JPanel(new BorderLayout());
		paraPane.setBorder(new TitledBorder(" Parameters "));
		paraPane.add(p1, BorderLayout.NORTH);
		paraPane.add(p3, BorderLayout.CENTER);
		paraPane.add(p2, BorderLayout.SOUTH);

		JLabel lblProto = new JLabel("Transaction Prototypes File:");
		// Assigns the static field, replacing any field left there by an earlier ExpFrame.
		txtProto = new JTextField(GlobalData.protoFile,20);
		JButton btnBrowseProto = new JButton("Browse");
		btnBrowseProto.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				browse(PROTOFILE);
			}
		});
		JLabel lblSrcDir = new JLabel("Transaction Source Files Directory:");
		txtSrcDir = new JTextField(GlobalData.sourceDir,20);
		JButton btnBrowseSrc = new JButton("Browse");
		btnBrowseSrc.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				browse(SRCDIR);
			}
		});
		JLabel lblScpDir = new JLabel("Script Files Directory:");
		txtScpDir = new JTextField(GlobalData.scriptDir,20);
		JButton btnBrowseScp = new JButton("Browse");
		btnBrowseScp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				browse(SCPDIR);
			}
		});
		JLabel lblArgDir = new JLabel("Argument Files Directory:");
		txtArgDir = new JTextField(GlobalData.argDir,20);
		JButton btnBrowseArg = new JButton("Browse");
		btnBrowseArg.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				browse(ARGDIR);
			}
		});
		// Each resource takes two rows: a label spanning both columns, then the field with its
		// Browse button, giving rows 0 to 7.
		JPanel p4 = new JPanel();
		p4.setBorder(new EmptyBorder(8,5,8,5));
		GridBagLayout gb4=new GridBagLayout();
		GridBagConstraints gbc4=new GridBagConstraints();
		gbc4.fill=GridBagConstraints.HORIZONTAL;
		gbc4.anchor=GridBagConstraints.CENTER;
		gbc4.insets=new Insets(4,10,5,10);
	    p4.setLayout(gb4);
		gbc4.gridx=0;
		gbc4.gridy=0;
		gbc4.gridwidth=2;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,lblProto);
		gbc4.gridx=0;
		gbc4.gridy=1;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,txtProto);
		gbc4.gridx=1;
		gbc4.gridy=1;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,btnBrowseProto);
		gbc4.gridx=0;
		gbc4.gridy=2;
		gbc4.gridwidth=2;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,lblSrcDir);
		gbc4.gridx=0;
		gbc4.gridy=3;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,txtSrcDir);
		gbc4.gridx=1;
		gbc4.gridy=3;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,btnBrowseSrc);
		gbc4.gridx=0;
		gbc4.gridy=4;
		gbc4.gridwidth=2;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,lblScpDir);
		gbc4.gridx=0;
		gbc4.gridy=5;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,txtScpDir);
		gbc4.gridx=1;
		gbc4.gridy=5;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,btnBrowseScp);
		gbc4.gridx=0;
		gbc4.gridy=6;
		gbc4.gridwidth=2;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,lblArgDir);
		gbc4.gridx=0;
		gbc4.gridy=7;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,txtArgDir);
		gbc4.gridx=1;
		gbc4.gridy=7;
		gbc4.gridwidth=1;
		gbc4.gridheight=1;
		gblAdd(gb4,gbc4,p4,btnBrowseArg);

		JPanel resourcePane = new JPanel(new BorderLayout());
		resourcePane.setBorder(new TitledBorder(" Resource Files "));
		resourcePane.add(p4, BorderLayout.NORTH);

		// The parameters sit WEST and the resources EAST, with a label of three spaces in the
		// centre as a gap.
		JPanel expPane = new JPanel(new BorderLayout());
		expPane.setBorder(new EmptyBorder(20,15,20,15));
		expPane.add(paraPane, BorderLayout.WEST);
		expPane.add(new JLabel("   "), BorderLayout.CENTER);
		expPane.add(resourcePane, BorderLayout.EAST);

		return(expPane);
	}

	/**
	 * Records the constraints for one component and adds it to the container; callers set gridx,
	 * gridy and the spans before each call.
	 */
	private void gblAdd(GridBagLayout gb, GridBagConstraints gbc,
                              Container cn, Component cp) {
		gb.setConstraints(cp,gbc);
		cn.add(cp);
	}

	/**
	 * Checks only that each field is non-empty, not that the numbers parse; storeInput(true) does
	 * that. The password must be non-empty even when the single-user mode has locked the field.
	 */
	public boolean inputComplete() {
		if (	 (txtName.getText().length() != 0)
			  && (String.valueOf(txtPasswd.getPassword()).length() != 0)
			  && (txtDBSchemaFile.getText().length() != 0)
		      && (txtDBInitFile.getText().length() != 0)
		      && (txtTerm.getText().length() != 0)
		      && (txtThink.getText().length() != 0)
		      && (txtRun.getText().length() != 0)
		      && (txtProto.getText().length() != 0)
		      && (txtSrcDir.getText().length() != 0)
		      && (txtScpDir.getText().length() != 0)
		      && (txtArgDir.getText().length() != 0)) {
		    return (true);
		}
		else {
			GlobalData.showError("User input incomplete! Please fill out all the" +
			"\ninformation nessary for your experiment to run.");
			return (false);
		    }

	}
	/**
	 * Returns true only when the query and both column fields hold text; otherwise it shows an
	 * error and returns false.
	 */
	public boolean queryEntered() {
		if (  (query.getText().length() != 0)
	   	      &&(queryCols.getText().length() != 0)
		      &&(queryColNames.getText().length() != 0)) {
		    return(true);
		}
		else {
			GlobalData.showError(" Please enter all necessary information" +
				        " before making your query into the database.");
		    return(false);
		}

	}

	/**
	 * Fills every field from GlobalData, the reverse of storeInput; the int settings are shown
	 * with String.valueOf.
	 */
	public void fillInput() {

		txtName.setText(GlobalData.accntName);
		txtPasswd.setText(GlobalData.accntPasswd);
		txtDBSchemaFile.setText(GlobalData.dbSchemaFile);
		txtDBInitFile.setText(GlobalData.dbInitFile);
		txtTerm.setText(String.valueOf(GlobalData.numOfTerminals));
		txtThink.setText(String.valueOf(GlobalData.thinkTime));
		txtRun.setText(String.valueOf(GlobalData.executeTime));
		txtProto.setText(GlobalData.protoFile);
		txtSrcDir.setText(GlobalData.sourceDir);
		txtScpDir.setText(GlobalData.scriptDir);
		txtArgDir.setText(GlobalData.argDir);
		query.setText(GlobalData.dbCheckQuery);
		comboDBMS.setSelectedItem(GlobalData.chosenDBMS);

		// Single-user mode locks the account fields and selects index 0; multi-user mode selects
		// index 1.
		if (!GlobalData.isMultiUserMode) {
			txtName.setEditable(false);
			txtPasswd.setEditable(false);
			comboMode.setSelectedIndex(0);
	    }
        else
			comboMode.setSelectedIndex(1);
	}

	/**
	 * Copies the fields into GlobalData and sets the JDBC driver, URL and account from the chosen
	 * DBMS and mode. With err_chk true it parses and range-checks the three numbers and returns
	 * false at the first bad one.
	 */
	public boolean storeInput(boolean err_chk) {
        String mode = comboMode.getSelectedItem().toString();
		String which_db = comboDBMS.getSelectedItem().toString();
		GlobalData.chosenDBMS = which_db;
		DBSetting setting = null;  
		// A linear, case-insensitive scan by name where the first match sets the driver and stops.
		// With no match the loop ends with setting holding the last entry, dbDriver unchanged, and
		// the URL below taken from that entry.
		for(int i=0;i<GlobalData.dbSettingArray.size();i++) {
			setting=(DBSetting)GlobalData.dbSettingArray.get(i);
			if (setting.getDBName().equalsIgnoreCase(which_db)) {
				GlobalData.dbDriver=setting.getJDBCDriver();
				break;
			}
		}
		// In single-user mode the typed name and password are ignored: the URL, account and
		// password come from the single-user settings.
		if (mode.equals(GlobalData.SINGLE_USER_MODE)) {
			GlobalData.dbURL = setting.getSingleJDBCURL();
			GlobalData.accntName = GlobalData.singleAccntName;
			GlobalData.accntPasswd = "YOUR_DB_PASSWORD";
			GlobalData.isMultiUserMode = false;
		}
		else if (mode.equals(GlobalData.MULTI_USER_MODE)){
            GlobalData.dbURL = setting.getMultiJDBCURL();
            GlobalData.accntName = txtName.getText();
            GlobalData.accntPasswd = String.valueOf(txtPasswd.getPassword());
            GlobalData.isMultiUserMode = true;
        }

		// For DB2 the account name chosen just above is appended to the URL: a URL u with account
		// user1 becomes u followed by user1.
		if(which_db.equalsIgnoreCase("DB2"))
			GlobalData.dbURL = GlobalData.dbURL+GlobalData.accntName;
		// The schema and init paths are stored before validation, so they are kept even when a
		// later check returns false.
		GlobalData.dbSchemaFile = txtDBSchemaFile.getText();
		GlobalData.dbInitFile = txtDBInitFile.getText();
		// With err_chk false nothing is parsed and GlobalData keeps its earlier numeric values.
		if (err_chk) {
			try {
				// Each parse stores its result at once: with "5" terminals and think time "x",
				// numOfTerminals becomes 5 before the error returns false.
				GlobalData.numOfTerminals = Integer.parseInt(txtTerm.getText());
			}
			catch (NumberFormatException nfe) {
				GlobalData.showError("\"Number of Terminals\" must be an integer.");
				return(false);
			}

			try {
				GlobalData.thinkTime = Integer.parseInt(txtThink.getText());
			}
			catch (NumberFormatException nfe) {
				GlobalData.showError("\"Think Time\" must be an integer.");
				return(false);
			}
			try {
				GlobalData.executeTime = Integer.parseInt(txtRun.getText());
			}
			catch (NumberFormatException nfe) {
				GlobalData.showError("\"Execution Time\" must be an integer.");
				return(false);
            }
			// Ranges: at least 1 terminal, think time 0 or more, execution time at least 1.
			if (GlobalData.numOfTerminals <= 0) {
				GlobalData.showError("Number of Terminals must be greater than 0.");
				return(false);
			}
			if (GlobalData.thinkTime < 0) {
				GlobalData.showError("Think Time can not be less than 0 seconds.");
				return(false);
			}
			if (GlobalData.executeTime <= 0) {
				GlobalData.showError("Execution Time must be > 0 second and <= 60 seconds.");
				return(false);
			}
            // The upper limit depends on the mode set above: TSLimit in multi-user mode,
            // expLengthLimit in single-user mode.
            if (GlobalData.executeTime > GlobalData.TSLimit && GlobalData.isMultiUserMode) {
                GlobalData.showError("To evenly distribute the utilization of database server among" +
                                     "\nall students, the maximum execution time allowed is 180 seconds.\n");
				return(false);
            }
			if (GlobalData.executeTime > GlobalData.expLengthLimit && !GlobalData.isMultiUserMode) {
				GlobalData.showError("The maximun Execution Time your experiment allowed to run is 60 seconds.");
				return(false);
			}
		}
		// The paths and the query reach GlobalData only when validation passes or is skipped.
		GlobalData.protoFile = txtProto.getText();
		GlobalData.sourceDir = txtSrcDir.getText();
		GlobalData.scriptDir = txtScpDir.getText();
		GlobalData.argDir = txtArgDir.getText();
		GlobalData.dbCheckQuery = query.getText();
		return(true);
	}

	/**
	 * Opens the shared chooser and writes the absolute path picked by the user into the field
	 * named by the constant.
	 */
	public void browse(short which_file){
		String filename;
		// Constants 4 to 6 name directories, so the chooser shows directories only; 1 to 3 allow
		// files or directories. Example: browse(SCPDIR) has 5 ≥ 4, so directories only.
		if (which_file >= SRCDIR)
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		else
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int  returnVal = fileChooser.showDialog(this, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
    		filename = fileChooser.getSelectedFile().getAbsolutePath();
			switch(which_file) {
			case DBSCHEMAFILE :
				txtDBSchemaFile.setText(filename);
				break;
			case DBINITFILE :
				txtDBInitFile.setText(filename);
				break;
			case PROTOFILE :
				txtProto.setText(filename);
				// The prototypes file also goes into GlobalData at once; the other paths reach
				// GlobalData only through storeInput.
				GlobalData.protoFile = filename;
				break;
			case SRCDIR :
                txtSrcDir.setText(filename);
				break;
			case SCPDIR :
				txtScpDir.setText(filename);
				break;
			case ARGDIR :
				txtArgDir.setText(filename);
				break;
			default :
				break;
			}
		}
	}

	/**
	 * Passes the request to the static method on DTFrame.
	 */
	public void setIsoLevels() {
		DTFrame.setIsolations();
	}

	/**
	 * Passes the request to the static method on DTFrame.
	 */
	public void setMaxRows() {
		DTFrame.setMaxRows();
	}

	/**
	 * Final fields with constant initializers are compile-time constants, so browse can use them
	 * as case labels; their numeric order also drives browse's ">= SRCDIR" test for directories.
	 */
	public final short DBSCHEMAFILE =1;
	public final short DBINITFILE   =2;
	public final short PROTOFILE    =3;
	public final short SRCDIR       =4;
	public final short SCPDIR       =5;
	public final short ARGDIR       =6;
}
