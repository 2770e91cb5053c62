/*
 * Holds the program's shared static state: database connection settings, experiment parameters,
 * file and directory paths, the parsed transactions and keyword vectors, per-run timing and
 * failure counters, and the last query result. The check methods test that configured files exist
 * and report problems through modal Swing error dialogs. transTableSetup parses the prototypes
 * file, and sourceFilesExist, argFilesExist and enoughArgs then walk the transactions,
 * allParaFields and termKeys vectors, so they check nothing while those are empty.
 * serverFileParser reads an XML list of servers from the classpath into two parallel vectors, DBMS
 * and dbSettingArray, which are then searched by name to pick a driver and URL.
 */
package tppt.db;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tppt.gui.DTFrame;
import tppt.util.MyClassLoader;
import tppt.util.PrototypesAnalyzer;
import tppt.util.RunExperiment;
import tppt.util.Transaction;

public class GlobalData
{
    /**
     * Filled from the DBSetting whose name matches chosenDBMS, as SybaseDBLocker.main does before
     * opening a connection.
     */
    public static String dbURL = "";
    public static String dbDriver = "";

    public static String dbName = "";

    public static final String singleAccntName   = "bench";
    public static final String singleAccntPasswd = "CHANGE_ME";

    public static final String SyncSPFileName   = "/Sync_SP.proc";

    public static final String serverNamesFile   = "/serverNames.txt";
    
    public static final int MyFavoriteLineLength = 80;

    public static boolean isMultiUserMode = false;

    /**
     * Starts as the single-user account; clearInput restores these defaults, while discardAllData
     * blanks them to empty strings.
     */
    public static String accntName = singleAccntName;
    public static String accntPasswd = singleAccntPasswd;

    public static String proxy = "";
    public static String dbSchemaFile = "";
    public static String dbInitFile = "";
    /**
     * Drives two checks: scriptFilesExist expects one script per terminal, and enoughArgs requires
     * at least this many non-empty lines in each argument file.
     */
    public static int numOfTerminals = 0;
    public static int thinkTime = 0;
    public static int executeTime = 0;
    public static int maxrows = 0;
    public static String protoFile = "";
    public static String sourceDir = "";
    public static String scriptDir = "";
    public static String argDir = "";

    public static int firstThreadYielded = 0;
    public static String dbCheckQuery = "";

    // Query result set related data
    public static int resultSetSize = 0;
    public static int queryColumnNum = 0;       // number of columns selected by a query
    public static String queryColNames = "";
    /**
     * Set to null by cleanRT and discardAllData, so readers must handle a missing result.
     */
    public static String RSvalues[][];

    public static String queryColName[] = new String[20]; 
    
    // class loader for the transaction source classes
    public static MyClassLoader mcl = new MyClassLoader();

    /**
     * Built with initial capacity 0 and capacity increment 1, so storage grows by one slot on each
     * add.
     */
    public static Vector sessKeys  = new Vector(0, 1);
    public static Vector termKeys  = new Vector(0, 1);
    public static Vector transactions = new Vector(0, 1);
    public static Vector allParaFields = new Vector(0, 1);
    public static Vector argumentFileNames = null;

    /**
     * Global run counters; cleanRT zeroes the start and end times, responseTime, transCounter and
     * EachDeadLock here, plus the per-transaction copies.
     */
    public static Vector Deadlocknumoftrans = new Vector(0, 1);
    public static double responseTime = 0;
    public static int transCounter = 0;
    public static long transStartTime = 0;
    public static long transEndTime = 0;
    public static int EachDeadLock = 0;
    public static double DeadLockTime = 0;

    // DeadLock and Logic Fail
    public static double LogicFailTime = 0;
    public static int NumOfDeadLock = 0;
    public static int NumOfLogicFail = 0;

    public static JFileChooser globalFC = new JFileChooser();
    public static final int expLengthLimit = 60;
    public static final int TSLimit = 180;

    public static final String SINGLE_USER_MODE = "SingleUser";
    public static final String MULTI_USER_MODE = "MultiUser";
    /**
     * Index 0 is single-user and index 1 is multi-user.
     */
    public static final String[] modes = {SINGLE_USER_MODE, MULTI_USER_MODE};

    public static final String transClassSuffix = "Class";
    /**
     * Transaction sources are looked up as compiled classes: sourceDir plus the transaction class
     * name plus this extension.
     */
    public static final String sourceFileExt = ".class";
    public static final String scriptFileExt = ".scp";
    public static final String argFileExt = ".arg";
    public static final int defaultIsoLevel = 8;

