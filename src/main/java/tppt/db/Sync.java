/*
 * Coordinates DT sessions through a single row (sid 1) in a Sync table, whose value and timestamp
 * are read directly and changed mostly through stored procedures. Each entry point
 * (requestPermission, oneStageDone and informDone) opens its own connection with dbConnection,
 * disables auto-commit and begins a transaction. It then calls getValue and the insert or
 * procedure helpers, commits and closes the connection. Those helpers assume the connection is
 * already open. The static timeUpdated string carries each procedure's output into the next call
 * and also serves as the success test. In multi-user mode all three entry points report success
 * without touching the table.
 */
package tppt.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.swing.JOptionPane;

import tppt.gui.DTFrame;

public class Sync {

    /**
     * Set by each successful dbConnection call and shared by every helper. It is closed at the end
     * of each entry point, so helpers only work between those two calls.
     */
    Connection connection;
    /**
     * Last value read from row 1 by getValue. It is reset to -1 before every read, so -1 means no
     * row or a failed read.
     */
    int value;
    /**
     * Static, so one value is shared by all Sync instances. It holds the string output of the last
     * login or update procedure and is sent back as input to the next update or logoff call. The
     * literal notsuccessful marks failure and is also the starting value.
     */
    static String timeUpdated = "notsuccessful";

    // Constants
    public final static short PERM_DENIED = 0;
    /**
     * Codes 0 to 7 share one number space. The permission codes and SERVER_DOWN are public for
     * callers of requestPermission; the table, tuple and error codes are instance constants used
     * by the methods below.
     */
    public final static short PERM_GRANTED = 1;
    final short TABLE_EXIST = 2;
    final short TABLE_NOT_EXIST = 3;
    final short TUPLE_EXIST = 4;
    final short TUPLE_NOT_EXIST = 5;
    public final static short SERVER_DOWN = 6;
    final short EXCEPTION_ERROR = 7;

    //----------------------------------------------
    public short requestPermission() {
        short permGranted = PERM_DENIED;
        short tablestatus;
        Statement stmtBeginTrans = null;

        if (!dbConnection()) {
            return SERVER_DOWN;
        }

        // Multi-user mode is checked only after the database was reached, so an unreachable server
        // still yields SERVER_DOWN here.
        if (GlobalData.isMultiUserMode) {
            closeConnection();
            return PERM_GRANTED; // no synchronization in multi-user mode
        }

        // avoid interference with other DTs
        try {
            // With auto-commit off, the begin transaction below and every helper call up to the
            // commit run as one unit on this connection.
            connection.setAutoCommit(false);
        } catch (SQLException sqle) {
            System.out.println("Failure disabling auto commit:" + sqle.getMessage());
            closeConnection();
            return EXCEPTION_ERROR;
        }

        try {
            stmtBeginTrans = connection.createStatement();
            stmtBeginTrans.execute("begin transaction");
        } catch (SQLException sqle) {
            System.out.println("Failure creating or executing stmtBeginTrans:" + sqle.getMessage());
            closeStmt(stmtBeginTrans);
            closeConnection();
            return EXCEPTION_ERROR;
        }

//============== start of synchronized block ===================

        tablestatus = createSyncTable();
        // TABLE_NOT_EXIST means the CREATE just succeeded and the table is new. This call
        // therefore seeds row 1 with value 0 and installs the Sync stored procedures from
        // GlobalData.SyncSPFileName on the same connection.
        if (tablestatus == TABLE_NOT_EXIST) {

            if (!insertValueTimeStamp(0)) {
                closeConnection();
                return EXCEPTION_ERROR;
            }
            DBSetup newDBsetup = new DBSetup();
            newDBsetup.connection = this.connection;
            if (!newDBsetup.initStatement(GlobalData.SyncSPFileName, 1)) {
                // If the procedures cannot be installed, the new Sync table is dropped so that a
                // later call again finds no table and repeats this setup.
                if (!newDBsetup.dropATable("Sync")) {
                    showError("Sync.java : Exception occurred when dropping Sync table. Please do so manually to correct this problem.");
                }
                System.out.println("Sync.java: Error in creating stored procedures for Sync");
                closeConnection();
                return EXCEPTION_ERROR;
            }

            System.out.println("Sync stored procedures successfully installed.");
            // Setup is done, so control falls into the normal path below and logs in against the
            // row just inserted.
            tablestatus = TABLE_EXIST;
        }

        if (tablestatus == TABLE_EXIST) {

            // TUPLE_EXIST goes straight on, and TUPLE_NOT_EXIST first recreates row 1 with value
            // 0. Any other status keeps its error code and skips the login call.
            short tupleStatus = getValue();
            switch (tupleStatus) {
                case TUPLE_EXIST:
                    break;
                case TUPLE_NOT_EXIST:
                    if (!insertValueTimeStamp(0)) {
                        closeConnection();
                        return EXCEPTION_ERROR;
                    }
                    break;
                case SERVER_DOWN:
                    permGranted = SERVER_DOWN;
                    break;
                default:
                    permGranted = EXCEPTION_ERROR;
                    break;
            }

            // only try to log in when the Sync row is available
            if (tupleStatus == TUPLE_EXIST || tupleStatus == TUPLE_NOT_EXIST) {
                // Permission depends only on the login procedure's output string. Example on a
                // fresh database: the table is created, row (1, now, 0) is inserted and the
                // procedures are installed. getValue then returns TUPLE_EXIST with value 0, and
                // any login output other than notsuccessful gives PERM_GRANTED.
                if (updateValueTimeStampLogin() == true) {
                    permGranted = PERM_GRANTED;
                } else {
                    permGranted = PERM_DENIED;
                }
            }
        } else {
            /* table still not exist */
            if (tablestatus == SERVER_DOWN) {
                permGranted = SERVER_DOWN;
            } else {
                permGranted = EXCEPTION_ERROR;
            }
        }

//============= end of synchronized block =====================

        try {
            // The commit runs whatever permGranted holds; a failed commit turns the result into
            // EXCEPTION_ERROR.
            connection.commit();
        } catch (SQLException sqle) {
            System.out.println("Failure commiting transaction:" + sqle.getMessage());
            permGranted = EXCEPTION_ERROR;
        }

        closeConnection();

        return permGranted;
    }

