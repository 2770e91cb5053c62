/*
 * Opens a JDBC connection with the account held in GlobalData, switches to that account's
 * database, and runs the configured check query. It copies the column names and up to 100 rows of
 * text into GlobalData, then shows them in a report frame. runQuery drives the whole sequence: it
 * calls dbConnection, which sets the shared connection field, then checks Sync, runs the query and
 * reads the metadata. Failures show an error dialog over the desktop pane and print to the
 * console.
 */
package tppt.db;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import tppt.gui.DTFrame;
import tppt.gui.checkDBreportFrame;
import tppt.util.RunExperiment;

public class checkDB 
{
    /**
     * Set by dbConnection and used by executeStmt, closeConnection and runQuery; it is null until
     * a connection succeeds.
     */
    Connection             connection;
    Properties             prop = new Properties();
    /**
     * Filled by runQuery with the column count of the last check query and the fixed row capacity
     * of the copy.
     */
    int				  columncount = 0, ResultsetSize = 0;
    ResultSetMetaData     rsmd;

    void showError (String errorMsg)
    {
	    JOptionPane.showMessageDialog (DTFrame.dtPane, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
    }
    void showInfo (String infoMsg)
    {
	    JOptionPane.showMessageDialog (DTFrame.dtPane, infoMsg, "Info", JOptionPane.INFORMATION_MESSAGE);
    }


    /* make connection to the database and switch to the account's database
     */

    public boolean dbConnection ()
    {
	Statement stmt = null;
	String  user = GlobalData.accntName;
	String  passwd = GlobalData.accntPasswd;
	String  url = GlobalData.dbURL; 
 
	prop.put ("user", user);
	prop.put ("password", passwd);
	try {
		System.out.println ("loading driver for connecting to: " + GlobalData.dbURL+"\n");
		// Loading the driver class by name lets it register with DriverManager before
		// getConnection runs; a failure here sets both experiment flags.
		Class.forName (GlobalData.dbDriver);
	} 
	catch (Exception e) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
		showError("Failure Loading Driver");
		System.out.println ("Failure Loading Driver.\n");
	    return (false);
	}

	try {
	    System.out.println ("Trying to connect to: "+GlobalData.dbURL+"\n");
	    connection = DriverManager.getConnection (url, prop);
	} catch (SQLException sqle) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
		showError("Failure to connect to database: \n" + sqle.getMessage());
	    return (false);

	}

