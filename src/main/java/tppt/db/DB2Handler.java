/*
 * Provides the DB2 versions of DBHandler's database-specific hooks, which DBHandler.initDB calls
 * before loading the schema again. Both row-setting hooks succeed without doing anything. Two
 * cleanup passes query the DB2 catalog and feed each name to the inherited dropConstraint,
 * dropATable and dropSP. They spare the Sync table and the GETDBLOCK procedure that DB2DBLocker
 * relies on. Both passes log every error and carry on, so they return normally even when the
 * catalog cannot be read.
 */
package tppt.db;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import test.DB2Test;

/** Provide general capablities for DB2 specific tests
 * 
 */
public class DB2Handler extends DBHandler{

    
    public DB2Handler()
    {
	}
	
	/** DB2 

		@return boolean
		TRUE indicates success
		FALSE indicates failure
	*/
	public boolean setMaxRowsPerPage()
	{
	    // initDB aborts when this returns false, so reporting success lets initialization go on to
	    // the data file.
	    return true;
	}
	
	
	/** DB2 only
		@method setMaxRowsForTable
		nothing to set for DB2

		@param stmt
			CallableStatement
		@param tableViewName 
			String table or view name

		@return boolean
		TRUE indicates success
		FALSE indicates failure
	*/
	public boolean setMaxRowsForTable(CallableStatement stmt, String tableViewName)
	{
	    return true;
	}
	


    /**
     * Drops constraints before tables, so no constraint still ties tables together when dropATable
     * runs. Each catalog step is tried even if an earlier one failed. A null statement or result
     * set then throws, and the Exception branch logs it. A failed single drop only returns false
     * from the helper, and the loop goes on.
     */
    public void dropTables() {
        System.out.println("it's me");
        Statement stmt1=null, stmt2=null;
        ResultSet rs1=null, rs2=null;
        try {
             stmt1 = connection.createStatement();
        } catch (SQLException sqle) {
             System.out.println("dropTables()"+sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropTables()"+"Unexpected Exception: "+e.toString()+"\n");
        }
        
        // Constraints on the Sync table, in any letter case, and on ROUTINE_DEBUG are kept.
        String selStmt="select constname, tabname from Syscat.constdep where UPPER(tabname) <> 'SYNC' " +
        "and tabname <> 'ROUTINE_DEBUG'";
        try { 
            rs1=stmt1.executeQuery(selStmt);
        } catch (SQLException sqle) {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropTables()"+"Unexpected Exception: "+e.toString()+"\n");
        }
        try{
            while (rs1.next()) {
                String consName=rs1.getString(1);
                String tableName=rs1.getString(2);
                dropConstraint(consName, tableName);
            }
        } catch (SQLException sqle) {
             System.out.println("dropTables()"+sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropTables()"+"Unexpected Exception: "+e.toString()+"\n");
        }
        
        // Only tables in schema DEMOUSER are dropped, matching the DemoUser qualifier that
        // DB2DBLocker uses. The Sync lock table stays.
        String dropStmt="select tabname from syscat.tables where UPPER(tabname) <>'SYNC' and TABSCHEMA='DEMOUSER'";
        try {
            stmt2 = connection.createStatement();
            rs2=stmt2.executeQuery(dropStmt);
        } catch (SQLException sqle) {
             System.out.println("dropTables()"+sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropTables()"+"Unexpected Exception: "+e.toString()+"\n");
        }
        try{
            while (rs2.next()) {
                String tableName=rs2.getString(1);
                dropATable(tableName);
            }
        } catch (SQLException sqle) {
            System.out.println("dropTables()"+sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropTables()"+"Unexpected Exception: "+e.toString()+"\n");
        }
        DBLocker.closeStmt(stmt1);
        DBLocker.closeStmt(stmt2);
 
    }
    
    public void dropStoreProcedures() {
        System.out.println("it's me");
  
        // GETDBLOCK is kept so DB2DBLocker can still take the lock without reinstalling it from
        // Sync_SP.proc.
        String dropStmt="select procname from syscat.procedures where UPPER(procname) <> 'GETDBLOCK' ";
        Statement stmt=null;
        ResultSet rs=null;
        try {
            stmt = connection.createStatement();
            rs=stmt.executeQuery(dropStmt);
        } catch (SQLException sqle) {
            System.out.println("dropStoreProcedures()"+
            sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropStoreProcedures()"+
                "Unexpected Exception: "+e.toString()+
                "\n");
        }
        try{
            while (rs.next()) {
                String spName=rs.getString(1);
                dropSP(spName);
            }
        } catch (SQLException sqle) {
            System.out.println("dropStoreProcedures()"+
            sqle.toString()+" Cancelling..."+"\n");
        } catch (Exception e) {
            System.out.println("dropStoreProcedures()"+
                "Unexpected Exception: "+e.toString()+
                "\n");
        }
        DBLocker.closeStmt(stmt);
 
    }
    
      /**
       * Takes its connection from DB2Test.DBOpen instead of dbConnection. Then it runs the table
       * pass before the procedure pass.
       */
      public static void main(String[] s) throws Exception{
        DBHandler tester=new DB2Handler();
        DB2Test test1=new DB2Test();
        tester.connection=test1.DBOpen();
        tester.dropTables();
        tester.dropStoreProcedures();
        
    }
    
}
