/*
 * Stand-in for the stored procedures of a Sybase server (see SybDriver). It can't run
 * Transact-SQL: a "{call NAME(?,...)}" runs this class's own Java code for the
 * procedures that the program calls, in the caller's connection and transaction.
 * NAME is looked up in the current database, and a name beginning with sp_ also among
 * the server's own system procedures.
 */
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInProcedures implements InvocationHandler {

    static final int LOCK_TABLE_NOT_EXIST = 12100;
    static final int TABLE_LOCK_INUSE = 12207;
    static final int LOCK_SP_NOT_EXIST = 2812;
    static final int H2_LOCK_TIMEOUT = 50200;
    static final int H2_DUPLICATE_KEY = 23505;

    static final List SYSTEM_PROCEDURES = Arrays.asList(new String[] {"sp_chgattribute", "sp_UpdateSyncTable"});

    static final Pattern CALL = Pattern.compile("^\\s*\\{\\s*call\\s+([^\\s(}]+)", Pattern.CASE_INSENSITIVE);

    private final Connection h2;
    private final String name;
    private final Map in = new HashMap();
    private final Map out = new HashMap();

    private StandInProcedures(Connection h2, String name) {
        this.h2 = h2;
        this.name = name;
    }

    static CallableStatement prepare(Connection h2, String sql) throws SQLException {
        Matcher call = CALL.matcher(sql);
        if (!call.find())
            throw new SQLException("Stand-in: not a procedure call: " + sql);
        return (CallableStatement) Proxy.newProxyInstance(StandInProcedures.class.getClassLoader(),
            new Class[] {CallableStatement.class}, new StandInProcedures(h2, call.group(1)));
    }

    // whether the current database holds an object of that name and type: 'U' table, 'P' procedure
    static boolean exists(Connection h2, String name, String type) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("SELECT name FROM PUBLIC.sysobjects WHERE name = ? AND type = ?");
        ps.setString(1, name);
        ps.setString(2, type);
        boolean found = ps.executeQuery().next();
        ps.close();
        return found;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String m = method.getName();
        if (m.equals("setInt") || m.equals("setString")) {
            in.put(args[0], args[1]);
        } else if (m.equals("registerOutParameter")) {
            out.put(args[0], null);
        } else if (m.equals("getInt")) {
            return Integer.valueOf(((Number) out.get(args[0])).intValue());
        } else if (m.equals("getString")) {
            return (String) out.get(args[0]);
        } else if (m.equals("execute") || m.equals("executeUpdate")) {
            run();
            return m.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
        } else if (!m.equals("close") && !m.equals("cancel")) {
            throw new SQLFeatureNotSupportedException("Stand-in: CallableStatement." + m + " is not supported");
        }
        return null;
    }

    private void run() throws SQLException {
        if (!exists(h2, name, "P") && !SYSTEM_PROCEDURES.contains(name))
            throw new SQLException("Stand-in: no procedure '" + name + "'.", "S0002", LOCK_SP_NOT_EXIST);
        if (name.equals("getDBLock"))
            getDBLock();
        else if (name.equals("sp_chgattribute"))
            chgattribute();
        else if (name.equals("sp_UpdateSyncTable"))
            updateSyncTable();
        else
            throw new SQLException("Stand-in: cannot run the Transact-SQL of procedure '" + name + "'.");
    }

    /**
     * getDBLock(@status int output): locks row sid = 1 of Sync in the caller's connection until
     * it commits, rolls back or closes; @status is 12207 at once if another connection holds it.
     */
    private void getDBLock() throws SQLException {
        if (!exists(h2, "Sync", "U"))
            throw new SQLException("Stand-in: no table Sync in this database.", "S0002", LOCK_TABLE_NOT_EXIST);
        PreparedStatement ps = h2.prepareStatement(
            "INSERT INTO Sync SELECT ?, getdate(), ? WHERE NOT EXISTS (SELECT sid FROM Sync WHERE sid = ?)");
        ps.setInt(1, 1);
        ps.setInt(2, 0);
        ps.setInt(3, 1);
        try {
            ps.executeUpdate();
        } catch (SQLException sqle) {
            // another connection has just made the row
            if (sqle.getErrorCode() != H2_DUPLICATE_KEY)
                throw sqle;
        } finally {
            ps.close();
        }
        // the row is committed; the lock lasts until the transaction ends
        h2.setAutoCommit(false);
        ps = h2.prepareStatement("SELECT value FROM Sync WHERE sid = ? FOR UPDATE NOWAIT");
        ps.setInt(1, 1);
        try {
            ps.executeQuery();
            out.put(Integer.valueOf(1), Integer.valueOf(0));
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() != H2_LOCK_TIMEOUT)
                throw sqle;
            out.put(Integer.valueOf(1), Integer.valueOf(TABLE_LOCK_INUSE));
        } finally {
            ps.close();
        }
    }

    // sp_chgattribute(table, option, value): records the value for a table of the current database
    private void chgattribute() throws SQLException {
        String table = (String) in.get(Integer.valueOf(1));
        if (!exists(h2, table, "U"))
            throw new SQLException("Stand-in: no table '" + table + "' in this database.");
        PreparedStatement ps = h2.prepareStatement("MERGE INTO PUBLIC.stub_attributes"
            + " KEY (dbname, tablename, attribute) VALUES (CURRENT_SCHEMA, ?, ?, ?)");
        ps.setString(1, table);
        ps.setString(2, (String) in.get(Integer.valueOf(2)));
        ps.setInt(3, ((Number) in.get(Integer.valueOf(3))).intValue());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * sp_UpdateSyncTable(@newvalue, @oldvalue, @lasttime, @timeupdated output): sets row sid = 1
     * of Sync to the new value and time only where its value is still the old one.
     */
    private void updateSyncTable() throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        PreparedStatement ps = h2.prepareStatement(
            "UPDATE Sync SET value = ?, timestamp = ? WHERE sid = ? AND value = ?");
        ps.setInt(1, ((Number) in.get(Integer.valueOf(1))).intValue());
        ps.setTimestamp(2, now);
        ps.setInt(3, 1);
        ps.setInt(4, ((Number) in.get(Integer.valueOf(2))).intValue());
        int count = ps.executeUpdate();
        ps.close();
        out.put(Integer.valueOf(4), count == 1 ? now.toString() : "notsuccessful");
    }
}
