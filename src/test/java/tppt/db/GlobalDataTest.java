/*
 * Checks the GlobalData steps that read the server list and the prototype file, and the checks on
 * an experiment's files that come before a run. reset() runs before each test because GlobalData
 * keeps its state in static fields that every test changes. A refusal from the checked code
 * arrives as HeadlessException, which AWT throws when display-bound code runs with no display, so
 * catching it is how these tests see rejected input.
 */
package tppt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tppt.gui.ExperimentFixture;
import tppt.util.RunExperiment;
import tppt.util.Transaction;

public class GlobalDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ExperimentFixture.reset();
    }

    /**
     * Writes the text to a new file in the per-test temporary folder, which is deleted after the
     * test.
     */
    File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }

    @Test
    public void serverNamesFillTheDBMSListAndItsSettings() {
        // The order of this list matches the order of dbSettingArray: index 0 holds the SYBASE
        // settings and index 1 the DB2 settings.
        assertEquals(Arrays.asList("SYBASE", "DB2"), GlobalData.DBMS);
        DBSetting sybase = (DBSetting) GlobalData.dbSettingArray.get(0);
        assertEquals("SYBASE", sybase.getDBName());
        assertEquals("com.sybase.jdbc2.jdbc.SybDriver", sybase.getJDBCDriver());
        assertEquals("jdbc:sybase:Tds:localhost:5000", sybase.getSingleJDBCURL());
        assertEquals("jdbc:sybase:Tds:localhost:5000", sybase.getMultiJDBCURL());
        DBSetting db2 = (DBSetting) GlobalData.dbSettingArray.get(1);
        assertEquals("com.ibm.db2.jcc.DB2Driver", db2.getJDBCDriver());
        assertEquals("jdbc:db2://localhost:50000/", db2.getSingleJDBCURL());
    }

    @Test
    public void prototypeFileFillsTransactionsAndKeywords() {
        GlobalData.protoFile = ExperimentFixture.file("proto.txt").getPath();
        assertTrue(GlobalData.transTableSetup());
        assertEquals(2, GlobalData.transactions.size());
        Transaction deposit = (Transaction) GlobalData.transactions.elementAt(0);
        assertEquals("Deposit", deposit.getTransName());
        assertEquals("DepositClass", deposit.getTransClassName());
        // paraNames keeps the leading conn parameter, while allParaFields below holds only the
        // keyword parameters account and amount.
        assertEquals(Arrays.asList("conn", "account", "amount"), deposit.getParaNames());
        assertEquals(GlobalData.defaultIsoLevel, deposit.getIsoLevel());
        assertEquals(Arrays.asList("account"), GlobalData.sessKeys);
        assertEquals(Arrays.asList("amount"), GlobalData.termKeys);
        assertEquals(Arrays.asList("account", "amount"), GlobalData.allParaFields);
    }

    @Test
    public void badPrototypeOrKeywordLeavesNoTransactions() throws Exception {
        // The three broken inputs are parameters with no comma between them, a keyword with no
        // "Session Keywords:" heading, and a session keyword, balance, that is no parameter of the
        // prototype.
        String[] files = {
            "int Deposit(Connection conn String account);\n",
            "int Deposit(Connection conn, String account);\n%%\naccount\n",
            "int Deposit(Connection conn, String account);\n%%\nSession Keywords:\nbalance\n"
        };
        for (int i = 0; i < files.length; i++) {
            GlobalData.protoFile = write("proto" + i + ".txt", files[i]).getPath();
            try {
                GlobalData.transTableSetup();
                fail(files[i]);
            } catch (HeadlessException shown) {
                // The last two files start with a valid prototype line, so zero transactions shows
                // that a failure drops what was parsed before it.
                assertEquals(0, GlobalData.transactions.size());
                assertEquals(0, GlobalData.sessKeys.size());
            }
        }
    }

    @Test
    public void checksBeforeARunRefuseMissingFiles() throws Exception {
        File classes = tmp.newFolder("classes");
        GlobalData.dbSchemaFile = ExperimentFixture.file("schema.sql").getPath();
        GlobalData.dbInitFile = new File(tmp.getRoot(), "none.sql").getPath();
        GlobalData.protoFile = ExperimentFixture.file("proto.txt").getPath();
        GlobalData.sourceDir = classes.getPath();
        GlobalData.scriptDir = ExperimentFixture.dir().getPath();
        GlobalData.argDir = tmp.getRoot().getPath();
        GlobalData.numOfTerminals = 3;
        // The checks run in Start Experiment's order, and transTableSetup has to succeed before
        // the class check, which looks for a class for each transaction.
        try {
            GlobalData.resourceFilesExist();
            fail("missing init file");
        } catch (HeadlessException shown) {
        }
        GlobalData.dbInitFile = ExperimentFixture.file("init.sql").getPath();
        assertTrue(GlobalData.resourceFilesExist());
        assertTrue(GlobalData.transTableSetup());

        // Only DepositClass is compiled, so the class for the Withdraw transaction is missing.
        ExperimentFixture.compileTransactions(classes, ExperimentFixture.file("DepositClass.java").getPath());
        try {
            GlobalData.sourceFilesExist();
            fail("no WithdrawClass.class");
        } catch (HeadlessException shown) {
        }
        // With three terminals, the sample directory has no Terminal2.scp.
        try {
            GlobalData.scriptFilesExist();
            fail("no Terminal2.scp");
        } catch (HeadlessException shown) {
        }
        // argDir is the bare temporary root, so it holds no .arg files.
        try {
            GlobalData.argFilesExist();
            fail("no .arg files");
        } catch (HeadlessException shown) {
        }
    }

    @Test
    public void tooFewTerminalKeywordValuesStopTheRun() {
        GlobalData.protoFile = ExperimentFixture.file("proto.txt").getPath();
        GlobalData.argDir = ExperimentFixture.dir().getPath();
        assertTrue(GlobalData.transTableSetup());
        // amount.arg in the sample has four values, so 4 terminals pass, while 5 are refused and
        // expError is set.
        GlobalData.numOfTerminals = 4;
        assertTrue(GlobalData.enoughArgs());
        GlobalData.numOfTerminals = 5;
        try {
            GlobalData.enoughArgs();
            fail("amount.arg has 4 values");
        } catch (HeadlessException shown) {
            assertTrue(RunExperiment.expError);
        }
    }
}