    //----------------------
    /**
     *    called by a DT when it completes his/her stage at the current time
     */
    //----------------------
    public boolean oneStageDone() {
        short tupleStatus;
        boolean updatedone = false;

        Statement stmtBeginTrans = null;

        if (!dbConnection()) {
            return false;
        }

        if (GlobalData.isMultiUserMode) {
            closeConnection();
            return true; // no synchronization in multi-user mode
        }

        try {
            connection.setAutoCommit(false);
        } catch (SQLException sqle) {
            System.out.println("Failure disabling auto commit in Sync.oneStageDone():" + sqle.getMessage());
            closeConnection();
            return false;
        }

        try {
            stmtBeginTrans = connection.createStatement();
            stmtBeginTrans.execute("begin transaction");
        } catch (SQLException sqle) {
            System.out.println("Failure creating or executing stmtBeginTrans in Sync.informDone():" + sqle.getMessage());
            closeStmt(stmtBeginTrans);
            closeConnection();
            return false;
        }

        tupleStatus = getValue();
        switch (tupleStatus) {
            case TUPLE_EXIST:

                // The new value is always 1, and the value just read is passed as the old value,
                // tying the update to what this transaction saw. Value 1 calls updateTimeStamp(1,
                // 1) and value 0 calls updateTimeStamp(1, 0). Any other stored value, such as 2,
                // shows an error and returns false without committing.
                if (value == 1) {
                    updatedone = updateTimeStamp(1, 1);
                } else if (value == 0) {
                    updatedone = updateTimeStamp(1, 0);
                } else {
                    closeConnection();
                    showError("System error, please restart TPPT.");
                    return false;
                }
                break;

            case TUPLE_NOT_EXIST:

                // A missing row is recreated with value 0, but the stage is still reported as not
                // done.
                insertValueTimeStamp(0);
                updatedone = false;

                break;

            case SERVER_DOWN:
                updatedone = false;

                break;

            default:
                // Any other status, including EXCEPTION_ERROR, also tries to insert row 1. If the
                // row exists, that insert fails, and false is returned either way.
                insertValueTimeStamp(0);
                updatedone = false;

        }

        try {
            connection.commit();
        } catch (SQLException sqle) {
            System.out.println("Failure commiting transaction in Sync.oneStageDone():" + sqle.getMessage());
            updatedone = false;
        }

        closeConnection();

        return updatedone;
    }

    //----------------------------------------------

