/*
 * Shows an internal frame with no close control that starts an experiment run and polls its
 * progress once a second until the run finishes. The constructor builds the layout, clears the
 * shared RunExperiment done and error flags, calls go() and then starts a Swing timer whose ticks
 * call updateProgress. Each tick copies getCurrent() into a bar that runs from 0 to
 * getLengthOfExp(). Once expDone is set, the frame stops the timer, releases the database lock in
 * single-user mode, opens a ReportFrame unless expError is set, clears runtime data in GlobalData,
 * disposes itself and resets the desktop's start and stop buttons. abortProgress stops the polling
 * and asks the run to abort.
 */
package tppt.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import tppt.db.DBLocker;
import tppt.db.GlobalData;
import tppt.util.RunExperiment;

public class ExpProgressFrame extends JInternalFrame{
    final int ONE_SECOND = 1000;//1000 millisecond
    JLabel lblImage, label;
    JProgressBar progressBar;

    RunExperiment runExp = new RunExperiment();

    /**
     * A javax.swing.Timer fires on the event dispatch thread, so updateProgress can change
     * components and the desktop directly; it keeps repeating until updateProgress or
     * abortProgress stops it.
     */
    Timer timer = new Timer(ONE_SECOND, new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            updateProgress();
        }
    });

    public ExpProgressFrame() {
        //Title, resizable, closable, maximizable, iconifiable
        super("Running Experiment", false,false,false,true);
        buildContent();
        this.pack();
        this.setLocation(150,100);

        // These flags are static and shared, so they are cleared before go(); a done flag left
        // over from an earlier run would make the first tick end this run at once.
        RunExperiment.expDone = false;
        RunExperiment.expError = false;

        //start it: call RunExperiment
        runExp.go();
        timer.start();
    }

    protected void buildContent() {
        //load image with class
        lblImage = new JLabel( new ImageIcon(
                              ExpProgressFrame.class.getResource("/img/new.gif")) );

		label = new JLabel("Please wait while your experiment is running...");

        //progress bar setting: horizontal, from 0 to the length of the experiment
        progressBar= new ExpProgressBar(JProgressBar.HORIZONTAL,
                                        0,
                                        runExp.getLengthOfExp());
        // The bar's maximum is read once, before go() runs; with the string painted, the bar shows
        // a percentage, so 30 of a length of 120 reads 25%.
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        JPanel contentPane= new JPanel();
        contentPane.setBorder(new EmptyBorder(20,15,20,15));

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        contentPane.setLayout(gb);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets  = new Insets(8, 5, 8, 5); //top, left, bottom, right

        gbc.gridx=0; gbc.gridy=0;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, contentPane, lblImage);

        gbc.gridx=1; gbc.gridy=0;
        gbc.gridwidth=1; gbc.gridheight=1;
        gblAdd(gb, gbc, contentPane, label);

        gbc.gridx=0; gbc.gridy=1;
        // Spanning two columns puts the bar under both the image and the message.
        gbc.gridwidth=2; gbc.gridheight=1;
        gblAdd(gb, gbc, contentPane, progressBar);

        this.setContentPane(contentPane);

    }/* end of buildContent() */

    /**
     * GridBagLayout.setConstraints stores its own copy of gbc, so one constraints object can be
     * changed and reused between adds.
     */
    protected void gblAdd(GridBagLayout gb, GridBagConstraints gbc,
                      Container cn, Component cp){
        gb.setConstraints(cp, gbc);
        cn.add(cp);
    } /* end of gblAdd() */

    public void updateProgress() {
        // The value is set before the done check, so the finished bar shows the last count.
        progressBar.setValue(runExp.getCurrent());
        if (RunExperiment.expDone) {
            //if experiment is done, beep, stop
            Toolkit.getDefaultToolkit().beep();  //beep once
            // Stopping the timer first keeps later ticks from repeating the finishing steps while
            // the frame is being torn down.
            timer.stop();

            //release DBLock if single user mode
            if (!GlobalData.isMultiUserMode) {
			    System.out.println("Release the lock...");
				DBLocker.releaseDBLock();
			}

            //take component off current dtPane
            setVisible(false);

            //launch report frame if experiment runs without error
            if (!RunExperiment.expError) {
                // The report frame is built and placed on the desktop only when the run reports no
                // error.
                ReportFrame reportWin=
                new ReportFrame(runExp.getNumOfDeadlocks());

                reportWin.setFrameIcon(
                new ImageIcon(ExpFrame.class.getResource("/img/system.gif")));

                DTFrame.dtPane.add(reportWin);
                reportWin.setVisible(true);
                // Selecting the report brings it to the front; if a listener vetoes the selection,
                // the exception is only logged.
                try {
                    reportWin.setSelected(true);
                } catch (PropertyVetoException pve) {
                    System.out.println("Caught PropertyVetoException in ExpProgressFrame.updateProgress()");
                }

                //enable Check Integrity button
                DTFrame.btnDBcheck.setEnabled(true);
            }

            //clean runtime transactions, instances, deadlocks
            GlobalData.cleanRT();
            this.dispose();

            //enable toolbar button
            DTFrame.btnStartExp.setEnabled(true);
            DTFrame.btnStopExp.setEnabled(false);
        }
    } /* end of updateProgress() */

    /**
     * This stops only the timer and the run; it does none of the lock release, GlobalData cleanup,
     * dispose or button reset that updateProgress performs.
     */
    public void abortProgress() {
        timer.stop();
        runExp.abort();
    } //end of abortProgress()

} //end of class ExpProgressFrame
