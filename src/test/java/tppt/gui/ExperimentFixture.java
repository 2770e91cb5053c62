package tppt.gui;

import java.io.File;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

import tppt.db.DBLocker;
import tppt.db.GlobalData;
import tppt.db.SybaseDBLocker;
import tppt.util.RunExperiment;

/**
 * The sample experiment under src/test/resources/experiment, set up and run the way the main
 * window does it.
 */
public class ExperimentFixture {

    public static File dir() {
        try {
            return new File(ExperimentFixture.class.getResource("/experiment").toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static File file(String name) {
        return new File(dir(), name);
    }

    /** Compiles the sample's transaction classes into classDir, as a user would. */
    public static void compileTransactions(File classDir, String... sources) {
        String[] args = new String[sources.length + 2];
        args[0] = "-d";
        args[1] = classDir.getPath();
        for (int i = 0; i < sources.length; i++)
            args[i + 2] = sources[i];
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
            throw new IllegalStateException("transaction classes do not compile");
    }

    /** GlobalData as a freshly started tool has it, with the main window's buttons. */
    public static void reset() {
        GlobalData.cleanRT();
        GlobalData.discardAllData();
        GlobalData.clearInput();
        GlobalData.isMultiUserMode = false;
        GlobalData.chosenDBMS = "SYBASE";
        RunExperiment.expDone = false;
        RunExperiment.expError = false;
        if (GlobalData.DBMS.isEmpty())
            GlobalData.serverFileParser();
        DTFrame.btnStartExp = new JButton();
        DTFrame.btnStopExp = new JButton();
        DTFrame.btnDBcheck = new JButton();
    }

    /** An Experiment window filled in with the sample, its classes in classDir. */
    public static ExpFrame window(File classDir, int terminals, int executeTime) {
        ExpFrame frame = new ExpFrame();
        frame.fillInput();
        frame.txtDBSchemaFile.setText(file("schema.sql").getPath());
        frame.txtDBInitFile.setText(file("init.sql").getPath());
        frame.txtTerm.setText(Integer.toString(terminals));
        frame.txtThink.setText("0");
        frame.txtRun.setText(Integer.toString(executeTime));
        ExpFrame.txtProto.setText(file("proto.txt").getPath());
        frame.txtSrcDir.setText(classDir.getPath());
        frame.txtScpDir.setText(dir().getPath());
        frame.txtArgDir.setText(dir().getPath());
        return frame;
    }

    /** What Start Experiment does after the window's input is stored: checks, lock, run. */
    public static ExpProgressFrame start() {
        if (!(GlobalData.resourceFilesExist() && GlobalData.transTableSetup()
              && GlobalData.sourceFilesExist() && GlobalData.scriptFilesExist()
              && GlobalData.argFilesExist() && GlobalData.enoughArgs()))
            throw new IllegalStateException("the checks before a run failed");
        if (!GlobalData.isMultiUserMode
            && !(DBLocker.createConnection() && SybaseDBLocker.getDBLock()))
            throw new IllegalStateException("no lock");
        DTFrame.btnStartExp.setEnabled(false);
        return new ExpProgressFrame();
    }

    /** Waits for the run to end and returns its report. */
    public static ReportFrame report() throws InterruptedException {
        for (int i = 0; i < 300 && !DTFrame.btnStartExp.isEnabled(); i++)
            Thread.sleep(100);
        JInternalFrame[] frames = DTFrame.dtPane.getAllFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof ReportFrame) {
                DTFrame.dtPane.remove(frames[i]);
                return (ReportFrame) frames[i];
            }
        throw new IllegalStateException("no report");
    }

    /** A connection of the account that GlobalData names, for looking at its tables. */
    public static Connection connect() throws Exception {
        Class.forName(GlobalData.dbDriver);
        Properties prop = new Properties();
        prop.put("user", GlobalData.accntName);
        prop.put("password", GlobalData.accntPasswd);
        return DriverManager.getConnection(GlobalData.dbURL, prop);
    }
}
