/*
 * Acquires a database-wide lock for an experiment by calling a stored procedure, getDBLock, on the
 * connection conn held by DBLocker. If the lock table or the procedure is missing, it creates it
 * (the Sync table, or the procedure script run through a SybaseHandler) and retries the call. A
 * "lock in use" result ends the attempt with false, while other SQL errors also close the
 * connection. main shows the expected order: pick the driver and URL, open the connection, take
 * the lock, run the experiment, then release the lock.
 */
package tppt.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SybaseDBLocker extends DBLocker {
    public   SybaseDBLocker(){}  
    
    /**
     * Vendor error codes used for branching. TABLE_LOCK_INUSE is compared with the procedure's
     * output value, while the others are compared with SQLException error codes.
     */
    final static int LOCK_TABLE_NOT_EXIST = 12100; 
    final static int TABLE_ALREADY_EXIST = 2714;
    final static int TABLE_LOCK_INUSE = 12207;
    final static int LOCK_SP_NOT_EXIST = 2812;
    
    public static boolean getDBLock(){       
        Statement stmtBeginTrans = null;
        boolean LOCKED = false; 
        CallableStatement sp = null;        
        try {
            // Acts as a check that conn can still create statements; on failure the connection is
            // closed. The statement itself is closed at once and never executed.
            stmtBeginTrans = conn.createStatement();        
        }
        catch( SQLException sqle ){
            System.out.println("Failure creating or executing stmtBeginTrans:"+sqle.getMessage());
            closeStmt(stmtBeginTrans);                        
            closeConnection(conn); //close connection
            return false;
        } 
        closeStmt(stmtBeginTrans);
         
        while (true){          	
            try{
            	// Output parameter 1 carries the procedure's integer result; any value other than
            	// TABLE_LOCK_INUSE counts as holding the lock.
            	sp = conn.prepareCall("{call getDBLock(?)}");
            	sp.registerOutParameter(1, java.sql.Types.INTEGER );         	
            	sp.executeUpdate();
            	int returnVal =sp.getInt(1); 
            	
            	System.out.println("return:"+returnVal);
            	// The lock is held elsewhere: the statement is closed, but the connection stays
            	// open.
            	if (returnVal==TABLE_LOCK_INUSE){     
            		closeStmt(sp);
            		return false;
            	}
            	LOCKED = true;            	            	
            }catch(SQLException sqle){              
                // When the lock table is missing, the Sync table is created and the loop retries
                // with a fresh call. If creation fails, control falls through to the generic
                // failure below.
                if (sqle.getErrorCode() == LOCK_TABLE_NOT_EXIST) {  
                	try{
                		sp.cancel();}
                	catch(SQLException e){
                	}
                	closeStmt(sp);
                	if (createSyncTable("Sync", conn))
                		continue;
               }
                
                // When the procedure is missing, it is installed from SyncSPFileName using a
                // handler bound to the same connection, then the call is retried.
                if (sqle.getErrorCode() == LOCK_SP_NOT_EXIST){                	
                	try{
                		sp.cancel();
                	}catch(SQLException e){                		
                	}
                	closeStmt(sp);
                    DBHandler handler = new SybaseHandler();
                    handler.connection = conn;  
                    System.out.println("Create SP....");
                    if (handler.initStatement(GlobalData.SyncSPFileName, 1))
                    	continue;             	
                }
                // Reached for any other error or a failed repair; both the statement and the
                // connection are closed.
                System.out.println("Failure occurs when attempting to lock the table.");
                System.out.println(sqle);
                System.out.println(sqle.getErrorCode());
                closeStmt(sp);
                closeConnection(conn);
                return false;
            }if (LOCKED) break;   
        }       
        closeStmt(sp);  
        return true;                 
    }
    
    /**
     * Builds "CREATE TABLE <name>( sid INT NOT NULL, timestamp DATETIME, value INT, PRIMARY KEY
     * (sid) )". A table that already exists counts as success, so the caller's retry still
     * proceeds.
     */
    public static boolean createSyncTable(String tablename, Connection connection) {
        Statement stmtCreateTable = null;    
        String sCreateTable;
        sCreateTable = new StringBuffer("CREATE TABLE ").append(tablename).append(
                "(").append(" sid INT NOT NULL, ").append(
                " timestamp DATETIME, ").append(" value INT").append(
                ", PRIMARY KEY (sid) )").toString();
     
        try {
        	System.out.println("Create Table "+ tablename);
        	stmtCreateTable = connection.createStatement();
        } catch (SQLException sqle) {
            closeStmt(stmtCreateTable);
            return false;
        }
        try {
            stmtCreateTable.execute( sCreateTable );
        } catch (SQLException sqle) {
            closeStmt(stmtCreateTable);
            if (sqle.getErrorCode() == TABLE_ALREADY_EXIST){
              return true;
            }           
        	return false;
        }      
        closeStmt(stmtCreateTable);
        return true;
    }
    
    /**
     * Selects the driver and single-user URL for chosenDBMS; if several settings share the name,
     * the last one wins. It then takes the lock, holds it for 30 seconds, releases it, and waits
     * another 20 seconds.
     */
    public static void main(String[] args){
    	// the driver and single-user URL of the chosen DBMS, as ExpFrame.storeInput sets them
    	GlobalData.serverFileParser();
    	for (int i = 0; i < GlobalData.dbSettingArray.size(); i++) {
    		DBSetting setting = (DBSetting)GlobalData.dbSettingArray.get(i);
    		if (setting.getDBName().equalsIgnoreCase(GlobalData.chosenDBMS)) {
    			GlobalData.dbDriver = setting.getJDBCDriver();
    			GlobalData.dbURL = setting.getSingleJDBCURL();
    		}
    	}
    	if (DBLocker.createConnection())
    	{
    		if (getDBLock()){     			
    			System.out.println("Get the lock for table!");
    			System.out.println("Run the experiment....");
    			try
    			{
    				Thread.sleep(30000);
    			}catch(Exception e){}
    			DBLocker.releaseDBLock();
    			System.out.println("Release DB Lock..");    			
    			try
    			{
    				Thread.sleep(20000);  
    			}catch(Exception e){}
    		}else System.out.println("I cannot get the lock!");
    				
    	}    	 
    }
}
