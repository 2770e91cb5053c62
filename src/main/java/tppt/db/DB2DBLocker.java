/*
 * Takes a database-wide lock on DB2 by calling a getDBLock stored procedure over the static conn
 * that DBLocker.createConnection opens. getDBLock keeps retrying while it can repair the setup. A
 * missing lock table is created through createSyncTable. A missing procedure is installed by
 * handing conn to a DB2Handler that runs Sync_SP.proc. main shows the order the code needs:
 * createConnection, then getDBLock, then the work, then releaseDBLock, which closes the
 * connection.
 */
package tppt.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DB2DBLocker extends DBLocker {
    /**
     * These codes are compared with the procedure's output value or with
     * SQLException.getErrorCode. They hide DBLocker's fields of the same names, and
     * DBHandler.dropATable reads TABLE_LOCK_INUSE from here.
     */
    final static int LOCK_TABLE_NOT_EXIST=-204;
    final static int TABLE_ALREADY_EXIST=-601;
    final static int TABLE_LOCK_INUSE=-911;
    final static int LOCK_SP_NOT_EXIST=-1109;
    /**
     * Schema qualifier of the procedure call, which makes the call text {call
     * DemoUser.getDBLock(?)}.
     */
    static String userid="DemoUser";
    
    public DB2DBLocker()
    {
    }
    
    public static boolean getDBLock()
    {
        boolean LOCKED=false;
        CallableStatement sp = null;
        
        Statement stmtBeginTrans = null;
        try{
            // The statement is closed right after it is created. A failure here closes conn and
            // reports that no lock was taken.
            stmtBeginTrans = conn.createStatement();
        } catch (SQLException sqle) {
            System.out.println("Failure creating or executing stmtBeginTrans:"+sqle.getMessage());
            closeStmt(stmtBeginTrans);
            closeConnection(conn);
            return false;
        }
        closeStmt(stmtBeginTrans);
            
        do{
            try {
                System.out.println("Lock the table....");
                sp = conn.prepareCall("{call "+userid+".getDBLock(?)}");
                sp.registerOutParameter(1, Types.INTEGER );
                // calls the stored procedure getDBLock
                sp.executeUpdate();

                // The out parameter carries the status. The lock-table-missing code leads to table
                // creation and a retry, the in-use code gives up, and any other value counts as
                // holding the lock.
                int returnVal=sp.getInt(1);
                System.out.println("return:"+returnVal);
                if (returnVal==LOCK_TABLE_NOT_EXIST) {
                    closeStmt(sp);
                    // On success the loop runs the call again. createSyncTable also reports
                    // success when the table already exists.
                    if ( createSyncTable("Sync", conn))
                        continue;
                    // no lock table, so no lock
                    closeConnection(conn);
                    return false;
                }
                if (returnVal==TABLE_LOCK_INUSE) {
                    closeStmt(sp);
                    return false;
                }
                
                LOCKED=true;
                
            } catch ( SQLException sqle ) {
                System.out.println(sqle.getErrorCode());
                System.out.println(sqle);
                // A missing procedure is installed from Sync_SP.proc by a DB2Handler that shares
                // conn, and then the call is retried. If installation fails, control falls through
                // to the general failure path.
                if (sqle.getErrorCode()==LOCK_SP_NOT_EXIST) {
                    try {sp.cancel();} catch(SQLException e){}
                    closeStmt(sp);
                    DBHandler tester=new DB2Handler();
                    tester.connection=conn;
                    System.out.println("Create SP....");
                    if ( tester.SQLFileExecutor("Sync_SP.proc") )
                        continue;
                }
                System.out.println("Failure occurs when attempting to lock the table.");
                System.out.println(sqle);
                System.out.println(sqle.getErrorCode());
                closeStmt(sp);
                closeConnection(conn);
                return false;
            }
        } while(!LOCKED);
    
        closeStmt(sp);
        return true;
    }
    
    /**
     * Creates a table with an sid key, a date and an int value. Returns true when the table is
     * created or already exists (TABLE_ALREADY_EXIST), and false on any other error. Closes its
     * statement on every path and never closes conn.
     */
    public static boolean createSyncTable(String tablename, Connection conn) 
    {
        /* Create table statement */
        Statement stmtCreateTable = null;
        String sCreateTable="CREATE TABLE "+tablename+"("+
        " sid INT NOT NULL, "+
        " timestamp DATE, "+
        " value INT, PRIMARY KEY (sid) )";
        
        try {
            System.out.println("Create Table "+tablename);
            stmtCreateTable = conn.createStatement();
        } catch (SQLException sqle) {
            closeStmt(stmtCreateTable);
            return false;
        }
        try {
            stmtCreateTable.execute(sCreateTable);
        } catch (SQLException sqle) {
            closeStmt(stmtCreateTable);
            if (sqle.getErrorCode() == TABLE_ALREADY_EXIST)
                return true;
            return false;
        }
        closeStmt(stmtCreateTable);
        return true;
    }
 
    static public void main(String args[]) 
    {
        DB2DBLocker tester=new DB2DBLocker();
        if ( tester.createConnection() ) {
            if (tester.getDBLock()) {
                System.out.println("Get the lock for table!");
                
                System.out.println("Run the experiment....");
                // Holds the lock for 30 seconds before releasing it, then waits 20 seconds more
                // before exiting.
                try {Thread.currentThread().sleep(30*1000);}catch(Exception e){}
                
                tester.releaseDBLock();
                System.out.println("Release DB Lock..");
                
                try {Thread.currentThread().sleep(20*1000);}catch(Exception e){}
            }
            else {
                System.out.println("I cannot get the lock!");
            }
        }
        System.exit(0);
    }
}
