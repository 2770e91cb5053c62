package test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import tppt.db.GlobalData;

/**
 * Opens a connection for the standalone DB2 checks with the settings in GlobalData.
 */
public class DB2Test {

    public Connection DBOpen() throws Exception {
        Properties prop = new Properties();
        prop.put("user", GlobalData.accntName);
        prop.put("password", GlobalData.accntPasswd);

        Class.forName(GlobalData.dbDriver);
        return DriverManager.getConnection(GlobalData.dbURL, prop);
    }
}
