/*
 * Checks that in multi-user mode requestPermission and oneStageDone each close the connection they
 * open; a new Sync is made for each call so that each call opens its own connection.
 */
package tppt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tppt.gui.ExperimentFixture;

public class SyncTest {

    @Test
    public void multiUserModeClosesTheConnectionItOpens() throws Exception {
        ExperimentFixture.reset();
        GlobalData.isMultiUserMode = true;
        GlobalData.accntName = "carol";
        GlobalData.dbDriver = "com.sybase.jdbc2.jdbc.SybDriver";
        GlobalData.dbURL = "jdbc:sybase:Tds:localhost:5000";

        Sync sync = new Sync();
        assertEquals(Sync.PERM_GRANTED, sync.requestPermission());
        assertTrue(sync.connection.isClosed());
        sync = new Sync();
        assertTrue(sync.oneStageDone());
        assertTrue(sync.connection.isClosed());
    }
}
