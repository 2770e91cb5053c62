package tppt.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;

import tppt.gui.ExperimentFixture;

public class DBLockerTest {

    @Before
    public void setUp() {
        ExperimentFixture.reset();
        GlobalData.dbDriver = "com.sybase.jdbc2.jdbc.SybDriver";
        GlobalData.dbURL = "jdbc:sybase:Tds:localhost:5000";
    }

    @Test
    public void lockHeldByAnotherConnectionRefusesTheRun() {
        assertTrue(DBLocker.createConnection());
        assertTrue(SybaseDBLocker.getDBLock());
        Connection holder = DBLocker.conn;

        assertTrue(DBLocker.createConnection());
        assertFalse(SybaseDBLocker.getDBLock());
        DBLocker.releaseDBLock();

        // released when the holder's connection closes
        DBLocker.closeConnection(holder);
        assertTrue(DBLocker.createConnection());
        assertTrue(SybaseDBLocker.getDBLock());
        DBLocker.releaseDBLock();
    }
}
