/*
 * Runs the sample experiment end to end through ExperimentFixture and checks the report, the
 * committed rows and stopping a run. Each test compiles DepositClass and WithdrawClass into its
 * own temporary folder and starts from the GlobalData that reset() leaves.
 */
package tppt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tppt.db.GlobalData;
import tppt.db.SybaseHandler;
import tppt.util.RunExperiment;

public class ExperimentRunTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File classes;

    @Before
    public void setUp() throws Exception {
        ExperimentFixture.reset();
        classes = tmp.newFolder("classes");
        ExperimentFixture.compileTransactions(classes,
            ExperimentFixture.file("DepositClass.java").getPath(),
            ExperimentFixture.file("WithdrawClass.java").getPath());
    }

    /**
     * Returns the first column of the first row as an int; getInt gives 0 for SQL NULL, so a sum
     * over an empty history counts as 0.
     */
    static int count(Connection conn, String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void singleUserRunReportsWhatTheTransactionsDid() throws Exception {
        assertTrue(ExperimentFixture.window(classes, 2, 1).storeInput(true));
        // Two runs on one stored input show that a finished run leaves the tool ready for the next
        // one: the second start gets the lock, and transCounter is back at 0.
        for (int run = 0; run < 2; run++) {
            ExperimentFixture.start();
            ReportFrame report = ExperimentFixture.report();
            assertFalse(RunExperiment.expError);

            ReportTableModel rows = report.rtModel;
            // Report rows are read by position: row 0 is Deposit's Success row and row 3 is
            // Withdraw's first row; column 3 holds the counts parsed below.
            assertEquals("Deposit", rows.getValueAt(0, 0));
            assertEquals("Success", rows.getValueAt(0, 1));
            assertEquals("Withdraw", rows.getValueAt(3, 0));
            assertEquals("Logic Fail", rows.getValueAt(5, 1));
            assertEquals("8", rows.getValueAt(5, 5));
            int deposits = Integer.parseInt((String) rows.getValueAt(0, 3));
            int withdrawals = Integer.parseInt((String) rows.getValueAt(3, 3));
            assertTrue(deposits > 0 && withdrawals > 0);
            assertTrue(Integer.parseInt((String) rows.getValueAt(5, 3)) > 0);

            // every success committed one history row, and the balances add up
            Connection conn = ExperimentFixture.connect();
            assertEquals(deposits, count(conn, "select count(*) from history where amount > 0"));
            assertEquals(withdrawals, count(conn, "select count(*) from history where amount < 0"));
            // The balances must equal 300 plus the net of all history amounts, so every committed
            // change touched both tables.
            assertEquals(300 + count(conn, "select sum(amount) from history"),
                         count(conn, "select sum(balance) from account"));
            conn.close();

            // Throughput is successes times 1000 over execTime; for example, 40 successes with an
            // execTime of 2000 give 20.0.
            assertEquals(report.avgThruput, (deposits + withdrawals) * 1000.0 / report.execTime, 1e-9);
            assertTrue(DTFrame.btnDBcheck.isEnabled());
            assertEquals(0, GlobalData.transCounter);

            File saved = tmp.newFile();
            RandomAccessFile file = new RandomAccessFile(saved, "rw");
            rows.writeRTTable(file);
            // writeRTTable leaves the file pointer at the end, so it goes back to 0 before the
            // header line is skipped.
            file.seek(0);
            file.readLine();
            String line = file.readLine();
            file.close();
            assertTrue(line.startsWith("Deposit             | Success          | "));
            assertTrue(line.contains("| " + rows.adjustString(Integer.toString(deposits), 17) + "|"));
        }
    }

    @Test
    public void stopEndsTheRun() throws Exception {
        assertTrue(ExperimentFixture.window(classes, 2, 30).storeInput(true));
        ExpProgressFrame progress = ExperimentFixture.start();
        // The run's executeTime is 30, but it is stopped after 1.5 seconds, long before it would
        // end.
        Thread.sleep(1500);
        progress.abortProgress();
        assertTrue(RunExperiment.expDone);
        assertTrue(RunExperiment.expError);

        Thread.sleep(500);
        Connection conn = ExperimentFixture.connect();
        // Two history counts taken 500 ms apart must be equal, so no terminal is still committing
        // after the stop.
        int before = count(conn, "select count(*) from history");
        Thread.sleep(500);
        assertEquals(before, count(conn, "select count(*) from history"));
        conn.close();
        // Frees the lock that start() took, so that a later test's start() can get it.
        tppt.db.DBLocker.releaseDBLock();
    }

    @Test
    public void missingSchemaFileFailsTheRebuild() {
        assertTrue(ExperimentFixture.window(classes, 2, 1).storeInput(true));
        GlobalData.dbSchemaFile = new File(tmp.getRoot(), "none.sql").getPath();
        // initDB returns false and sets expError when the schema file does not exist.
        assertFalse(new SybaseHandler().initDB());
        assertTrue(RunExperiment.expError);
    }
}
