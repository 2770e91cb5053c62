/*
 * Clears and tunes a Sybase user database through the connection inherited from DBHandler. The two
 * drop methods read object names from the sysobjects and sysconstraints catalog tables and pass
 * each name to the inherited dropSP, dropConstraint and dropATable helpers. Errors are printed
 * rather than thrown. setMaxRowsPerPage lists the user tables and feeds each one, through
 * setMaxRowsForTable, to a single prepared sp_chgattribute call. The procedure getDBLock and the
 * table Sync are kept out of these loops.
 */
package tppt.db;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBHandler extension specific to Sybase
 **/
public class SybaseHandler extends DBHandler {

    /**
     * drop ALL stored procedures from user's database, except getDBLock
     */
    public void dropStoreProcedures() {
        // Type 'P' rows in sysobjects are stored procedures; excluding getDBLock by name means
        // that procedure is never dropped here.
        String dropStmt = "select name from sysobjects where type = 'P' and name <> 'getDBLock' ";
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(dropStmt);
        } catch (SQLException sqle) {
            System.out.println("dropStoreProcedures()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropStoreProcedures()" + "Unexpected Exception: " + e.toString() + "\n");
        }

        try {
            // Each returned name is dropped one at a time through the inherited dropSP. An
            // exception ends the loop and leaves the remaining procedures in place.
            while (rs.next()) {
                String spName = rs.getString(1);
                dropSP(spName);
            } // while
        } catch (SQLException sqle) {
            System.out.println("dropStoreProcedures()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropStoreProcedures()" + "Unexpected Exception: " + e.toString() + "\n");
        }
        // Under JDBC rules, closing the statement also closes its result set, so rs needs no
        // separate close.
        DBLocker.closeStmt(stmt);

    }

    /**
     * drop ALL TABLES from user's database
     */
    public void dropTables() {
        String consName, tableName, selStmt, dropStmt;
        Statement stmt1 = null;
        Statement stmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;

        // drop all constraints in all tables
        try {
            stmt1 = connection.createStatement();
        } catch (SQLException sqle) {
            System.out.println("dropTables()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropTables()" + "Unexpected Exception: " + e.toString() + "\n");
        }
        // object_name turns the constraint and table ids stored in sysconstraints into names:
        // column 1 is the constraint, column 2 its table, the order dropConstraint takes them in.
        selStmt = "select object_name(constrid), object_name(tableid) from sysconstraints ";

        try {
            rs1 = stmt1.executeQuery(selStmt);
        } catch (SQLException sqle) {
            System.out.println("dropTables()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropTables()" + "Unexpected Exception: " + e.toString() + "\n");
        }

        try {
            // Every listed constraint is removed before any table is dropped, so the second pass
            // runs with no constraints left in place.
            while (rs1.next()) {
                consName = rs1.getString(1);
                tableName = rs1.getString(2);
                dropConstraint(consName, tableName);
            } // while
        } catch (SQLException sqle) {
            System.out.println("dropTables()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropTables()" + "Unexpected Exception: " + e.toString() + "\n");
        }

        // drop all tables in database
        dropStmt = "select name from sysobjects where type = 'U' and name <> 'Sync'";
        // Type 'U' rows are user tables. Sync is skipped because the Sync class keeps its shared
        // row in that table, so the table outlives a full wipe.
        try {
            stmt2 = connection.createStatement();
            rs2 = stmt2.executeQuery(dropStmt);
        } catch (SQLException sqle) {
            System.out.println("dropTables()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropTables()" + "Unexpected Exception: " + e.toString() + "\n");
        }

        try {
            while (rs2.next()) {
                tableName = rs2.getString(1);
                dropATable(tableName);
            } // while
        } catch (SQLException sqle) {
            System.out.println("dropTables()" + sqle.toString() + " Cancelling...\n");
        } catch (Exception e) {
            System.out.println("dropTables()" + "Unexpected Exception: " + e.toString() + "\n");
        }
        // Both statements are closed only after both passes, because each result set is readable
        // only while its statement stays open.
        DBLocker.closeStmt(stmt1);
        DBLocker.closeStmt(stmt2);

    } // end of drops tables


    /**
     *  Sets max_rows_per_page for parameter passed
     *
     *        Parameters:     CallableStatement sp : stored proc to execute
     *			String table : string indicating table on which
     *				       max_rows_per_page is set
     */
    public boolean setMaxRowsForTable(CallableStatement sp, String table) {
        // The parameters map onto sp_chgattribute's object, option and value arguments: the table
        // name, the literal max_rows_per_page and GlobalData.maxrows. Rebinding them lets one
        // prepared call serve every table.
        try {
            sp.setString(1, table);
            sp.setString(2, "max_rows_per_page");
            sp.setInt(3, GlobalData.maxrows);
        } catch (SQLException sqle) {
            System.out.println("Error setting parameter for sp_chgattribute:" + sqle.getMessage());
            return false;
        }
        // A binding failure and an execution failure both return false; only the printed message
        // tells them apart.
        try {
            sp.execute();
            return true;
        } catch (SQLException sqle) {
            System.out.println("Error executing sp in DBSetup.setMaxRowsForTable():" + sqle.getMessage());
            return false;
        }
    }

    /**   Set up max rows per page for all user tables except Sync
     *
     *
     */
    public boolean setMaxRowsPerPage() {
        Statement stmt = null;
        String sStmt = "Select name FROM sysobjects WHERE type='U' AND name <> 'Sync' ";
        String tableName = "";
        ResultSet rs = null;
        CallableStatement spMaxRows = null;

        try {
            stmt = connection.createStatement();
        } catch (SQLException sqle) {
            System.out.println("Error creating stmt in setMaxRowsPerPage:" + sqle.getMessage());
            return false;
        }
        try {
            rs = stmt.executeQuery(sStmt);
        } catch (SQLException sqle) {
            System.out.println("Error executing stmt in setMaxRowsPerPage:" + sqle.getMessage());
            DBLocker.closeStmt(stmt);
            return false;
        }
        try {
            // The call is prepared once and rebound for each table in the loop below.
            spMaxRows = connection.prepareCall("{call sp_chgattribute(?,?,?)}");
        } catch (SQLException sqle) {
            System.out.println("Error creating spMaxRows in setMaxRowsPerPage:" + sqle.getMessage());
            DBLocker.closeStmt(stmt);
            return false;
        }
        try {
            // The loop stops at the first table that fails, shows a dialog naming it and returns
            // false. Tables already changed keep their new setting.
            while (rs.next()) {
                tableName = rs.getString(1);
                if (!setMaxRowsForTable(spMaxRows, tableName)) {
                    GlobalData.showError("Failed to set max_rows_per_page for table '" + tableName + "'!\n");
                    return false;
                }
            }
            return true;
        } catch (SQLException sqle) {
            System.out.println("Error in setMaxRowsPerPage():" + sqle.getMessage());
            return false;
        } finally {
            // The finally block closes both statements on every exit from this try, including the
            // early return inside the loop. The exits above close stmt themselves because
            // spMaxRows does not exist yet at that point.
            DBLocker.closeStmt(stmt);
            DBLocker.closeStmt(spMaxRows);
        }
    }

} // end of class SybaseHandler

//--------------------------------------------