	// open db
	try {
	    stmt = connection.createStatement ();
	    // The database name is the trimmed account name, so an account name of 'exp1 ' gives 'use
	    // exp1'.
	    String strbuf = "use " + user.trim();
	    boolean restype = stmt.execute (strbuf);
	    // execute returns true only when USE yields a result set; the experiment flags are then
	    // set, yet the method still returns true.
	    if (restype)
	    { 
		System.out.println ("CheckDB: Unexpected results from USE");
		stmt.cancel ();
		RunExperiment.expError = true;
		RunExperiment.expDone = true;		
	    }
	    DBLocker.closeStmt(stmt);
            return (true);
	} catch (SQLException sqle) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
		closeConnection();
		showError("Can not open database " + user);
		System.out.println (sqle.toString() + "Canceling...\n\n");
	    return (false);
	} catch (Exception e) {
		RunExperiment.expError = true;
		RunExperiment.expDone = true;
		closeConnection();
		showError("Can not use database " + user);
		System.out.println ("Unexpected Exception: " + e.toString ()+ "\n");
	    return (false);
	}
    }  // dbConnection ()


    /**
     * Runs one statement on the connection that dbConnection opened and reports only success; any
     * result set or update count is discarded.
     */
    public boolean executeStmt (String s)
    {
	    Statement stmt = null;
	    try {

		stmt = connection.createStatement ();
		stmt.execute(s); 
		return (true);
	    } catch (SQLException sqle) {
		System.out.println (sqle.getMessage());
		showError("CheckDB: Failure executing statement '" + s + 
			  "':\n" + sqle.getMessage());
		return (false);
	    }
    }
    /**
     * Closes the connection only if it is still open; an SQLException is printed and swallowed, so
     * callers cannot see that closing failed.
     */
    public void closeConnection()
    {
	    try {
		if (!connection.isClosed()) {
		    connection.close();
		}
	    } catch (SQLException sqle) {
		System.out.println (sqle.getMessage());
	    }
    }
    
    /**
     * Runs the query in GlobalData.dbCheckQuery on a fresh connection from dbConnection; if
     * connecting fails, it returns false before the check button is touched.
     */
    public boolean runQuery (String sqlStmt)     
    {
	   
	ResultSet rs1 = null;
	Statement stmt1 = null;
        
	// open connection
	if (!dbConnection()) {
	    return (false);
	}
	// The check button is off while the check runs, and on again however it ends.
	DTFrame.btnDBcheck.setEnabled(false);
	try {

	// make sure sync is done
	Sync sync = new Sync();
        // The check is refused unless Sync reports its first stage done; the finally block still
        // re-enables the button on this return.
        if (!sync.oneStageDone()) {
		showError("Database Initialization is disrupted! You don't have permission at this time.");
		return(false);
        }

        try {
	    if (connection == null) 
            {
		System.out.println("Kw2001 xmas &&&&");
            }
            stmt1 = connection.createStatement ();
        }
	catch (SQLException sqle) {
		System.out.println("checkDB class  " + sqle.toString () +
				   " Canceling...\n\n");
        }
	catch (Exception e) {
		System.out.println ("checkDB class  Unexpected Exception: "
				    + e.toString ()+ "\n");
        }
        try {
            // If creating the statement failed above, stmt1 is still null, so this call throws and
            // the generic catch returns false.
            rs1 = stmt1.executeQuery (GlobalData.dbCheckQuery);
        }
        catch (SQLException sqle) {
            System.out.println (
				"checkDB class  " + sqle.toString () + " Canceling...\n");
	    return false;
        }
        catch (Exception e) {
            System.out.println ("checkDB class  Unexpected Exception: "
				+ e.toString ()+ "\n");
	    return false;
        }
	if(rs1 == null) {
	    System.out.println("rs1 is null !!!");
	    showInfo ("Your query returned nothing. Display of result is skipped.");
	    return true;
	}
	/***** go through resultset ************************/
	try {
            rsmd = rs1.getMetaData();
        }
        catch (SQLException sqle) {
            System.out.print ("checkDB:  " + sqle.toString() + "  Canceling....\n");
            return false;
        }
	try {
            columncount = rsmd.getColumnCount();
        }
        catch (SQLException sqle) {
            System.out.print ("checkDB:  " + sqle.toString() + "  Canceling....\n");
            return false;
        }
        // Results wider than 20 columns are rejected before any column name is copied into
        // GlobalData.queryColName.
        if (columncount > 20) {
            System.out.print ("Query result has too many columns, please re-structure query");
            showError("Query result has too many columns, please re-structure query");
            return false;
        }

	try {
            for (int i =0; i < columncount; i++) 
               	GlobalData.queryColName[i] = rsmd.getColumnName(i+1);
        }
        catch (SQLException sqle) {
            System.out.print ("checkDB:  " + sqle.toString() + "  Canceling....\n");
            return false;
        }
	// fixed result set size
	ResultsetSize = 100;
	GlobalData.queryColumnNum=columncount;
	GlobalData.resultSetSize = ResultsetSize;
	// RSvalues is allocated at full capacity: with 40 result rows, slots 40 to 99 stay null; with
	// 250 rows, only the first 100 are kept.
	GlobalData.RSvalues = new String[ResultsetSize][columncount];
	// strore values in a variable
	int i =0, j = 0;
	try {
	    // next() is tested before the bound, so after the 100th row the cursor advances once more
	    // before the loop stops.
	    for(i =0; rs1.next () && i<ResultsetSize; i++)
	    {
		for(j=0; j<columncount; j++)
		{
		    GlobalData.RSvalues[i][j] = 
			rs1.getString(j+1);
		    // SQL NULL becomes the text "null" so every read cell holds a string, and each such
		    // cell raises an info dialog.
		    if (GlobalData.RSvalues[i][j] == null) {
			GlobalData.RSvalues[i][j] = "null";
			showInfo ("null entry caught -- it's okay");
		    }
		}
	    }
	} 
	catch (SQLException sqle) {
	    System.out.println ("checkDB class  " + sqle.toString () + " Canceling...\n");
	    return false;
	}
	catch (Exception e) {
	    System.out.println ("checkDB class  Unexpected Exception: "
				+ e.toString ()+ "\n");
	    System.out.println ("error i is " + i + " j is " + j);
	    return false;
	}
	checkDBreportFrame reportWin ;
	// A vetoed selection shows an error and returns false, although the frame has already been
	// added and made visible.
	reportWin = new checkDBreportFrame ();
	reportWin.setFrameIcon(new ImageIcon("images/system.gif"));
	DTFrame.dtPane.add (reportWin);
	reportWin.setVisible (true);
	try {
		reportWin.setSelected (true);
	} catch (PropertyVetoException pve) {
	    System.out.println ("Caught PropertyVetoException in ExpProgressFrame.updateProgress()");
	    showError("check DB: error encountered while trying to display query result.");
	    return false;
	}
	return (true);
	} finally {
	    DTFrame.btnDBcheck.setEnabled(true);
	}
    }
}