    /**
     *    called by a DT when it finishes his/her job
     */
    public boolean informDone() {
        short tupleStatus;
        boolean updatedone = false;

        Statement stmtBeginTrans = null;

        // Unlike the other entry points, the mode is checked before connecting. In multi-user mode
        // no connection is opened, and a down server still reports success.
        if (GlobalData.isMultiUserMode) {
            return true; // no synchronization in multi-user mode
        }
        if (!dbConnection()) {
            return false;
        }

        try {
            connection.setAutoCommit(false);
        } catch (SQLException sqle) {
            System.out.println("Failure disabling auto commit in Sync.informDone():" + sqle.getMessage());
            closeConnection();
            return false;
        }

        try {
            stmtBeginTrans = connection.createStatement();
            stmtBeginTrans.execute("begin transaction");
        } catch (SQLException sqle) {
            System.out.println("Failure creating or executing stmtBeginTrans in Sync.informDone():" + sqle.getMessage());
            closeStmt(stmtBeginTrans);
            closeConnection();
            return false;
        }

        tupleStatus = getValue();
        switch (tupleStatus) {
            case TUPLE_EXIST:

                // With the row present, the logoff procedure is called with the timeUpdated saved
                // by the last login or update.
                if (value == 1) {
                    updatedone = updateValueTimeStamp(0);
                } else {
                    updatedone = updateValueTimeStamp(0);
                }
                break;

            case TUPLE_NOT_EXIST:

                // Without a row there is nothing to log off from, so row 1 is recreated with value
                // 0 and the result of that insert is returned.
                updatedone = insertValueTimeStamp(0);

                break;

            case SERVER_DOWN:
                updatedone = false;

                break;

            default:

                // After a read error the logoff procedure is still attempted.
                updatedone = updateValueTimeStamp(0);

        }

        try {
            connection.commit();
        } catch (SQLException sqle) {
            System.out.println("Failure commiting transaction in Sync.informDone():" + sqle.getMessage());
            updatedone = false;
        }

        closeConnection();

        return updatedone;
    }

//=========================Database operations===========================

    public short createSyncTable() {

        Statement stmtCreateTable = null;

        String sCreateTable = "CREATE TABLE Sync "
                + "( sid INT NOT NULL, "
                + " timestamp DATETIME, "
                + " value INT,"
                + " PRIMARY KEY (sid) "
                + ")";

        try {
            stmtCreateTable = connection.createStatement();
        } catch (SQLException sqle) {
            closeStmt(stmtCreateTable);
            return EXCEPTION_ERROR;
        }

        try {
            // CREATE TABLE doubles as the existence test. Success means the table was absent
            // (TABLE_NOT_EXIST), and the error code SybaseDBLocker.TABLE_ALREADY_EXIST means it
            // was already there (TABLE_EXIST). Any other failure gives EXCEPTION_ERROR.
            stmtCreateTable.execute(sCreateTable);
        } catch (SQLException sqle) {
            System.out.println("Exeption found in executing stmtCreateTable in Sync.createSyncTable(): "
                    + "[JY2000: 2714 table exist is fine] " + sqle.getMessage());
            closeStmt(stmtCreateTable);
            if (sqle.getErrorCode() == SybaseDBLocker.TABLE_ALREADY_EXIST) {
                return TABLE_EXIST;
            } else {
                return EXCEPTION_ERROR;
            }
        }

        closeStmt(stmtCreateTable);
        return TABLE_NOT_EXIST;
    }

    //-------------------------------------------

