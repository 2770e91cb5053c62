/*
 * Runs a timed experiment: go hands the work to a SwingWorker whose construct builds an
 * execExperiment, which sets up the chosen database, starts a one-second Swing timer and one
 * Terminal thread per configured terminal, waits for them, then sums their deadlock counts. Each
 * timer tick counts a second and calls stopExperiment once the run length is reached or expDone is
 * set. abort stops the terminals from outside and interrupts the worker. The static expDone and
 * expError flags tell other code when the run has ended and whether it failed.
 */
package tppt.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import tppt.db.DB2Handler;
import tppt.db.DBHandler;
import tppt.db.GlobalData;
import tppt.db.SybaseHandler;
import tppt.gui.DTFrame;

public class RunExperiment{
  final int    ONE_SECOND = 1000;
  Vector       terminals = new Vector(0,1);
  GlobalData   global = new GlobalData();
  static int   numOfDeadlocks;
  int          i;
  int          num;
  Terminal     term;
  Timer        timer;
  int          expLength;
  int          currentTime;
  public static boolean expDone = false;
  public static boolean expError = false;
  long         showTime;
  long         showStartTime;
  long         showEndTime;
  SwingWorker  worker;

  public RunExperiment(){
    // numOfDeadlocks is static, so it is reset here to keep totals from an earlier run out of this
    // one.
    numOfDeadlocks = 0;
    // The terminal count and the run length in seconds are read once, when the object is built.
    num = global.numOfTerminals;
    expLength = global.executeTime;
    currentTime = 0;
  }

  /**
   * start SwingWorker
   */
  public void go(){
    worker =  new SwingWorker(){
      public Object construct(){
        return(new execExperiment());
      }
    };
    worker.start();
  }

  public void abort(){
    // The guard makes a second abort, or an abort after the run is done, do nothing; expError also
    // makes the worker skip its wait for the terminals.
    if (!expDone){
      expDone = true;
      expError = true;
      stopExperiment();
      worker.interrupt();
    }
  }

  public int getLengthOfExp(){
    return expLength;
  }

  public int getCurrent(){
    return currentTime;
  }

  public int getNumOfDeadlocks(){
    return numOfDeadlocks;
  }

  public void stopExperiment(){
    if (! terminals.isEmpty()){
      // local index and terminal: the worker thread's loops use the fields at the same time
      for(int i=0;i<terminals.size();i++){
        Terminal term = (Terminal)terminals.elementAt(i);
        term.stopTerm();
        term = null;
      }
    }
    if (timer != null)
      timer.stop();
  }


  private void showError(String errorMsg){
    JOptionPane.showMessageDialog(
      DTFrame.dtPane,errorMsg,"Error",JOptionPane.ERROR_MESSAGE);
  }

  class execExperiment{
    public execExperiment(){
      // If the run was aborted before the worker got here, nothing is started.
      if(expDone)
      return;
      DBHandler dbh = null;
      if(global.chosenDBMS.equalsIgnoreCase("SYBASE")){
        dbh = new SybaseHandler();
      }
      else if(global.chosenDBMS.equalsIgnoreCase("DB2")){
        dbh = new DB2Handler();
      }

      // Database Initialization
      boolean initSuccess = dbh.initDB();
      if (initSuccess){

        timer = (new Timer(
          ONE_SECOND,
          new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              ++currentTime;
              showTime = (System.currentTimeMillis()-showStartTime) / ONE_SECOND;
              showEndTime = (System.currentTimeMillis()-showStartTime) / ONE_SECOND;
              // For example, with executeTime 60 the 60th tick makes currentTime 60 and stops
              // every terminal; an abort is also caught here, on the next tick.
              if (currentTime >= getLengthOfExp() || expDone == true){
                showEndTime = (System.currentTimeMillis()- showStartTime) / ONE_SECOND;
                System.out.println("Experiment done, it was executed for "+showEndTime+" seconds\n");
                stopExperiment();
              }
            }
          }));

        showStartTime = System.currentTimeMillis();
        timer.start();

        //create terminals
        for(i=0; i<num; i++){
          Terminal tempTerm = new Terminal(i);
          terminals.add(i,tempTerm);
          tempTerm.start();
          String termName = tempTerm.getName();
          System.out.println("JY2001Msg: this terminal is No."+i+"Name"+termName);
        }

        try{
          //waiting for finish
          for(i=0; i<num; i++){
            term = (Terminal)terminals.elementAt(i);
            // Blocks until each terminal thread ends, taking them in creation order.
            term.join();
          }
        }catch(InterruptedException e){
          expError = true;
          expDone = true;
          System.out.println("InterruptedException occured in Running Experiment!");
        }

        if (!expError){
          int numOfStopedTerms = 0;
          // Runs only after a clean join, and rechecks every terminal until none of them is alive.
          while (numOfStopedTerms < num){
            numOfStopedTerms = 0;
            for(i=0; i<num; i++){
              term = (Terminal)terminals.elementAt(i);
              if (! term.isAlive())
              numOfStopedTerms += 1;
            }
          }
        }

        //calculate the deadlocks
        for(i=0;i<num; i++){
          term = (Terminal)terminals.elementAt(i);
          System.out.println("RUNEXP - Terminal "+ i +" #DeadLock : "+term.numOfDeadlocks);
          // Adds to the static total that getNumOfDeadlocks returns.
          numOfDeadlocks += term.numOfDeadlocks;
        }

        System.out.println("\nTotal: "+numOfDeadlocks + " deadlocks.\n");
      }
      else{
        // When setup fails, neither the timer nor any terminal has been started.
        showError("Database Initialization Failed!");
        expError = true;
        expDone = true;
        return;
      }
      // Set last, so once expDone is seen the deadlock total is complete.
      expDone = true;
    }
  }
}
