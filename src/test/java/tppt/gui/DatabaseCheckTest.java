/*
 * Checks the database check, which runs a query after an experiment and copies its result into
 * GlobalData. A single two-terminal run of the sample in @BeforeClass fills the tables, and every
 * test queries that shared database. setUp restores single-user mode and the query because one
 * test switches to multi-user mode and the test order is not fixed.
 */
package tppt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tppt.db.GlobalData;
import tppt.db.checkDB;

public class DatabaseCheckTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ordering by id gives the rows a fixed order to compare with GlobalData.RSvalues.
     */
    static final String QUERY = "select id, balance from account order by id";

    @BeforeClass
    public static void run() throws Exception {
        ExperimentFixture.reset();
        File classes = tmp.newFolder("classes");
        ExperimentFixture.compileTransactions(classes,
            ExperimentFixture.file("DepositClass.java").getPath(),
            ExperimentFixture.file("WithdrawClass.java").getPath());
        assertTrue(ExperimentFixture.window(classes, 2, 1).storeInput(true));
        ExperimentFixture.start();
        ExperimentFixture.report();
    }

    @Before
    public void setUp() {
        GlobalData.isMultiUserMode = false;
        GlobalData.accntName = GlobalData.singleAccntName;
        GlobalData.dbCheckQuery = QUERY;
    }

    @Test
    public void checkBringsTheQueryResultIntoGlobalData() throws Exception {
        // A second pass shows that a check still works on the state the first check left behind.
        for (int check = 0; check < 2; check++) {
            assertTrue(new checkDB().runQuery(QUERY));
            assertEquals(2, GlobalData.queryColumnNum);
            assertEquals("id", GlobalData.queryColName[0]);
            assertEquals("balance", GlobalData.queryColName[1]);
            Connection conn = ExperimentFixture.connect();
            ResultSet rs = conn.createStatement().executeQuery(QUERY);
            for (int i = 0; rs.next(); i++) {
                assertEquals(rs.getString(1), GlobalData.RSvalues[i][0]);
                assertEquals(rs.getString(2), GlobalData.RSvalues[i][1]);
            }
            // The account table has three rows, so the fourth row of RSvalues stays null.
            assertEquals(null, GlobalData.RSvalues[3][0]);
            // After a check, the Sync row with sid 1 must hold 1; disruptedSyncRowRefusesTheCheck
            // shows that the check needs this row.
            rs = conn.createStatement().executeQuery("select value from Sync where sid = 1");
            rs.next();
            assertEquals(1, rs.getInt(1));
            conn.close();
            assertTrue(DTFrame.btnDBcheck.isEnabled());
        }
    }

    @Test
    public void savedReportListsTheColumnsAndRows() throws Exception {
        assertTrue(new checkDB().runQuery(QUERY));
        // saved over an older, longer file
        final File saved = tmp.newFile("check.wri");
        FileWriter old = new FileWriter(saved);
        for (int i = 0; i < 100; i++)
            old.write("an older report line\n");
        old.close();
        checkDBreportFrame frame = new checkDBreportFrame();
        // This chooser always approves and returns the prepared file, so save() runs without any
        // dialog.
        frame.saveFC = new JFileChooser() {
            public int showSaveDialog(Component parent) {
                return APPROVE_OPTION;
            }
            public File getSelectedFile() {
                return saved;
            }
        };
        frame.save();
        RandomAccessFile file = new RandomAccessFile(saved, "r");
        for (int i = 0; i < 4; i++)
            file.readLine();
        assertEquals("Single-user mode experiment", file.readLine());
        assertEquals("Query result for: " + QUERY, file.readLine());
        file.readLine();
        // Each cell is padded to 12 characters and the cells are joined by "| ": "id" plus 10
        // spaces, then "balance" plus 5 spaces.
        assertEquals("id          | balance     ", file.readLine());
        // Each id here is one character long, so an id plus 11 spaces fills its 12-character cell.
        for (int i = 0; i < 3; i++)
            assertTrue(file.readLine().startsWith(GlobalData.RSvalues[i][0] + "           | "));
        // A row of two blank cells follows the three data rows.
        assertEquals("            |             ", file.readLine());
        // The old file had 100 lines, so null here shows that save cut the file down to the
        // report's length instead of writing over only its start.
        assertEquals(null, file.readLine());
        file.close();
    }

    @Test
    public void rejectedOrTooWideQueriesAreRefused() {
        GlobalData.dbCheckQuery = "select nothing from nowhere";
        // An unknown table makes runQuery return false rather than throw, and the check button
        // stays enabled.
        assertFalse(new checkDB().runQuery(GlobalData.dbCheckQuery));
        assertTrue(DTFrame.btnDBcheck.isEnabled());
        // Builds "select 0 c0, 1 c1, ... 20 c20", a query with 21 columns, which is refused, while
        // the two-column QUERY passes.
        StringBuffer wide = new StringBuffer("select 0 c0");
        for (int i = 1; i <= 20; i++)
            wide.append(", ").append(i).append(" c").append(i);
        GlobalData.dbCheckQuery = wide.toString();
        try {
            new checkDB().runQuery(GlobalData.dbCheckQuery);
            fail("21 columns");
        } catch (HeadlessException shown) {
        }
    }

    @Test
    public void disruptedSyncRowRefusesTheCheck() throws Exception {
        Connection conn = ExperimentFixture.connect();
        conn.createStatement().executeUpdate("delete from Sync");
        try {
            new checkDB().runQuery(QUERY);
            fail("no Sync row");
        } catch (HeadlessException shown) {
        }
        // the row is made again, so the next check goes through
        assertTrue(new checkDB().runQuery(QUERY));
        conn.close();
    }

    @Test
    public void multiUserCheckNeedsNoSyncTable() {
        GlobalData.isMultiUserMode = true;
        GlobalData.accntName = "carol";
        GlobalData.dbCheckQuery = "select count(*) from sysobjects";
        assertTrue(new checkDB().runQuery(GlobalData.dbCheckQuery));
        // Values are kept as strings, so the count reads "0".
        assertEquals("0", GlobalData.RSvalues[0][0]);
    }
}