    /**
     * query the Sync table to get
     * the value
     */
    public short getValue() {
        Statement stmtGetValue = null;
        String sGetValue = "SELECT value FROM Sync WHERE sid=1";
        ResultSet rs = null;

        // Reset first, so a failed or empty read never leaves an earlier value for oneStageDone to
        // act on.
        value = -1;
        try {
            stmtGetValue = connection.createStatement();
        } catch (SQLException sqle) {
            System.out.println("Failure creating stmtGetValue in Sync.getValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtGetValue);
            return EXCEPTION_ERROR;
        }

        try {
            rs = stmtGetValue.executeQuery(sGetValue);
        } catch (SQLException sqle) {
            System.out.println("Failure executing stmtGetValue in Sync.getValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtGetValue);
            return EXCEPTION_ERROR;
        }

        try {
            // Only row sid 1 is read. No row gives TUPLE_NOT_EXIST; otherwise value takes its
            // value column and TUPLE_EXIST is returned.
            if (!rs.next()) {
                closeStmt(stmtGetValue);
                return TUPLE_NOT_EXIST;
            } // no one has done so
            value = rs.getInt(1);
        } catch (SQLException sqle) {
            System.out.println("Failure getting result set in Sync.getValue():" + sqle.getMessage());
            closeStmt(stmtGetValue);
            return EXCEPTION_ERROR;
        }
        closeStmt(stmtGetValue);
        return TUPLE_EXIST; // success
    }

    //-------------------------------------------

    public boolean updateValueTimeStampLogin() {
        CallableStatement stmtUpdate;

        // sp_UpdateSyncTableLogin takes one integer input, bound below to the fixed 180, and
        // returns a VARCHAR output that becomes the new timeUpdated.
        String updateCall = "{call sp_UpdateSyncTableLogin(?,?)}";

        //get the store procedure
        try {
            stmtUpdate = connection.prepareCall(updateCall);
        } catch (SQLException sqle) {
            System.out.println("Failure in preparing stmtUpdate in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            return false;
        }

        //input parameters: new value
        try {
            stmtUpdate.setInt(1, 180);

        } catch (SQLException sqle) {
            System.out.println("Failure in setting input parameter in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        //output parameters
        try {
            stmtUpdate.registerOutParameter(2, Types.VARCHAR);
        } catch (SQLException sqle) {
            System.out.println("Failure in setting output parameter in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        try {
            stmtUpdate.execute();
        } catch (SQLException sqle) {
            System.out.println("Fail to executing stmtUpdate in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        try {
            // The returned string replaces the static timeUpdated before the check.
            // updateTimeStamp and the logoff procedure later receive this value.
            timeUpdated = stmtUpdate.getString(2);
        } catch (SQLException sqle) {
            System.out.println("Fail to get output from stmtUpdate in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        closeStmt(stmtUpdate);
        if (timeUpdated.compareTo("notsuccessful") != 0) {
            return true;
        }

        return false;

    }

    //-------------------------------------------

    /**
     *    update the Sync table to toggle the the
     *    value if the value taken is still in effect
     */
    public boolean updateTimeStamp(int newvalue, int oldvalue) {

        CallableStatement stmtUpdate = null;
        // Parameters: 1 is the new value, 2 the old value expected in the row, 3 the timeUpdated
        // from the previous login or update, and 4 a VARCHAR output that replaces timeUpdated.
        String sUpdate = "{call sp_UpdateSyncTable(?,?,?,?)}";

        System.out.println("Sync.UpdateTimeStamp():" + sUpdate);

        //get the store procedure
        try {
            stmtUpdate = connection.prepareCall(sUpdate);
        } catch (SQLException sqle) {
            System.out.println("Failure in preparing stmtUpdate in Sync.UpdateTimeStamp():" + sqle.getMessage());
            return false;
        }

        //the new value that the caller wants to update with
        try {
            stmtUpdate.setInt(1, newvalue);
        } catch (SQLException sqle) {
            System.out.println("Failure in setting first input parameter in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        //the old value he/she wants to check if this is in effect
        try {
            stmtUpdate.setInt(2, oldvalue);
        } catch (SQLException sqle) {
            System.out.println("Failure in setting second input parameter in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        //the time value returned by the previous update
        try {
            stmtUpdate.setString(3, timeUpdated);
        } catch (SQLException sqle) {
            System.out.println("Failure in setting input parameter in Sync.updateValueTimeStampLogin():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        //output parameters
        try {
            stmtUpdate.registerOutParameter(4, Types.VARCHAR);
        } catch (SQLException sqle) {
            System.out.println("Failure in setting output parameter in Sync.updateValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        try {
            stmtUpdate.execute();
        } catch (SQLException sqle) {
            System.out.println("Fail to execute stmtUpdate in Sync.updateValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        try {
            timeUpdated = stmtUpdate.getString(4);
        } catch (SQLException sqle) {
            System.out.println("Fail to get output from stmtUpdate in Sync.updateValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        closeStmt(stmtUpdate);

        // Success is judged only from the output string: anything other than notsuccessful counts,
        // and that fresh string is what the next call in the chain sends.
        if (timeUpdated.compareTo("notsuccessful") != 0) {
            return true;
        }
        return false;
    }

    //-------------------------------------------

    /**
     *    update the Sync table
     */
    public boolean updateValueTimeStamp(int updatevalue) {

        CallableStatement stmtUpdate = null;
        // sp_UpdateSyncTableLogoff takes the saved timeUpdated as its only input.
        String sUpdate = "{call sp_UpdateSyncTableLogoff(?)}";
        System.out.println("Sync.UpdateTimeStamp():" + sUpdate);

        boolean nSucc = false;

        //get the store procedure
        try {
            stmtUpdate = connection.prepareCall(sUpdate);
        } catch (SQLException sqle) {
            System.out.println("Failure in preparing stmtUpdate in Sync.UpdateTimeStamp():" + sqle.getMessage());
            return false;
        }

        //input parameters
        try {
            stmtUpdate.setString(1, timeUpdated);

        } catch (SQLException sqle) {
            System.out.println("Failure in setting input parameter in Sync.updateValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        try {
            // execute() returns true only when the procedure's first result is a result set. An
            // update count or no result therefore makes this method return false.
            nSucc = stmtUpdate.execute();
        } catch (SQLException sqle) {
            System.out.println("Fail to execute stmtUpdate in Sync.updateValueTimeStampLogoff():" + sqle.getMessage());
            closeStmt(stmtUpdate);
            return false;
        }

        closeStmt(stmtUpdate);

        if (nSucc) {
            return true;
        }
        return false;
    }

    //-------------------------------------------

    /**   insert new record into Sync table
     */
    public boolean insertValueTimeStamp(int insertvalue) {

        Statement stmtInsert = null;

        // Row 1 is written with the server's current time from getdate() and the given value.
        // Because sid is the primary key, the insert fails when row 1 already exists, and false is
        // returned.
        String sInsert = "INSERT INTO Sync VALUES (1, getdate(), " + insertvalue + ")";

        // create statement to send SQL commands to
        try {
            stmtInsert = connection.createStatement();
        } catch (SQLException sqle) {
            System.out.println("Failure creating stmtInsert in Sync.insertValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtInsert);
            return false;
        }

        try {
            stmtInsert.executeUpdate(sInsert);
        } catch (SQLException sqle) {
            System.out.println("Failure executing stmtInsert in Sync.insertValueTimeStamp():" + sqle.getMessage());
            closeStmt(stmtInsert);
            return false;
        }

        closeStmt(stmtInsert);
        return true;
    }

//--------------------error linked to client GUI ------------------------

    // show error dialog box
    void showError(String errorMsg) {
        // showMessageDialog blocks until the user dismisses it, so error paths such as a failed
        // connection in dbConnection pause the caller.
        JOptionPane.showMessageDialog(DTFrame.dtPane, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
    } // showError()

    //--------------------info linked to client GUI -------------------------

    // show information dialog box if info needs to be updated/displayed to user
    void showInfo(String infoMsg) {
        // Same modal dialog as showError, with the information icon.
        JOptionPane.showMessageDialog(DTFrame.dtPane, infoMsg,
                "Info", JOptionPane.INFORMATION_MESSAGE);
    } // showInfo()

// ---------------------------------------------------------------
// ------------------- Database -------------------
// ---------------------------------------------------------------

// set connection to database with the account settings in GlobalData

    boolean dbConnection() {
        String user, passwd, url;

        Properties prop = new Properties();
        Statement stmt = null;

        user = GlobalData.accntName;
        passwd = GlobalData.accntPasswd;
        url = GlobalData.dbURL;

        // Credentials go through Properties under the standard JDBC user and password keys.
        prop.put("user", user);
        prop.put("password", passwd);

        // -------- load driver
        try {
            // The driver class named in GlobalData.dbDriver is loaded by name before connecting. A
            // failure in either step shows a dialog and returns false, and the connection field is
            // replaced only on success.
            Class.forName(GlobalData.dbDriver);
        } catch (Exception e) {
            showError("Failure Loading Driver");
            return false;
        }

        // -------- establish connection with database
        try {
            connection = DriverManager.getConnection(url, prop);
        } catch (SQLException sqle) {
            showError("Failure to connect to database: \n" + sqle.getMessage());
            return false;
        }
        return true;
    }

    //============================================================
    public boolean closeStmt(Statement stmt) {

        // A null statement counts as closed, so callers may pass one that was never created.
        if (stmt == null) {
            return true;
        }
        try {
            stmt.close();
        } catch (SQLException sqle) {
            System.out.println("Failure closing stmt:" + sqle.getMessage());
            return false;
        }
        return true;
    }

    //============================================================
    public boolean closeConnection() {
        try {
            // An already closed connection is reported as success, so a second call after closing
            // returns true.
            if (connection.isClosed()) {
                return true;
            }
            connection.close();
        } catch (SQLException sqle) {
            System.out.println("Failure closing connection:" + sqle.getMessage());
            return false;
        }
        return true;
    }

}
