/*
 * Rebuilds the account's database for an experiment run. dbConnection opens a JDBC connection from
 * the GlobalData settings and switches to the database named after the account. initDB then drops
 * constraints, user tables and stored procedures (sparing 'Sync' and 'getDBLock'). It runs the
 * schema script, sets max_rows_per_page on each user table through sp_chgattribute, and runs the
 * init script. Every helper uses the one shared connection field, so dbConnection must succeed
 * before any of them run. Script files are split into statements at lines that read exactly "go".
 */
package tppt.db;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import tppt.util.RunExperiment;

public class DBSetup 
{
    /**
     * Opened by dbConnection and shared by every drop, execute and attribute method;
     * closeConnection closes it.
     */
    Connection connection;
    /**
     * Filled in dbConnection with user, password and proxy; a second call overwrites the same
     * three keys.
     */
    Properties prop = new Properties();

    /**
     * Does no work, so nothing is connected until initDB or dbConnection runs.
     */
    public DBSetup()
    {
            ;
    }

    /**
     * Returns true only when connecting, both scripts and the max_rows_per_page step all succeed.
     * Drop failures are only printed and never change the result.
     */
    public boolean initDB() 
    {
        // make connection to the database
        if (!dbConnection())
        {
            // dbConnection has already set the RunExperiment flags and reported the error, so only
            // false is passed on.
            return false;
        }
        
        System.out.println("try to drop the user tables...");
        
        // Drops come before the schema script so that it creates its objects from scratch; any
        // object that fails to drop stays and may make a later create statement fail.
        dropTables();
        
        System.out.println("try to drop the user stored procedures...");
        
        dropStoreProcedures();
        
        System.out.println("All tables and store procedures are dropped!!!");
        
        // Mode 2 reads the schema script as a file path on disk; the connection is closed on every
        // failure path so it is not left open.
        if (!initStatement(GlobalData.dbSchemaFile, 2))
        {
            closeConnection();
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            
            return false;
        }
        
        // Must follow the schema script, which creates the user tables it walks, and precede the
        // init script.
        if (!setMaxRowsPerPage())
        {
            closeConnection();
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            
            return false;
        }

        if (!initStatement(GlobalData.dbInitFile, 2))
        {
            closeConnection();
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            
            return false;
        }

        // The connection is closed on success as well, so any later executeStmt call needs
        // dbConnection to run again first.
        closeConnection();
        return true;
    } // end of method initDB()

    /* This method takes parameters in GlobalData to link to the database */
    boolean dbConnection() 
    {
        Statement stmt = null;
        String strbuf;
        String user = GlobalData.accntName;
        String passwd = GlobalData.accntPasswd;
        String url = GlobalData.dbURL;
        
        // Properties is a Hashtable and rejects null values, so the account name, password and
        // proxy must all be set in GlobalData before this runs.
        prop.put("user", user);
        prop.put("password", passwd);
        prop.put("proxy", GlobalData.proxy);

        /* Load the driver */
        try
        {
            System.out.println("loading driver for connecting to: "
                +GlobalData.dbURL + "\n");
            // Loading the class named by dbDriver registers it with DriverManager; any failure,
            // not only a missing class, is caught by the generic handler.
            Class.forName(GlobalData.dbDriver);
        }
        catch (Exception e) 
        {
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            
            GlobalData.showError("Failure Loading Driver");
            System.out.println("Failure Loading Driver.\n");
            return false;
        }

        /* Try to connect */
        try
        {
            System.out.println ("Trying to connect to: " +GlobalData.dbURL+ "\n");
            // DriverManager picks whichever registered driver accepts this URL and passes it the
            // user, password and proxy properties.
            connection = DriverManager.getConnection (url, prop);
        }
        catch (SQLException sqle) 
        {
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            
            GlobalData.showError("$Failure to connect to database: \n" 
                                    + sqle.getMessage());
            return false;
        }

        try
        {
            stmt = connection.createStatement();
            // The database name is the trimmed account name; for example an account name of "
            // bench " gives "use bench".
            strbuf = "use " + user.trim();

            boolean result = stmt.execute(strbuf);
            // execute returns true only when the first result is a ResultSet. USE produces none,
            // so true means something unexpected. The flags are set, but the method still returns
            // true.
            if (result)
            {
                System.out.println("Unexpected results from USE");
                stmt.cancel();
                RunExperiment.expError = true;
                RunExperiment.expDone = true;
            }
            
            DBLocker.closeStmt(stmt);
            return true;
        }
        catch (SQLException sqle) 
        {
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            // A connection exists at this point, so it is closed, unlike the earlier driver and
            // connect failures.
            closeConnection();
            
            GlobalData.showError("Can not open database " + user);
            System.out.println(sqle.toString()+ "Cancelling...\n");
            return false;
        } 
        catch (Exception e) 
        {
            RunExperiment.expError = true;
            RunExperiment.expDone = true;
            closeConnection();
            
            GlobalData.showError("Can not use database " + user);
            System.out.println("Unexpected Exception: "+e.toString()+"\n");
            return false;
        }
    } // end of method dbConnection

