/*
 * Exercises the database lock taken before a single-user run: one connection takes it, a second
 * connection is refused, and closing the first connection frees it again. DBLocker.conn is one
 * static slot, so each createConnection replaces it, and the first connection has to be kept aside
 * to close later.
 */
package tppt.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
        // Saved now because the next createConnection overwrites DBLocker.conn.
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

    @Test
    public void releaseWithNoConnectionDoesNothing() {
        // With conn null, the release has to return without throwing.
        DBLocker.conn = null;
        DBLocker.releaseDBLock();
    }

    @Test
    public void missingLockProcedureScriptIsAFailure() {
        // the DB2 lock retries the call only when the script ran
        assertFalse(new DB2Handler().SQLFileExecutor(new File("no-such-Sync_SP.proc").getPath()));
    }
}
