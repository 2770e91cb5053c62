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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tppt.util.RunExperiment;

/** DBHandler.java sets up general capablities for a database test
 *
 */
public abstract class DBHandler {

    /**
     * Package-private so DB2DBLocker and main methods can assign a connection directly. Otherwise
     * dbConnection sets it.
     */
    Connection connection;

    public abstract void dropStoreProcedures();
    public abstract void dropTables();
    public abstract boolean setMaxRowsForTable(CallableStatement stmt, String tableViewName);
    public abstract boolean setMaxRowsPerPage();
	
	/** Open the database connection described by GlobalData
		@return boolean
		Indicates connection is good, or not
	*/
	public boolean dbConnection()
	{
		boolean restype=false;
		Statement stmt=null;
		String user, passwd, url;
		Properties prop = new Properties();
		
		// Get user name, passward and url
		user= GlobalData.accntName;
		passwd = GlobalData.accntPasswd;	
		url = GlobalData.dbURL;

		
		prop.put("user", user);
		prop.put("password", passwd);
		prop.put("proxy", GlobalData.proxy);

		try {	
			System.out.println("loading driver for connecting to: "+ GlobalData.dbURL +"\n");		
             Class.forName(GlobalData.dbDriver);
		} catch ( Exception e ) { 
			// Every failure path sets both RunExperiment flags before returning false.
			RunExperiment.expError = true;
			RunExperiment.expDone = true;

			GlobalData.showError("Failure Loading Driver");
			System.out.println("Failure Loading Driver.\n");
			return false;
		}
	    try{
			System.out.println("Trying to connect to: "+GlobalData.dbURL+"\n");
			connection = DriverManager.getConnection(url, prop);
	    } catch ( SQLException sqle ) {
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			GlobalData.showError("$Failure"+" to connect to database: \n"+ sqle.getMessage());
			return false;
		}	
		try{
			stmt= connection.createStatement();
			// Only the Sybase handler runs "use <user>"; for others restype stays false.
			String strbuf="use "+user.trim();	
			if(this instanceof SybaseHandler){
				restype = stmt.execute(strbuf);		
			}
	        // A result set from USE sets the error flags, yet the method still returns true.
	        if (restype)
			{
				System.out.println("Unexpected results from USE");
				stmt.cancel();
				RunExperiment.expError = true;
				RunExperiment.expDone = true;
			}
			DBLocker.closeStmt(stmt);
			return true;
		}catch ( SQLException sqle ) {
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			closeConnection();
			GlobalData.showError("Can not open database " + user);
			System.out.println(sqle.toString() + "Cancelling..."+"\n");
			return false;
		} catch (Exception e) {
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			closeConnection();
			GlobalData.showError("Can not use database " + user);
			System.out.println("Unexpected Exception: "+e.toString()+"\n");
			return false;
		}
	}
	
	/**
	 * Builds e.g. "alter table T drop constraint C" from unquoted names. Returns false on any
	 * failure, with no retry.
	 */
	public boolean dropConstraint(String cname, String tname)
	{
	    Statement stmtDropCons=null;
	    
        String sDropCons="alter table "+tname+" drop constraint "+cname;

	    try{
	        stmtDropCons=connection.createStatement();
	    } catch (SQLException sqle) {
	        System.out.println("Error creating stmtDropATable :"+
	        sqle.getMessage());
	        return false;
	    }
	    try{
	        System.out.println("execute "+sDropCons);
	        stmtDropCons.execute(sDropCons);
	    } catch (SQLException sqle) {
	        System.out.println("Error executing stmtDropConse :"+
	        sqle.getMessage());
	        DBLocker.closeStmt(stmtDropCons);
	        return false;
	    }
	    DBLocker.closeStmt(stmtDropCons);
	    return true;
	
	}
	