    /**
     * Every validation failure in this class goes through here; the dialog is modal, so the
     * calling thread waits until the user dismisses it.
     */
    public static void showError(String error) {
	JOptionPane.showMessageDialog(DTFrame.dtPane, 
				      error,
				      "Error",
				      JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfo(String information) {
	JOptionPane.showMessageDialog(DTFrame.dtPane, 
				      information,
				      "Information",
				      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one dialog at a
     * time. The three files must be regular files, but the three directories are only tested for
     * existence. An unset path of "" fails, because an empty File does not exist.
     */
    public static boolean resourceFilesExist() {
	File tmp;

	// check database schema file
	tmp = new File(dbSchemaFile);
	if (!tmp.exists()) {
	    showError("The Database Schema File that you provided does not exist!");
	    return false;
	} else {
	    if (!tmp.isFile()) {
		showError("The Database Schema File that you provided is not a file!");
		return false;
	    }
	}

	// check database initialization file
	tmp = new File(dbInitFile);
	if (!tmp.exists()) {
            showError("The Database Initialization File that you provided does not exist!");
            return false;
        } else {
            if (!tmp.isFile()) {
                showError("The Database Initialization File that you provided is not a file!");
                return false;
            }
        }

	// check transaction prototypes file
        tmp = new File(protoFile);
	if (!tmp.exists()) {
            showError("The Transaction Prototypes File that you provided does not exist!");
            return false;
        } else {
            if (!tmp.isFile()) {
                showError("The Transaction Prototypes File that you provided is not a file!");
                return false;
            }
        }

	// check transaction source files directory
        tmp = new File(sourceDir);
	if (!tmp.exists()) {
            showError("The Transaction Source Files Directory that you provided does not exist.");
            return false;
        }

	// check script files directory
        tmp = new File(scriptDir);
	if (!tmp.exists()) {
            showError("The Script Files Directory that you provided does not exist.");
            return false;
        }

	// check argument files directory
        tmp = new File(argDir);
	if (!tmp.exists()) {
            showError("The Argument Files Directory that you provided does not exist.");
            return false;
        }

	return true;
    }

    /**
     * Unlike resourceFilesExist, this gathers every missing name before reporting. For example,
     * with classes A and B where only A.class is present, the dialog lists "B.class".
     */
    public static boolean sourceFilesExist() {
	String srcFileName = "";
	String missingFiles = "";
	
	for (int i = 0; i < transactions.size(); i++) {
	    srcFileName = ((Transaction) transactions.elementAt(i)).getTransClassName();
	    File sourceFile = new File(sourceDir, srcFileName + sourceFileExt);
	    if (!sourceFile.exists()) 
		missingFiles += srcFileName + sourceFileExt + "   ";
	}
	
	if (missingFiles.length() != 0) {
	    showError("The following Transaction Source Files are missing:\n" + missingFiles);
	    return false;
	} else
	    return true;
    }

    public static boolean scriptFilesExist() {
	String scpFileName = "";
	String missingFiles = "";

	for (int i = 0; i < numOfTerminals; i++) {
	    // Names are zero-based: with 3 terminals it expects Terminal0.scp, Terminal1.scp and
	    // Terminal2.scp in scriptDir.
	    scpFileName = new StringBuffer("Terminal").append(Integer.toString(i)).append(scriptFileExt).toString();
	    File scriptFile = new File(scriptDir, scpFileName);
	    if (!scriptFile.exists())
		missingFiles += scpFileName + "  ";
	}

	if (missingFiles.length() != 0) {
	    showError("The following Script Files are missing:\n" + missingFiles);
	    return false;
	} else
	    return true;
    }

    public static boolean argFilesExist() {
	String argFileName = "";
	String missingFiles = "";

	for (int i = 0; i < allParaFields.size(); i++) {
	    // The element's toString plus ".arg" gives the file name looked up in argDir.
	    argFileName = allParaFields.elementAt(i) + argFileExt;
	    File argFile = new File(argDir, argFileName);
	    if (!argFile.exists())
		missingFiles += argFileName + "  ";
	}

	if (missingFiles.length() != 0) {
	    showError("The following Argument Files are missing:\n" + missingFiles);
	    return false;
	} else
	    return true;
    }

    // prototype file parsing
    public static boolean transTableSetup() {
	if (transactions.size() == 0) {
	    PrototypesAnalyzer pa = new PrototypesAnalyzer(protoFile);
	    return (pa.createTransactionTable() && pa.createKeywordLists());
	} else
	    return true; // already parsed
    }

    // only verifies the number of non-empty lines in each argument file
    public static boolean enoughArgs() {
        RandomAccessFile argFile = null;     // argument file
        int argCount = 0;           // argument count
	         
        for (int i = 0; i < termKeys.size(); i++) {
	    String keyword = (String) termKeys.elementAt(i);
	    // File.separator is inserted between argDir and the name, so argDir must not already end
	    // with a separator to avoid a doubled one.
	    String fileName = argDir + new StringBuffer(String.valueOf(File.separator)).append(keyword).append(argFileExt).toString();
	    String line;
	    try {
                // RandomAccessFile.readLine widens each byte to a char, so argument files are read
                // as single-byte text.
                argFile = new RandomAccessFile(fileName, "r");
		line = argFile.readLine();
	    } catch (FileNotFoundException e) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
                showError(e.getMessage());
                System.out.println(e.getMessage());
		return false;
	    } catch (IOException ioe) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
		// The file opened successfully before this readLine failed, so it is closed here.
		try { argFile.close(); } catch (IOException e) {}
                showError(ioe.getMessage());
                System.out.println(ioe.getMessage());
                return false;
            }

	    while (line != null) {
		line = line.trim();
		if (line.length() != 0)
		    argCount++;
		try {
		    line = argFile.readLine();
		} catch (IOException ioe) {
		    RunExperiment.expError = true;
		    RunExperiment.expDone = true;
		    try { argFile.close(); } catch (IOException e) {}
		    showError(ioe.getMessage());
		    System.out.println(ioe.getMessage() + "\n");
		    return false;
		}
	    }

            try {
                argFile.close();
            } catch (IOException ioe) {
		System.out.println(ioe.getMessage());
            }

            if (argCount < numOfTerminals) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
                showError("Insufficient arguments: " + keyword);
                System.out.println("Insufficient arguments: " + keyword);
                return false;
            } 
	    
	    // Reset so each keyword's file is counted from zero.
	    argCount = 0;
        }

	return true; // valid arguments
    }

    /**
     * Clears only per-run measurements and the query result, keeping the configuration and parsed
     * transactions, so the same setup can be run again.
     */
    public static void cleanRT() {
	Transaction trans = null;

	transStartTime = 0;
	transEndTime = 0;
	responseTime = 0;
	transCounter = 0;
	EachDeadLock = 0;

        for (int transIndex = 0; transIndex < transactions.size(); transIndex++) {
            trans = (Transaction) transactions.elementAt(transIndex);
        
	    trans.responseTime = 0;
            trans.transCounter = 0;
	    trans.EachDeadLock = 0;
	    trans.NumOfDeadLock = 0;
	    trans.DeadLockTime = 0;
	    trans.NumOfLogicFail = 0;
	    trans.LogicFailTime = 0;
        }

	RSvalues = null;
	queryColNames = "";
	resultSetSize = 0;
	queryColumnNum = 0;
    }

    /**
     * Empties the configuration entirely, including the account, and clears the keyword and
     * transaction vectors, so transTableSetup will parse again.
     */
    public static void discardAllData() {
	// cleaning strings
	accntName = "";
	accntPasswd = "";
	dbSchemaFile = "";
	dbInitFile = "";
	numOfTerminals = 0;
	thinkTime = 0;
	executeTime = 0;
	protoFile = "";
	sourceDir = "";
	scriptDir = "";
	argDir = "";

	RSvalues = null;
	queryColNames = "";
	resultSetSize = 0;
	queryColumnNum = 0;

	dbCheckQuery = "";

	// cleaning vectors
	sessKeys.removeAllElements();
	termKeys.removeAllElements();
	transactions.removeAllElements();
	allParaFields.removeAllElements();
    }

    public static void printGlobalData() {
        System.out.println("\n*** Test Global Data ***");
	// The password is printed masked.
	System.out.println(new StringBuffer("DB User Name:").append(accntName).append("\tDB User Passwd:").append("********"));
        System.out.println("DB Schema File:" + dbSchemaFile);
        System.out.println("DB Init File:" + dbInitFile);
        System.out.println("\nTerminal Num:" + Integer.toString(numOfTerminals));
        System.out.println("Think Time:  " + Integer.toString(thinkTime));
        System.out.println("Execute Time:" + Integer.toString(executeTime));
        System.out.println("\nProto File:  " + protoFile);
        System.out.println("Src File Dir:" + sourceDir);
        System.out.println("Scp File Dir:" + scriptDir);
        System.out.println("Arg File Dir:" + argDir);
        System.out.println("\nAll Transactions: ");
        System.out.println("\n" + transactions.toString());
        System.out.println("\nSessKeys: " + sessKeys.toString());
        System.out.println("TermKeys: " + termKeys.toString());
    }
    
    /**
     * Resets user input to defaults, including maxrows, which discardAllData leaves alone; the
     * parsed vectors and query results are kept.
     */
    public static void clearInput(){
    	accntName = singleAccntName;
    	accntPasswd = singleAccntPasswd;
    	
    	argDir = "";
    	dbInitFile = "";
    	dbSchemaFile = "";
    	numOfTerminals = 0;
    	thinkTime = 0;
    	executeTime = 0;
    	maxrows = 0;
    	protoFile = "";	
    	sourceDir = "";	
    	scriptDir = "";
    	dbCheckQuery = "";
    }
    
    /**
     * Filled in parallel by getElementValueByName: entry i of DBMS names the setting at entry i
     * here.
     */
    static public Vector  dbSettingArray = new Vector();
    static public final Vector DBMS = new Vector();
    /**
     * Default DBMS name, matched case-insensitively against DBSetting names when choosing a driver
     * and URL.
     */
    static public String chosenDBMS = "SYBASE";

    /**
     * Loads serverNamesFile from the classpath and hands each Server element, with its position,
     * to getElementValueByName. Parse and I/O errors are only printed, leaving the vectors partly
     * filled or empty.
     */
    public static void serverFileParser(){
    	try{
    		  String uri = GlobalData.class.getResource(serverNamesFile).toString();    
    				
    	      DOMParser parser = new DOMParser();
    	      // do not resolve external entities or load external DTDs
    	      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	      parser.parse(uri);
    	      Document doc = parser.getDocument();
    	      NodeList node = doc.getElementsByTagName("Server");
    	      for(int i=0;i<node.getLength();i++){    	    		
    	    	   getElementValueByName(node.item(i),i);
    	    	   
    	      }
    	}catch(IOException ioe){
       System.out.println(ioe);
    }catch(SAXException saxe){
       System.out.println(saxe);
    }    		
    }
    
    /**
     * Reads the element children of one Server by case-insensitive name, taking each value from
     * the element's first child. NAME creates the setting, so it must come before JDBCDriver,
     * JDBCURL and PROXY, which configure that setting. A JDBCURL's type attribute selects "Multi"
     * or "Single"; any other type is ignored. Example: a Server with NAME X and JDBCURL
     * type="Single" holding u yields setting X with single URL u.
     */
    private static void getElementValueByName(Node parent, int count){
    	NodeList children = parent.getChildNodes();
    	DBSetting setting = null;
    	for (int i = 0; i < children.getLength(); i++){        		 
        		short type = children.item(i).getNodeType();    
        		if (type == Node.ELEMENT_NODE){             	
                String name = children.item(i).getNodeName();                                
                if (name.equalsIgnoreCase("NAME")){             	
                	String dbname = children.item(i).getFirstChild().getNodeValue();
                	setting= new DBSetting(dbname);
                	// Servers are handled in order 0, 1, 2, so inserting at count appends.
                	DBMS.add(count, dbname);
                }else {
                	if(name.equalsIgnoreCase("JDBCDriver")){
                	    setting.setJDBCDriver(children.item(i).getFirstChild().getNodeValue());                	    
                	}else if (name.equalsIgnoreCase("JDBCURL")){                   
                		  String t = children.item(i).getAttributes().getNamedItem("type").getNodeValue();  
                		  if (t.equalsIgnoreCase("Multi")){  
                		    setting.setMultiJDBCURL(children.item(i).getFirstChild().getNodeValue());
                		  }else if(t.equalsIgnoreCase("Single")){
                		  		setting.setSingleJDBCURL(children.item(i).getFirstChild().getNodeValue());
                		  } 
                		      		
                	}else if (name.equalsIgnoreCase("PROXY")){
                		setting.setProxy(children.item(i).getFirstChild().getNodeValue());
                	}       	
                }               
        		 }       	        		
        	}   
    	dbSettingArray.add(count, setting);
    }
    
    /**
     * Lets the server file parsing run on its own.
     */
    public static void main(String[] arg){    
    	serverFileParser();    	
    }
}