    // mode 1 reads a bundled resource, mode 2 reads a file on disk
    public boolean initStatement(final String fileName, int mode) 
    {
        BufferedReader file = null;
        String line=null;
        String sStatement = new String();
        
        // Mode 1 resolves the name with Class.getResourceAsStream, so it is taken relative to
        // DBSetup's package unless it starts with '/'.
        if (mode == 1)
        {
            file = new BufferedReader(new InputStreamReader(DBSetup.class.getResourceAsStream(fileName)));
        }
        else if (mode == 2)
        {
            try 
            {
                file =  new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileName)));
            } 
            catch (IOException ioe) 
            {
                System.out.println("File not found! -- "+fileName);
                closeReader(file);
                return false;
            }
        }

        try 
        {
            line = file.readLine();
        } 
        catch (IOException ioe)
        {
            GlobalData.showError("Failure reading " + fileName);
            System.out.println("failure in reading" + fileName + " file");
            closeReader(file);
            return false;
        }
        
        // Non-blank lines are joined with a leading space until a "go" line. For example "create
        // table t (", "a int)", "go" executes " create table t ( a int)". Only an exact,
        // case-sensitive "go" with no surrounding spaces ends a statement, and text after the last
        // "go" is never executed.
        while (line != null) 
        {
            if (line.trim().length() == 0) 
            {
                ;
            } 
            else if (line.compareTo("go")!=0) 
            {
                sStatement = sStatement + " " + line;
            } 
            else // get "go", time to execute a statement
            {              
                // The first failing statement stops the script; statements already executed stay
                // applied in the database.
                if (!executeStmt(sStatement))
                {
                    closeReader(file);
                    return false;
                }
                
                // Clears the buffer so the next statement does not carry text from the previous
                // one.
                sStatement = new String();
            }
            
            try 
            {
                line = file.readLine();
            } 
            catch (IOException ioe) 
            {
                closeReader(file);
                System.out.println("initStatement() IO Exception\n");
                return false;
            }
            
        } // end of while
        
        closeReader(file);
        return true;
    } // end of method initStatment

    /**
     * Runs one statement on the shared connection and reports success as the absence of an
     * SQLException. The statement text is printed only after it succeeds; on failure it goes to
     * showError instead.
     */
    public boolean executeStmt(String s) 
    {
        Statement stmt = null;
        
        try 
        {
            stmt = connection.createStatement();
            stmt.execute(s);

            System.out.println("-------- Execute SQL Statement -------");
            System.out.println(s);
            System.out.println("-------- End Of SQL Statement -------");
            DBLocker.closeStmt(stmt);
            return true;

        }
        catch (SQLException sqle) 
        {
            DBLocker.closeStmt(stmt);
            System.out.println(sqle.getMessage());
            GlobalData.showError("Failure executing statement '" + s 
                                    + "':\n" + sqle.getMessage());
        }
        
        return false;
    } // end of method executeStmt

    /**
     * Closes a RandomAccessFile, printing rather than throwing on an IOException; it prints the
     * same message text as the reader helper.
     */
    public void closeFile(RandomAccessFile file) 
    {
        
        try 
        {
            file.close();
        } 
        catch (IOException ioe)
        {
            System.out.println("initStatement() IO Exception\n");
        }
    } // end of method closeFile

    private void closeReader(Reader reader) 
    {
        // Failure paths in initStatement can call this before any reader was opened, so null is
        // accepted and ignored.
        if (reader == null)
        {
            return;
        }
        
        try 
        {
            reader.close();
        }
        catch (IOException ioe) 
        {
            System.out.println("initStatement() IO Exception\n");
        }
    } // end of method closeReader

    public void closeConnection()
    {
        try 
        {
            // The isClosed check lets this be called more than once. Callers here reach it only
            // after DriverManager has returned a connection.
            if (!connection.isClosed())
            {
                connection.close();
            }
        }
        catch (SQLException sqle)
        {
            System.out.println(sqle.getMessage());
        }
    } // end of method closeConnection

    /**
     * Constraints are dropped before tables so that referential constraints do not block drop
     * table. Each stage catches its own errors and prints them, so the method continues past
     * failures and never reports them to its caller.
     */
    void dropTables()
    {
        Statement stmt1 = null;
        Statement stmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        
        try 
        {
            stmt1 = connection.createStatement();
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropTables()Unexpected Exception: "+e.toString()+"\n");
        }
        
        // Each sysconstraints row holds a constraint id and a table id; object_name turns both
        // into the names that alter table needs.
        String selStmt = 
                "select object_name(constrid), object_name(tableid) from sysconstraints ";

        try 
        {
            rs1 = stmt1.executeQuery(selStmt);
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropTables()Unexpected Exception: "+e.toString()+"\n");
        }

        try 
        {
            while (rs1.next()) 
            {
                String consName = rs1.getString(1);
                String tableName = rs1.getString(2);

                // A failed drop is only printed and the loop moves on to the next constraint.
                dropConstraint(consName, tableName);
            }
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropTables()Unexpected Exception: "+e.toString()+"\n");
        }

        // Type 'U' selects user tables; the table named 'Sync' is excluded and survives the reset.
        String dropStmt = 
                "select name from sysobjects where type = 'U' and name <> 'Sync'";

        try 
        {
            stmt2 = connection.createStatement();
            rs2 = stmt2.executeQuery(dropStmt);
        } 
        catch (SQLException sqle) 
        {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropTables()Unexpected Exception: "+e.toString()+"\n");
        }

        try 
        {
            while (rs2.next()) 
            {
                String tableName = rs2.getString(1);

                // As with constraints, a table that fails to drop is reported and skipped.
                dropATable(tableName);
            }
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropTables()Unexpected Exception: "+e.toString()+"\n");
        }
        // Closing a JDBC statement also closes its open result set, so rs1 and rs2 need no
        // separate close.
        DBLocker.closeStmt(stmt1);
        DBLocker.closeStmt(stmt2);
    } // end of  method dropTables

    public boolean dropConstraint(String cname, String tname) 
    {
        Statement stmtDropCons = null;
        // Names are joined unquoted; for example table "orders" and constraint "fk1" give "alter
        // table orders drop constraint fk1".
        String sDropCons = "alter table " + tname + " drop constraint " + cname;

        try 
        {
            stmtDropCons = connection.createStatement();
        }
        catch (SQLException sqle) 
        {
            System.out.println("Error creating stmtDropATable :"+sqle.getMessage());
            return false;
        }

        try 
        {
            System.out.println("execute " + sDropCons);
            stmtDropCons.execute(sDropCons);
        }
        catch (SQLException sqle) 
        {
            System.out.println("Error executing stmtDropConse :"+sqle.getMessage());
            DBLocker.closeStmt(stmtDropCons);
            return false;
        }

        DBLocker.closeStmt(stmtDropCons);
        return true;
    } // end of method dropconstraint

    public boolean dropATable(String tableName) 
    {
        Statement stmtDropATable = null;
        // Returns false when creating or executing the statement fails; the statement is closed on
        // both the failure and success paths.
        String sDropTable = "drop table " + tableName;

        try 
        {
            stmtDropATable = connection.createStatement();
        }
        catch (SQLException sqle) 
        {
            System.out.println("Error creating stmtDropATable :"+sqle.getMessage());
            return false;
        }

        try 
        {
            System.out.println("execute " + sDropTable);
            stmtDropATable.execute(sDropTable);
        } 
        catch (SQLException sqle) 
        {
            System.out.println("Error executing stmtDropATable :"+sqle.getMessage());
            DBLocker.closeStmt(stmtDropATable);
            return false;
        }

        DBLocker.closeStmt(stmtDropATable);
        return true;
    } // end of method dropATable

    public void dropStoreProcedures() 
    {        
        // Type 'P' selects stored procedures; 'getDBLock' is kept while all other procedures are
        // dropped.
        String dropStmt = "select name from sysobjects where type = 'P' and name <> 'getDBLock' ";
        Statement stmt = null;
        ResultSet rs = null;
        
        try 
        {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(dropStmt);
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropStoreProcedures()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropStoreProcedures()Unexpected Exception: "+e.toString()+"\n");
        }

        try 
        {
            while (rs.next()) 
            {
                String spName = rs.getString(1);

                // The result of dropSP is ignored, so one failed drop does not stop the rest.
                dropSP(spName);
            }
        }
        catch (SQLException sqle) 
        {
            System.out.println("dropStoreProcedures()"+sqle.toString()+" Cancelling...\n");
        }
        catch (Exception e) 
        {
            System.out.println("dropStoreProcedures()Unexpected Exception: "+e.toString()+"\n");
        }
    } // end of method dropStoreProdures

    public boolean dropSP(String spName) 
    {
        Statement stmtDropSP = null;
        // Creating and executing share one try, so a failure in either returns false after the
        // statement is closed.
        String sDropSP = "drop procedure " + spName;

        try 
        {
            stmtDropSP = connection.createStatement();
            System.out.println("execute " + sDropSP);
            stmtDropSP.execute(sDropSP);
        }
        catch (SQLException sqle) 
        {
            System.out.println("Error executing stmtDropSP :"+sqle.getMessage());
            DBLocker.closeStmt(stmtDropSP);
            return false;
        }

        DBLocker.closeStmt(stmtDropSP);
        return true;
    } // end of method dropSP

    // db setups such as set max_rows_per_page for all tables
    public boolean setMaxRowsPerPage()
    {
        Statement stmt = null;
        // Uses the same table filter as dropTables, so 'Sync' keeps its current setting.
        String sStmt = "Select name FROM sysobjects WHERE type='U' AND name <> 'Sync' ";
        String tableName = "";
        ResultSet rs = null;
        CallableStatement spMaxRows = null;
        
        try
        {
            stmt = connection.createStatement();
        }
        catch (SQLException sqle)
        {
            System.out.println("Error creating stmt in setMaxRowsPerPage:" +sqle.getMessage());
            return false;
        }
        
        try
        {
            rs = stmt.executeQuery(sStmt);
        }
        catch (SQLException sqle)
        {
            System.out.println("Error executing stmt in setMaxRowsPerPage:" +sqle.getMessage());
            DBLocker.closeStmt(stmt);
            return false;
        }
        
        try
        {
            // One CallableStatement is prepared once and reused for every table;
            // setMaxRowsForTable resets all three parameters on each call.
            spMaxRows = connection.prepareCall("{call sp_chgattribute(?,?,?)}");
        }
        catch (SQLException sqle)
        {
            System.out.println("Error creating spMaxRows in setMaxRowsPerPage:" +sqle.getMessage());
            DBLocker.closeStmt(stmt);
            return false;
        }
        
        try
        {
            while (rs.next())
            {
                tableName = rs.getString(1);
                
                if (!setMaxRowsForTable(spMaxRows, tableName))
                {
                    GlobalData.showError("Failed to set max_rows_per_page for table '" +tableName+ "'!\n");
                    // Stops at the first failing table, leaving the rest unchanged; the finally
                    // block still closes both statements.
                    return false;
                }
            }
        }
        catch (SQLException sqle)
        {
            System.out.println("Error in setMaxRowsPerPage():" +sqle.getMessage());
            return false;
        }
        finally
        {
            // Runs on the success path and on both early returns inside the loop's try.
            DBLocker.closeStmt(stmt);
            DBLocker.closeStmt(spMaxRows);
        }
        
        return true;
    } // end of method setMaxRowsPerPage
    
    public boolean setMaxRowsForTable(CallableStatement sp, String table)
    {
        // Binds table, attribute name and value in that order. For example, table "orders" with
        // maxrows 10 runs sp_chgattribute('orders', 'max_rows_per_page', 10). The caller owns sp
        // and closes it.
        try
        {
            sp.setString(1, table);
            sp.setString(2, "max_rows_per_page");
            sp.setInt(3, GlobalData.maxrows);
        }
        catch (SQLException sqle)
        {
            System.out.println("Error setting parameter for sp_chgattribute:" +sqle.getMessage());
            return false;
        }
        
        try
        {
            // Any SQLException from the procedure is printed and turned into false, which the
            // caller reports through showError.
            sp.execute();
        }
        catch (SQLException sqle)
        {
            System.out.println("Error executing sp in DBSetup.setMaxRowsForTable():" +sqle.getMessage());
            return false;
        }
        
        return true;
    } // end of method setMaxRowsForTable
} // end of class DBSetup