    /**
     * Builds e.g. "drop procedure P" from an unquoted name. Returns false on any failure.
     */
    public boolean dropSP(String spName)
    {
        Statement stmtDropSP=null;
        
        String sDropSP="drop procedure "+spName;
        
        try{
            stmtDropSP=connection.createStatement();
            System.out.println("execute "+sDropSP);
            stmtDropSP.execute(sDropSP);
        } catch (SQLException sqle) {
           System.out.println("Error executing stmtDropSP :"+
                sqle.getMessage());
           DBLocker.closeStmt(stmtDropSP);
           return false;
        }
        DBLocker.closeStmt(stmtDropSP);
        return true;
    }

	
	/**
	 * Returns false whenever the first drop fails, even if the DB2 retry for code -911 succeeds.
	 */
	public boolean dropATable(String tableName)
	{
	    Statement stmtDropATable=null;
	    
        String sDropTable="drop table "+tableName;

	    try{
	        stmtDropATable=connection.createStatement();
	    } catch (SQLException sqle) {
	        System.out.println("Error creating stmtDropATable :"+
	        sqle.getMessage());
	        return false;
	    }
	    try{
	        System.out.println("execute "+sDropTable);
	        stmtDropATable.execute(sDropTable);
	    } catch (SQLException sqle) {
	        System.out.println("Error executing stmtDropATable :"+
	        sqle.getMessage());
	        
	        System.out.println(sqle.getErrorCode());
	        System.out.println(this);
	        
	        // if exception is TABLE_LOCK_INUSE, try again.
	        // Here should not hard coded 'DB2Handler'
	        
	        if (sqle.getErrorCode()==DB2DBLocker.TABLE_LOCK_INUSE && this instanceof DB2Handler) {
	            System.out.println("hehe...");
	            try {
	                stmtDropATable.execute(sDropTable);
	            } catch (Exception sqlee) {
	                System.out.println("test:"+ sqlee.getMessage());
	            }
	        }  
	        
	        DBLocker.closeStmt(stmtDropATable);
	        return false;
	    }
	    
	    DBLocker.closeStmt(stmtDropATable);
	    return true;
	}
	
	
	
