/*
 * Stand-in for a Sybase server connection (see SybDriver): hands the SQL on to the H2
 * connection it wraps, keeps "create procedure" and "drop procedure" in the catalog
 * instead, answers "{call ...}" with StandInProcedures, and reports an existing table
 * with Sybase's error 2714.
 */
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInConnection implements InvocationHandler {

    static final int TABLE_ALREADY_EXIST = 2714;
    static final int H2_TABLE_ALREADY_EXISTS = 42101;

    static final Pattern CREATE_PROC =
        Pattern.compile("^\\s*create\\s+proc(?:edure)?\\s+([^\\s(@]+)", Pattern.CASE_INSENSITIVE);
    static final Pattern DROP_PROC =
        Pattern.compile("^\\s*drop\\s+proc(?:edure)?\\s+([^\\s;]+)", Pattern.CASE_INSENSITIVE);

    private final Connection h2;
    private final Object target;

    private StandInConnection(Connection h2, Object target) {
        this.h2 = h2;
        this.target = target;
    }

    static Connection wrap(Connection h2) {
        return (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
            new Class[] {Connection.class}, new StandInConnection(h2, h2));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (target == h2 && name.equals("prepareCall"))
            return StandInProcedures.prepare(h2, (String) args[0]);
        // Procedure DDL is caught only when sent through Statement.execute(String); executeUpdate
        // or a prepared statement passes it on to H2. Sybase accepts it either way.
        if (target != h2 && name.equals("execute") && args.length == 1 && procedureDDL((String) args[0]))
            return Boolean.FALSE;
        try {
            Object result = method.invoke(target, args);
            if (target == h2 && name.equals("createStatement"))
                return Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
                    new Class[] {Statement.class}, new StandInConnection(h2, result));
            return result;
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof SQLException
                && ((SQLException) cause).getErrorCode() == H2_TABLE_ALREADY_EXISTS)
                throw new SQLException(cause.getMessage(), "S0001", TABLE_ALREADY_EXIST, cause);
            throw cause;
        }
    }

    /**
     * Keeps a created procedure's name in the current database, or drops it; false for any
     * other SQL.
     */
    private boolean procedureDDL(String sql) throws SQLException {
        Matcher create = CREATE_PROC.matcher(sql);
        Matcher drop = DROP_PROC.matcher(sql);
        PreparedStatement ps;
        if (create.find()) {
            if (StandInProcedures.exists(h2, create.group(1), "P"))
                throw new SQLException("Stand-in: procedure '" + create.group(1) + "' exists already.",
                    "S0001", TABLE_ALREADY_EXIST);
            // Only the procedure's name is stored; its body is neither kept nor checked, unlike
            // Sybase, which compiles and stores the procedure.
            ps = h2.prepareStatement("INSERT INTO PUBLIC.stub_procedures VALUES (CURRENT_SCHEMA, ?)");
            ps.setString(1, create.group(1));
        } else if (drop.find()) {
            ps = h2.prepareStatement(
                "DELETE FROM PUBLIC.stub_procedures WHERE dbname = CURRENT_SCHEMA AND name = ?");
            ps.setString(1, drop.group(1));
        } else {
            return false;
        }
        int count = ps.executeUpdate();
        ps.close();
        if (count == 0)
            throw new SQLException("Stand-in: no procedure '" + drop.group(1) + "' to drop.");
        return true;
    }
}
