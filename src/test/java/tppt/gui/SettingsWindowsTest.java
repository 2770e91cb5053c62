/*
 * Drives the settings windows by calling their handlers directly and checks what reaches
 * GlobalData. setUp reads the sample prototype so that the isolation window has its two
 * transactions. With no display, a refused value shows up as HeadlessException.
 */
package tppt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JEditorPane;

import org.junit.Before;
import org.junit.Test;

import tppt.db.GlobalData;
import tppt.util.Transaction;

public class SettingsWindowsTest {

    @Before
    public void setUp() {
        ExperimentFixture.reset();
        GlobalData.protoFile = ExperimentFixture.file("proto.txt").getPath();
        assertTrue(GlobalData.transTableSetup());
    }

    /**
     * Reads the level stored in GlobalData's transaction, not the level shown in the window.
     */
    static int level(int i) {
        return ((Transaction) GlobalData.transactions.elementAt(i)).getIsoLevel();
    }

    @Test
    public void isolationLevelsReachTheTransactionsOnApplyOnly() {
        IsolationFrame frame = new IsolationFrame();
        assertEquals("Withdraw", frame.myModel.getValueAt(1, 0));
        frame.isoTable.setRowSelectionInterval(1, 1);
        frame.rc.setSelected(true);
        // setLevel changes only the table, so Withdraw keeps its starting level 8 until apply.
        frame.setLevel();
        assertEquals(8, level(1));
        // apply copies the table to the transactions: Withdraw gets 2 from the read committed
        // choice, and Deposit keeps 8.
        frame.apply();
        assertEquals(8, level(0));
        assertEquals(2, level(1));

        frame = new IsolationFrame();
        assertEquals("2 - Transaction Read Committed", frame.myModel.getValueAt(1, 1));
        // setDefault shows 8 in the table, but cancel drops that change, so Withdraw stays at 2.
        frame.setDefault();
        assertEquals("8 - Transaction Serializable", frame.myModel.getValueAt(1, 1));
        frame.cancel();
        assertEquals(2, level(1));
    }

    @Test
    public void maxRowsAcceptsZeroTo256Only() {
        MaxRowsFrame frame = new MaxRowsFrame();
        frame.txtMaxRows.setText("256");
        frame.apply();
        assertEquals(256, GlobalData.maxrows);
        // 257 is one above the limit and "ten" is not a number; each leaves the 256 stored above.
        String[] refused = {"257", "ten"};
        for (int i = 0; i < refused.length; i++) {
            frame = new MaxRowsFrame();
            frame.txtMaxRows.setText(refused[i]);
            try {
                frame.apply();
                fail(refused[i]);
            } catch (HeadlessException shown) {
                assertEquals(256, GlobalData.maxrows);
            }
        }
    }

    @Test
    public void modeAndDBMSPickTheAccountAndTheServer() throws Exception {
        ExpFrame frame = ExperimentFixture.window(new File("classes"), 2, 61);
        // Index 1 is multi-user mode, which makes the account name editable.
        frame.comboMode.setSelectedIndex(1);
        assertTrue(frame.txtName.isEditable());
        frame.txtName.setText("alice");
        frame.txtPasswd.setText("secret");
        assertTrue(frame.storeInput(true));
        assertTrue(GlobalData.isMultiUserMode);
        assertEquals("alice", GlobalData.accntName);
        assertEquals("com.sybase.jdbc2.jdbc.SybDriver", GlobalData.dbDriver);
        assertEquals("jdbc:sybase:Tds:localhost:5000", GlobalData.dbURL);
        // A run time of 61 is accepted in multi-user mode, but experimentSetupRefusesBadNumbers
        // shows single-user mode refusing it, so the run time is set to 60 before switching back.
        assertEquals(61, GlobalData.executeTime);

        frame.comboMode.setSelectedIndex(0);
        assertFalse(frame.txtName.isEditable());
        frame.txtRun.setText("60");
        assertTrue(frame.storeInput(true));
        assertFalse(GlobalData.isMultiUserMode);
        // In single-user mode the stored account is singleAccntName, even though the name field
        // still holds the name typed above.
        assertEquals(GlobalData.singleAccntName, GlobalData.accntName);

        // an opened setting's DBMS reaches a window that is already open
        GlobalData.chosenDBMS = "DB2";
        // fillInput brings chosenDBMS into the open window, so the next store takes the DB2 driver
        // and URL.
        frame.fillInput();
        assertTrue(frame.storeInput(true));
        assertEquals("com.ibm.db2.jcc.DB2Driver", GlobalData.dbDriver);
        // For DB2 the stored URL is the single-user URL with the account name added at the end,
        // while the URL checked above is stored as it is.
        assertEquals("jdbc:db2://localhost:50000/" + GlobalData.singleAccntName, GlobalData.dbURL);
    }

    @Test
    public void experimentSetupRefusesBadNumbers() {
        // The refused rows are a terminal count that is not a number, zero terminals, a negative
        // think time, and a run time of 61 in single-user mode.
        String[][] refused = {{"two", "0", "10"}, {"0", "0", "10"}, {"2", "-1", "10"}, {"2", "0", "61"}};
        for (int i = 0; i < refused.length; i++) {
            ExpFrame frame = ExperimentFixture.window(new File("classes"), 2, 10);
            frame.txtTerm.setText(refused[i][0]);
            frame.txtThink.setText(refused[i][1]);
            frame.txtRun.setText(refused[i][2]);
            try {
                frame.storeInput(true);
                fail(refused[i][0] + " " + refused[i][1] + " " + refused[i][2]);
            } catch (HeadlessException shown) {
            }
        }
    }

    @Test
    public void updateStoresTheCheckQuery() {
        ExpFrame frame = ExperimentFixture.window(new File("classes"), 2, 10);
        frame.query.setText("select * from account");
        try {
            // updateQuery may end in a dialog, so the exception is allowed; the assert below shows
            // that the query was stored in either case.
            frame.updateQuery();
        } catch (HeadlessException shown) {
        }
        assertEquals("select * from account", GlobalData.dbCheckQuery);
    }

    @Test
    public void helpShowsTheHelpPage() {
        HtmlPane pane = (HtmlPane) new HelpFrame().getContentPane();
        // A null page would mean the help resource could not be loaded.
        assertNotNull(((JEditorPane) pane.getViewport().getView()).getPage());
    }
}