	/** Close database connection, clean up

		@return void
	*/
	public void closeConnection()	
	{
		// Requires connection to be set. A connection that is already closed is left alone.
		try {
			if (!connection.isClosed())
				connection.close();
		} catch ( SQLException sqle) {
			System.out.println(sqle.getMessage());
		}

	}

	
	/** Close a file
		@param file
			RandomAccessFile of the file to be closed.

	    @return void
	*/
	public void closeFile(RandomAccessFile file){
		// A close failure is logged, not thrown.
		try {
			file.close();
		} catch (IOException ioe) {
			System.out.println("initStatement() IO Exception\n");
		}
	}

	
	/** close a file
	    @param in
		 	Reader to have the close method called

	    @return void
	*/
	private void closeReader (Reader in)
	{
		// null when the file was never opened
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException ioe) {
			System.out.println("initStatement() IO Exception\n");
		}
	}


	/**	sequential executeStmt
		execute method for creating database and creating the relations
		inside the database

		@param	stmt
			sql statement to be executed

		@return boolean
		TRUE if successful
		FALSE if not
	*/
	public boolean	executeStmt(String stmt)
	{
		// The SQL is printed only after it runs without error; failures are reported through
		// GlobalData.showError.
		Statement sqlStmt=null;
		
		try{
			sqlStmt =connection.createStatement();
			sqlStmt.execute(stmt);
			System.out.println("-------- Execute SQL Statement -------");
			System.out.println(stmt);
			System.out.println("-------- End Of SQL Statement -------");
			DBLocker.closeStmt(sqlStmt);
			return true;
		} catch (SQLException sqle) {
			DBLocker.closeStmt(sqlStmt);
			System.out.println(sqle.getMessage());
			GlobalData.showError("Failure executing statement '" + stmt + "':\n" +
								 sqle.getMessage());
			return false;
		}
	}



	/** Initialize the database machine: drop legacy user tables,
		initialize containers, create database, load database schema, set number of rows per page,
		and initialize the database.

		@return boolean
		TRUE indicates success
		FALSE indicates failure
	*/
	public boolean initDB()
	{
		// Order matters: connect, clear old tables and procedures, load the schema, tune, then
		// load the data. Each failed step closes the connection and sets both flags.
		if (!dbConnection())
			return false;
		System.out.println("try to drop the user tables...");
		dropTables();
		System.out.println("try to drop the user stored procedures...");
		dropStoreProcedures();
		System.out.println("All tables and store procedures are dropped!!!");
		
		// initDB() will call initStatment() twice
		// one for creating table and the other for initiating data
		if(!initStatement(GlobalData.dbSchemaFile, 2))
		{
			closeConnection();
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			return false;
		}
		
		//  Tuning DB2
		if(!setMaxRowsPerPage())
		{
			closeConnection();
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			return false;
		}
		
		if(!initStatement(GlobalData.dbInitFile, 2))
		{
			closeConnection();
			RunExperiment.expError = true;
			RunExperiment.expDone = true;
			return false;
		}	
		closeConnection();
		return true;
	}




	/** execute queries load database from file.
		@param fileName
			String name of file to load

		@param mode
			int of mode to execute in initStatement().
			1 -- reads from resource file.
			2 -- regular file.
		@return boolean
		TRUE indicates success
		FALSE indicates failure
	*/
	public boolean initStatement(String fileName, int mode)
	{
		BufferedReader in = null;
		String s = null;
		String sStatement = new String();
		
		// Mode 1 reads a classpath resource relative to DBHandler. Only modes 1 and 2 open a
		// reader.
		if (mode == 1)
			in = new BufferedReader(new InputStreamReader(
				DBHandler.class.getResourceAsStream(fileName)));
		else if (mode == 2){
			try{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
			} catch (IOException ioe) {
				System.out.println("File not found! -- " + fileName);
                closeReader(in);
				return false;
			}
		}

		// Line buffer
		try {
			s = in.readLine();
		} catch (IOException ioe) {
			GlobalData.showError("Failure reading "+fileName);
			System.out.println("failure in reading"+fileName+" file");
			closeReader(in);
			return false;
		}
		// Non-blank lines are joined with spaces until a line that is exactly "go". It is
		// case-sensitive and untrimmed, so " go" is appended as text. The buffer is then run. E.g.
		// "create table t", "(a int)", "go" runs " create table t (a int)". Text after the last go
		// is never run.
		while (null != s) {
			if (s.trim().length()==0) {
				// ignore white spaces
			} else if (0 != s.compareTo("go")) {
				sStatement = sStatement + " " + s;
			} else {
				if (!executeStmt(sStatement))
				{
					closeReader(in);
					return false;
				}
				sStatement = new String();
			}
			try {
				s = in.readLine();
			} catch (IOException ioe) {
				closeReader(in);
				System.out.println("initStatement() IO Exception\n");
				return false;
			}
		}
		closeReader(in);
		return true;
	}
	
	/** executes the SQL text of every DB2 element in an XML file
		@param uri
			String, location of the XML file.

		@return boolean
		TRUE indicates success
		FALSE indicates failure
	*/
	public boolean SQLFileExecutor(String uri)
	{
	    // Runs each DB2 element's trimmed text in document order and stops at the first failed
	    // statement. I/O and parse errors are logged and return false.
	    try{
	        DOMParser parser=new DOMParser();
	        // do not resolve external entities or DTDs
	        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        
            parser.parse(uri);
            
            Document doc=parser.getDocument();
            
            NodeList node=doc.getElementsByTagName("DB2");
            for(int i=0;i<node.getLength();i++) {
                // The element's first child must be its text node, so each DB2 element must
                // contain text.
                System.out.println(node.item(i).getFirstChild().getNodeValue());
                String sqlStr=node.item(i).getFirstChild().getNodeValue();
                if (executeStmt(sqlStr.trim())==false)
                    return false;
            }
            
	    } catch (IOException ioe) {
	        System.out.println(ioe);
	        return false;
	    } catch (SAXException saxe) {
	        System.out.println(saxe);
	        return false;
	    } 
	    return true;
	}
    
    public static void main(String[] args) throws Exception{
	}
}
