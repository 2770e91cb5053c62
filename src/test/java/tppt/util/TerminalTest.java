package tppt.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tppt.db.GlobalData;
import tppt.gui.ExperimentFixture;

public class TerminalTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deadlockIsTriedAgainThreeTimesThenCounted() throws Exception {
        ExperimentFixture.reset();
        File src = tmp.newFile("DeadlockClass.java");
        FileWriter w = new FileWriter(src);
        // The body returns -5 unconditionally, the code the experiment classes return after a
        // rolled-back SQLException.
        w.write("public class DeadlockClass {\n"
              + "  public int Deadlock(java.sql.Connection conn) { return -5; }\n}\n");
        w.close();
        ExperimentFixture.compileTransactions(tmp.getRoot(), src.getPath());
        GlobalData.sourceDir = tmp.getRoot().getPath();
        Transaction trans = new Transaction("DeadlockClass", "Deadlock", "int");
        trans.setParameterTypes(0, "Connection");
        trans.setParameterNames(0, "conn");
        GlobalData.transactions.addElement(trans);
        GlobalData.accntName = "deadlocks";
        GlobalData.dbDriver = "com.sybase.jdbc2.jdbc.SybDriver";
        GlobalData.dbURL = "jdbc:sybase:Tds:localhost:5000";

        // GlobalData is static, so its count is read first and only the increase of 4 is asserted.
        int deadlocks = GlobalData.NumOfDeadLock;
        Terminal terminal = new Terminal(0);
        terminal.connection = ExperimentFixture.connect();
        assertEquals(-5, terminal.runTransaction("Deadlock"));
        assertEquals(4, terminal.numOfDeadlocks);
        assertEquals(4, trans.NumOfDeadLock);
        assertEquals(4, trans.EachDeadLock);
        assertEquals(deadlocks + 4, GlobalData.NumOfDeadLock);
        assertEquals(0, trans.transCounter);
        terminal.connection.close();
    }
}
