/*
 * Supplies the shared pieces of the table lock: one static connection, opened by createConnection
 * from GlobalData settings and closed by releaseDBLock. The close helpers report failure by
 * returning false instead of throwing. The base getDBLock only prints and reports success without
 * touching the database. DB2DBLocker hides it with a version that uses conn.
 */
package tppt.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** DB2 has problem of lock, this class is for locking the table when an experiment
begins the transaction.
 *
 */
public abstract class DBLocker {
    /**
     * Default codes. DB2DBLocker declares fields with these names and other values, and inside it
     * those fields hide these.
     */
    final static int LOCK_TABLE_NOT_EXIST=12100;
    final static int TABLE_ALREADY_EXIST=2714;
    final static int TABLE_LOCK_INUSE=12207;
    final static int LOCK_SP_NOT_EXIST=2812;
    /**
     * Shared by every locker, since the methods are static. createConnection replaces it and
     * releaseDBLock closes it.
     */
    protected static Connection conn=null;
    
    public DBLocker()
    {
    }
    
    public static boolean getDBLock()
    {
        System.out.println("yoyo");
        return true;
    }
    
    public static void releaseDBLock()
    { 
        // the default lock opens no connection, and a failed createConnection leaves none
        if (conn != null)
            closeConnection(conn);
    }
 
    /**
     * An already closed connection counts as success. conn must not be null, because isClosed is
     * called on it.
     */
    public static boolean closeConnection(Connection conn) 
    {
        try {
            if (conn.isClosed())
                return true;
            conn.close();
            return true;
        } catch (SQLException sqle) {
            System.out.println("Failure closing connection:"+sqle.getMessage());
            return false;
        }
    }
    
    public static boolean closeStmt(Statement stmt) 
    {
        if (stmt==null)
            return true;
        try {
            stmt.close();
            return true;
        } catch (SQLException sqle) {
            System.out.println("Failure closing stmt:"+sqle.getMessage());
            return false;
        }
    }
    
    
    
    /**
     * Loads the driver class named in GlobalData, then connects with user and password properties
     * only. Unlike DBHandler.dbConnection, it sets no proxy and no experiment flags. Failures go
     * to GlobalData.showError and return false, leaving conn unchanged.
     */
    public static boolean createConnection() 
    {
    
        Properties prop = new Properties();
        Statement stmt = null;
        String user, passwd, url, appdriver;
        
        // Get user name, passward and url
        user= GlobalData.accntName;
        passwd = GlobalData.accntPasswd;    
        url = GlobalData.dbURL;
        appdriver=GlobalData.dbDriver;
        
        prop.put("user", user);
        prop.put("password", passwd);

        try {   
             Class.forName(appdriver);
        } catch ( Exception e ) { 
            GlobalData.showError("Failure Loading Driver");
            return false;
        }
        try{
            conn = DriverManager.getConnection(url, prop);
            return true;
        }
        catch ( SQLException sqle) {
            GlobalData.showError("Failure to connect to database: \n"+ sqle.getMessage());
            return false;
        }
    }
    
    
    static public void main(String args[]) 
    {

    }
}
