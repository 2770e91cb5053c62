/*
 * Stand-in for the Sybase JDBC driver and the Sybase server it talks to; neither can
 * be had here. In-process: each host:port of a "jdbc:sybase:Tds:host:port" URL is one
 * server, an H2 in-memory database kept for the life of the JVM. A Sybase database is
 * an H2 schema; sysobjects, sysconstraints and object_name are views and an alias in
 * PUBLIC. Stored procedures are kept by name; StandInProcedures runs the ones the
 * program calls. Test classpath only.
 */
package com.sybase.jdbc2.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {

    static final String PREFIX = "jdbc:sybase:Tds:";

    static final String H2_OPTIONS =
        ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;MODE=MSSQLServer;NON_KEYWORDS=VALUE";

    // the server's catalog, made on its first login
    static final String[] CATALOG = {
        "CREATE TABLE IF NOT EXISTS PUBLIC.stub_procedures(dbname VARCHAR(255), name VARCHAR(255),"
            + " PRIMARY KEY (dbname, name))",
        "CREATE TABLE IF NOT EXISTS PUBLIC.stub_attributes(dbname VARCHAR(255), tablename VARCHAR(255),"
            + " attribute VARCHAR(255), optvalue INT, PRIMARY KEY (dbname, tablename, attribute))",
        "CREATE VIEW IF NOT EXISTS PUBLIC.sysobjects(name, type) AS"
            + " SELECT TABLE_NAME, 'U' FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'"
            + " UNION ALL SELECT name, 'P' FROM PUBLIC.stub_procedures WHERE dbname = CURRENT_SCHEMA",
        // an object's id is its name here
        "CREATE VIEW IF NOT EXISTS PUBLIC.sysconstraints(constrid, tableid) AS"
            + " SELECT CONSTRAINT_NAME, TABLE_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
            + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND CONSTRAINT_TYPE IN ('FOREIGN KEY', 'CHECK')",
        "CREATE ALIAS IF NOT EXISTS PUBLIC.object_name FOR 'com.sybase.jdbc2.jdbc.SybDriver.objectName'"
    };

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException sqle) {
            throw new ExceptionInInitializerError(sqle);
        }
    }

    public static String objectName(String id) {
        return id;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Logs in without a password check; the login's default database is the one named after
     * the account, made on its first login.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String server = url.substring(PREFIX.length()).replace(':', '_');
        Connection h2 = DriverManager.getConnection("jdbc:h2:mem:tds_" + server + H2_OPTIONS, "sa", "");
        String database = quote(info.getProperty("user", ""));
        Statement stmt = h2.createStatement();
        synchronized (SybDriver.class) {
            for (int i = 0; i < CATALOG.length; i++)
                stmt.execute(CATALOG[i]);
            stmt.execute("CREATE SCHEMA IF NOT EXISTS " + database);
        }
        stmt.execute("SET SCHEMA_SEARCH_PATH PUBLIC");
        stmt.execute("SET SCHEMA " + database);
        stmt.close();
        return StandInConnection.wrap(h2);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 0;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
