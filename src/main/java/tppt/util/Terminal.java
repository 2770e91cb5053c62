/*
 * Runs one simulated database terminal as its own thread, replaying a per-terminal script of
 * transaction names over a private JDBC connection. run builds the script path, calls openArgFiles
 * (which first splits each terminal-key value file among terminals, then opens every argument file
 * the script needs), connects, and loops over the script, rewinding at its end. A ">>" line draws
 * fresh session key values. Any other line goes to runTransaction, which fills parameters from
 * session values, terminal-key values or argument files and retries on deadlock. Failures set the
 * static RunExperiment.expError and expDone flags that the rest of the experiment reads, and
 * stopTerm ends the loop from another thread.
 */
package tppt.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import tppt.db.GlobalData;
import tppt.gui.DTFrame;

//------------------------------------------------------------------------------
// Source file: Terminal.java
// Each of the terminals has its own database connection
class Terminal extends Thread
{
  /**
   * Multiplier that turns GlobalData.thinkTime from seconds into the milliseconds Thread.sleep
   * expects.
   */
  final int ONE_SECOND = 1000;

  /**
   * Opened by dbConnect inside run, passed as argument 0 of every transaction, and closed after
   * the script loop ends.
   */
  Connection connection = null;

  /**
   * Grows by one for every deadlocked execution in runTransaction, including the last one that
   * gives up.
   */
  int numOfDeadlocks = 0;		// for this terminal
    
  /**
   * Used both as this terminal's offset when splitting terminal-key files and in its script file
   * name.
   */
  private int terminalNum;
  /**
   * Retries after the first deadlock, so one transaction line can execute at most numOfRetry + 1
   * times.
   */
  private int numOfRetry = 3;

  boolean script_cycle = false;

  /**
   * Volatile so that a stopTerm call from another thread is seen by the loop in run.
   */
  private volatile boolean stop = false;		// stop marker

  /**
   * Set by run before openArgFiles, which reads it, so run must assign it first.
   */
  private String scriptFileName = null;

  /* Three Vectors: the opened argument files, the values selected for the
     session keys, and the values held for the terminal keys. */

  private Vector argumentFiles = new Vector();
  /**
   * Indexed by position in GlobalData.sessKeys; selectSessKeyValues inserts with add, so after two
   * ">>" lines with two keys the vector is [a2, b2, a1, b1] and lookups by index always read the
   * newest values.
   */
  private Vector sessKeysValues = new Vector();
  /**
   * One TermKeyValues per entry of GlobalData.termKeys, at the same index, filled by
   * selectTermKeyValues.
   */
  private Vector termKeysValues = new Vector();

  private GlobalData global = new GlobalData();

  // Standard Constructor
  Terminal(int num)
  {
    terminalNum    = num;
  }

  /**
   * Modal error dialog on DTFrame.dtPane; it blocks the calling terminal thread until the user
   * closes it.
   */
  void showError(String errorMsg){
    JOptionPane.showMessageDialog( DTFrame.dtPane,
	    	    errorMsg, "Error", JOptionPane.ERROR_MESSAGE );
  }

  // Establish a connection
  boolean dbConnect(String user, String passwd)
  {
    // The driver properties carry the proxy setting from GlobalData along with the account name
    // and password.
    Properties prop = new Properties();
    String proxy    = GlobalData.proxy;
    String jdbcDriver = GlobalData.dbDriver;
    String url    = GlobalData.dbURL;
    prop.put("user", user); 
    prop.put("password", passwd);
    prop.put("proxy", proxy);

    try {
      // Loading the driver class by name lets it register with DriverManager before getConnection
      // is called.
      Class.forName(jdbcDriver);
    }
    catch(Exception e) {
      // Setting both flags marks the whole experiment as failed and finished, not just this
      // terminal.
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      showError("Terminal " + terminalNum + ": Failure Loading Driver");
      System.out.println("Terminal " + terminalNum + ": Failure Loading Driver.\n");
      return false;
    }

    try {
      connection = DriverManager.getConnection(url, prop);
      return true;

    }
    catch(SQLException sqle) {
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      System.out.println(sqle);
      showError("Terminal " + terminalNum + ": Database Connection Error");
      System.out.println("Terminal " + terminalNum + ": Database Connection Error.\n");
      return false;
    }
  }

  // get the specified transaction
  Transaction getTrans(String procName)
  {
    // A match needs both names: transName equal to procName and transClassName equal to procName
    // plus the global suffix.
    String className = procName.concat(GlobalData.transClassSuffix);
    Transaction transaction = null;
    int i;
    int size = GlobalData.transactions.size();

    for(i=0; i<size; i++){
      // Each candidate is passed through copy() and that result is returned, so argument filling
      // works on the returned object rather than the entry held in GlobalData.transactions.
      transaction = ((Transaction)GlobalData.transactions.elementAt(i)).copy();
      if((transaction.transClassName.compareTo(className) == 0) &&
	 (transaction.transName.compareTo(procName) == 0))
	break;
    }

    // When the loop runs out without a match, transaction still holds the last candidate, so it is
    // reset to null here.
    if(i>=size)
      transaction = null;

    return transaction;
  }

  // select transaction key values
  boolean selectTermKeyValues()
  {
    int i, j, count;
    RandomAccessFile argFile = null;
    TermKeyValues termKeyValue = null;
    Vector lines;
    String keyword, line;
    String fileName;
    Class cls = null; 

    for(i=0; i<GlobalData.termKeys.size(); i++)
    {
      keyword = (String)GlobalData.termKeys.elementAt(i);
      termKeyValue = new TermKeyValues(keyword);
      fileName = GlobalData.argDir.concat(File.separator + keyword + GlobalData.argFileExt);

      try {
        argFile = new RandomAccessFile(fileName, "r");
	line = argFile.readLine();	// retrieve a line
      }
      catch(FileNotFoundException e){
	RunExperiment.expError = true;
	RunExperiment.expDone  = true;
	showError("Terminal " + terminalNum + ": " + fileName + " not found");
	System.out.println("Terminal " + terminalNum + ": Error: " + e.getMessage());
	return false;   
      }
      catch (IOException ioe){
	RunExperiment.expError = true;
	RunExperiment.expDone  = true;
	showError("Terminal " + terminalNum + ": " + ioe.getMessage());
	System.out.println("Terminal " + terminalNum + ": Error: " + ioe.getMessage());
	return false;
      }
      j = 0;
      lines = new Vector();
      // Collects every non-blank, trimmed line of the key file; j counts them.
      while (line != null)		// Loop all the way to the end
      {
	line = line.trim();
	if (line.length() == 0){
	  // skip this line, do nothing
	}
        else{
          lines.addElement(line);
	  j++;
        }

	try {
	  line = argFile.readLine();
        }
        catch (IOException ioe){
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
	  showError("Terminal " + terminalNum + ": " + ioe.getMessage());
	  System.out.println("Terminal " + terminalNum + ": IO Exception: " +
	    ioe.getMessage() + "\n");
	  return false;
	}
      }// End while

      // each terminal takes every numOfTerminals-th line, starting at its own number
      count = 0;
      // Lines are dealt round-robin among terminals: with 10 lines and 3 terminals, 10 % 3 = 1, so
      // terminal 0 gets 4 lines (0, 3, 6, 9) while terminals 1 and 2 get 3 each (1, 4, 7 and 2, 5,
      // 8).
      if(terminalNum < (j%GlobalData.numOfTerminals))
	count = j/GlobalData.numOfTerminals + 1;
      else
	count = j/GlobalData.numOfTerminals;

      try{
        cls = Class.forName("java.lang.String");
      }
      catch(ClassNotFoundException e){
	System.out.println("Terminal " + terminalNum + ": Error: " + e.getMessage());
	return false;
      }
      
      // Builds a String array of length count by reflection.
      termKeyValue.values = (String[])Array.newInstance(cls, count);
      for(j=0; j<count; j++)
	termKeyValue.values[j] = (String)lines.elementAt(j*GlobalData.numOfTerminals+terminalNum);

      // Keys are added in loop order, so index i here lines up with index i in
      // GlobalData.termKeys.
      termKeysValues.add(i, termKeyValue);

      try {
        argFile.close();		// Close the temporary file
      }
      catch (IOException ioe){
	System.out.println(ioe.getMessage());
      }
    }// End for()

    return true;
  }

  // open the argument files before running any transaction
  boolean openArgFiles()
  {
    int i,j,size;
    RandomAccessFile argFile = null;
    RandomAccessFile scriptFile = null;
    boolean result;
    String keyword;
    String fileName;
    String line;
    OpenedFiles openedFile = null;
    OpenedFiles tempFile;
    Transaction transaction = null; 

    // Terminal-key values must be loaded first, because the loop below compares session keys
    // against termKeysValues by index.
    result = selectTermKeyValues();

    if(result == false){
      System.out.println("Terminal " + terminalNum + ": selectTermKeyValues failed!");
      return false;
    }

    size = GlobalData.sessKeys.size();
    for(i=0; i<size; i++){
      keyword = (String) GlobalData.sessKeys.elementAt(i);
      // A session key that is also a terminal key takes its values from termKeysValues, so only
      // the other session keys get their files opened.
      for(j=0; j<GlobalData.termKeys.size(); j++)
        if(keyword.compareTo(((TermKeyValues)termKeysValues.elementAt(j)).termKey) == 0)
          break;

      if(j>=GlobalData.termKeys.size())	// if it is a session key
      {
        fileName = GlobalData.argDir.concat(File.separator + keyword + GlobalData.argFileExt);

        try {
          argFile = new RandomAccessFile(fileName, "r");
          openedFile = new OpenedFiles(fileName, argFile);
        }
        catch(FileNotFoundException e){ 	// wrong file reference
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
	  showError("Terminal " + terminalNum + ": " + fileName + " not found");
	  System.out.println("Terminal " + terminalNum + ": File " + fileName +
          			" not found.");
	  return false;
        }

        argumentFiles.addElement(openedFile);
      }// End if(j)
    }// End for(i)

    // Reads the whole script once so that every argument file any listed transaction needs is
    // already open before the run starts.
    try{
      scriptFile = new RandomAccessFile(scriptFileName, "r");
      line = scriptFile.readLine();
    }
    catch(IOException ioe){
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      showError("Terminal " + terminalNum + ": failure in reading file " + scriptFileName);
      System.out.println("Terminal " + terminalNum + ": failure reading file " + scriptFileName);
      return false;
    }

    while(line != null)
    { 	// until end of file
      line = line.trim();
      if((line.length() == 0) || (line.compareTo(">>") == 0)){
	// skip this line, continue to read next line
      }
      else{
        // Each transaction named in the script is checked here, so an unknown procedure fails at
        // setup rather than mid-run.
        transaction = this.getTrans(line);
        if(transaction == null){
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
	  showError("Terminal " + terminalNum + ": procedure " + line + " not found");
	  System.out.println("Terminal" + terminalNum + "Procedure " + line + " not found.");
	  try{ scriptFile.close(); } catch(IOException ie){}
	  return false;
        }
        // Parameter 0 is the connection, which runTransaction fills itself.
        for(i=1; i<transaction.parameterNames.size(); i++){// ignore first conn paramter
	  String arg = ((String)transaction.parameterNames.elementAt(i)).trim();
	  fileName = GlobalData.argDir.concat(File.separator + arg + GlobalData.argFileExt);
          for(j=0; j<GlobalData.termKeys.size(); j++){
	    if(arg.compareTo((String)GlobalData.termKeys.elementAt(j)) == 0)
	      break;
          }
          // Terminal-key parameters need no file; others share one open stream per file name.
          if(j>=GlobalData.termKeys.size()){
	    size = argumentFiles.size();	// find the argument file
	    for(j=0; j<size; j++){		// in which value is stored
              tempFile = (OpenedFiles)argumentFiles.elementAt(j);
              if(tempFile.fileName.compareTo(fileName) == 0)
                break;
	    }

	    // Files opened earlier in this method, including session-key files, are matched by name
	    // and not opened twice.
	    if(j>=size){		// argument file is not opened yet
	      try {
	        argFile = new RandomAccessFile(fileName, "r");
	      }
	      catch(FileNotFoundException e){ 	// wrong file reference
	        RunExperiment.expError = true;
	        RunExperiment.expDone  = true;
	        showError("Terminal " + terminalNum + ": " + fileName + " not found");
	        System.out.println("Terminal " + terminalNum + ": File " + fileName +
          			" not found.");
	        try{ scriptFile.close(); } catch(IOException ie){}
	        return false;
	      }

	      openedFile = new OpenedFiles(fileName, argFile);
	      argumentFiles.addElement(openedFile);
            }
          }
        }
      }

      try{
        line = scriptFile.readLine(); 	// read another procedure
      }
      catch(IOException ioe){
        RunExperiment.expError = true;
        RunExperiment.expDone  = true;
        showError("Terminal " + terminalNum + ": " + ioe.getMessage());
        System.out.println("Terminal " + terminalNum + ": IO Exception\n");
        try{ scriptFile.close(); } catch(IOException ie){}
        return false;
      }
    }

    size = argumentFiles.size();
    try{
      scriptFile.close();
    }
    catch (IOException ioe){
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      showError("Terminal " + terminalNum + ": " + ioe.getMessage());
      System.out.println("Terminal " + terminalNum + ": IO Exception\n");
      return false;
    }

    return true;
  }

  // close argument files when terminal has to shutdown
  void closeArgFiles()
  {
    int i;
    // A close failure is only printed; the loop goes on to close the remaining files.
    for(i=0; i<argumentFiles.size(); i++) try{
      ((OpenedFiles)argumentFiles.elementAt(i)).fileStream.close();
    }
    catch (IOException ioe){
      System.out.println(ioe.getMessage());
    }
  }

  // select session key values
  boolean selectSessKeyValues()
  {
    String keyword, line, fileName, value;
    int size, index;
    int i, j;
    OpenedFiles openedFile = null;

    // Picks one value per session key: a terminal key yields its next rotating value, and any
    // other key yields the next non-blank line of its open file.
    for (i=0; i<GlobalData.sessKeys.size(); i++){
      keyword = (String) GlobalData.sessKeys.elementAt(i);
      for(j=0; j<GlobalData.termKeys.size(); j++){
        if(keyword.compareTo((String)GlobalData.termKeys.elementAt(j)) == 0){
	  size = Array.getLength(((TermKeyValues)termKeysValues.elementAt(j)).values);
	  index = ((TermKeyValues)termKeysValues.elementAt(j)).index;
	  // Round-robin over this terminal's share: with 3 values, index 0, 1, 2, 3 selects values 0,
	  // 1, 2, 0.
	  index = index % size;
	  value = ((TermKeyValues)termKeysValues.elementAt(j)).values[index];
	  // selectArgValues advances this same counter, so session and argument picks draw from one
	  // shared sequence.
	  index++;		// for next selection
	  ((TermKeyValues)termKeysValues.elementAt(j)).index = index;
	  sessKeysValues.add(i, value);
	  break;
        }
      }
      if(j>=GlobalData.termKeys.size()){	// session key
        fileName = GlobalData.argDir.concat(File.separator + keyword + GlobalData.argFileExt);
        for(j=0; j<argumentFiles.size(); j++){
          openedFile = (OpenedFiles) argumentFiles.elementAt(j);
          if(openedFile.fileName.compareTo(fileName) == 0)
            break;
        }
        // Session-key files are opened by openArgFiles, so a miss means setup did not run or
        // failed.
        if(j>=argumentFiles.size()){   // Object should be found
          System.out.println("Terminal " + terminalNum + ": Object not found.");
          return false;
        }
        try{
          line = openedFile.fileStream.readLine();
          while(line != null){
	    if(line.trim().length() == 0)
              line = openedFile.fileStream.readLine();
	    else
	      break;
          }
          // At end of file the stream is rewound and blank lines skipped again, so values cycle
          // through the file indefinitely.
          if(line == null){
	    openedFile.fileStream.seek(0);
	    line = openedFile.fileStream.readLine();
	    while(line != null && line.trim().length() == 0)
	      line = openedFile.fileStream.readLine();
          }
        }
        catch (IOException ioe){
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
          showError("Terminal " + terminalNum + ": failure in reading" + 
	    	  GlobalData.dbInitFile);
          System.out.println("Terminal " + terminalNum + ": failure in reading" + 
	    	  GlobalData.dbInitFile + "file");
          return false;
        }
        line = line.trim();
        // Inserted at index i so the newest value for each key sits at its key's position; see
        // sessKeysValues.
        sessKeysValues.add(i, line);

      }// if(j>=...)
    }   // for(i=0;i<...)

    return true;
  }

  // called for an argument that is not a session key; takes its value from
  // the terminal key values or from its argument file
  String selectArgValues(String arg)
  {
    int size, index;
    int i;
    String fileName, value;

    fileName = null;
    value = null;

    // Terminal-key arguments rotate through the same index that selectSessKeyValues uses.
    for(i=0; i<GlobalData.termKeys.size(); i++){
      if(arg.compareTo((String)GlobalData.termKeys.elementAt(i)) == 0){
	size = Array.getLength(((TermKeyValues)termKeysValues.elementAt(i)).values);
	index = ((TermKeyValues)termKeysValues.elementAt(i)).index;
	index = index % size;
	value = ((TermKeyValues)termKeysValues.elementAt(i)).values[index];
	index++;		// for next selection
	((TermKeyValues)termKeysValues.elementAt(i)).index = index;
	return value;
      }
    }
    
    fileName = GlobalData.argDir.concat(File.separator + arg + GlobalData.argFileExt);
    for(i=0; i<argumentFiles.size(); i++){
      String name = ((OpenedFiles)argumentFiles.elementAt(i)).fileName;
      if(fileName.compareTo(name) == 0)
        break;
    }
    // Returning null here makes runTransaction abort the experiment with code -101.
    if(i>=argumentFiles.size()){   // Object should be found
      System.out.println("Terminal " + terminalNum + ": Argument file " + arg + " not opened.");
      return value;
    }

    try{
      // The stream is shared across calls, so each call consumes the next non-blank line and wraps
      // to the start at end of file.
      value = ((OpenedFiles)argumentFiles.elementAt(i)).fileStream.readLine();
      while(value != null){
        if(value.trim().length() == 0)
	  value = ((OpenedFiles)argumentFiles.elementAt(i)).fileStream.readLine();
	else
	  break;
      }
      if(value == null){
	((OpenedFiles)argumentFiles.elementAt(i)).fileStream.seek(0);
	value = ((OpenedFiles)argumentFiles.elementAt(i)).fileStream.readLine();
	while(value != null && value.trim().length() == 0)
	  value = ((OpenedFiles)argumentFiles.elementAt(i)).fileStream.readLine();
      }
      value = value.trim();
    }
    catch (IOException ioe){
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      showError("Terminal " + terminalNum + ": failure in retrieving argument " + arg);
      System.out.println("Terminal " + terminalNum + ": Failure in retrieving value for argument " + arg);
      // A null result signals the read failure to runTransaction.
      value = null;
    }

    return value;
  }

  // run individual transaction
  int runTransaction(String procName)
  {
    int i,j,result;
    String value;
    Transaction transaction = null;

    value  = null;

    transaction = this.getTrans(procName);
    if(transaction == null){
      RunExperiment.expError = true;
      RunExperiment.expDone  = true;
      showError("Terminal " + terminalNum + ": procedure " + procName + " not found");
      System.out.println("Terminal " + terminalNum + ": Procedure " + procName + " not found.");
      // run treats a negative result that is not one of the Transaction status constants as a
      // serious error and aborts.
      return -100;
    }

    if(transaction.parameterNames.size() > 0){
      // Slot 0 always holds this terminal's connection, and parameter i gets slot i.
      transaction.argumentValues.add(0, connection);
      for(i=1; i<transaction.parameterNames.size(); i++){
        String arg = (String)transaction.parameterNames.elementAt(i);
        // Session key values take priority; the index j in sessKeys is also the index of the
        // newest value in sessKeysValues.
        for(j=0; j<GlobalData.sessKeys.size(); j++){
	  String keyword = (String)GlobalData.sessKeys.elementAt(j);
	  if(arg.compareTo(keyword) == 0){
	    value = (String)sessKeysValues.elementAt(j);
	    break;
	  }
        }
        if(j>=GlobalData.sessKeys.size())
	  value = selectArgValues(arg);

        if(value == null){
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
	  showError("Terminal " + terminalNum + ": failure retrieving argument " + arg);
	  System.out.println("Terminal " + terminalNum + ": failure retrieving argument " + arg);
	  return -101;
        }
        transaction.argumentValues.add(i, value);
      }
    }

    Transaction.initDLcounter();
    result = transaction.execTransaction();
    i = 0;
    // With numOfRetry = 3, a transaction that deadlocks four times runs four times, adds 4 to
    // numOfDeadlocks, and returns DEADLOCKED. Each deadlock also increments EachDeadLock on the
    // shared entry with the same name, under the Transaction.class lock because all terminals
    // update those entries.
    while(result == Transaction.DEADLOCKED){	// deadlock: retry up to numOfRetry times
      if(i < numOfRetry){
        i++;
	numOfDeadlocks++;

	try{
	  // A 10 ms pause before each retry.
	  Thread.sleep(10);
	  for(int jy=0; jy < GlobalData.transactions.size(); jy++){
		 if(((Transaction)GlobalData.transactions.elementAt(jy)).transName.compareTo(transaction.getTransName()) == 0){
		 	synchronized(Transaction.class){ ((Transaction)GlobalData.transactions.elementAt(jy)).EachDeadLock++; }
			break;
		 }
	  }
	  System.out.println("Terminal " + terminalNum + ": Retry for the " +
		  i + " time");
	  result = transaction.execTransaction();
	}
	catch(InterruptedException e){
	  System.out.println("Terminal " + terminalNum + "can't sleep!");
	  // An interrupted pause returns -1, which run's switch then handles.
	  return -1;
	}
      }
      else{
	numOfDeadlocks++;
	for(int jy=0; jy < GlobalData.transactions.size(); jy++){
	 	 if(((Transaction)GlobalData.transactions.elementAt(jy)).transName.compareTo(transaction.getTransName()) == 0){
		 	synchronized(Transaction.class){ ((Transaction)GlobalData.transactions.elementAt(jy)).EachDeadLock++; }
			System.out.println("Voi la! 3 deadlocks...");
			break;
		 }
	}
	break;
      }
    }

    return result;
  }

  // The main procedure for the class
  public void run()
  {
    String line;
    int result;
    boolean res;
    RandomAccessFile scriptFile = null;

    if(!RunExperiment.expDone && !stop)
    {
      // Each terminal reads its own script, scriptDir/Terminal<n> plus the script extension.
      scriptFileName = GlobalData.scriptDir.concat(File.separator + "Terminal" +
		       terminalNum + GlobalData.scriptFileExt);

      // The return value is not checked; the global done flag or a stop request is what ends the
      // run here.
      res = openArgFiles();
      if(RunExperiment.expDone == true || stop == true){
	closeArgFiles();
	return;
      }

      // The connection is opened only after all files are in place, and it is closed after the
      // loop exits through stop.
      res = dbConnect(GlobalData.accntName, GlobalData.accntPasswd);
      if(res == false){
	System.out.println("Terminal " + terminalNum + ": dbConnect() failed.\n");
	return;
      }

      try{
        scriptFile = new RandomAccessFile(scriptFileName, "r");
        line = scriptFile.readLine();
      }
      catch(IOException ioe){
	RunExperiment.expError = true;
	RunExperiment.expDone  = true;
        showError("Terminal " + terminalNum + ": failure in reading " + GlobalData.dbInitFile);
        System.out.println("Terminal " + terminalNum + ": failure reading" + GlobalData.dbInitFile + "file");
        return;
      }        

      // Only the stop flag ends the loop; every other exit is a return from inside it.
      while(stop != true)
      {
        // At end of script the file is rewound, so the script repeats until the terminal is
        // stopped.
        if(line == null){	// end of script: start over
	  try{
	    scriptFile.seek(0);
	    line = scriptFile.readLine();
	  }
	  catch(IOException ioe){
	    System.out.println(ioe);		// output error message
	    return;				// terminate running
          }
	}
        line = line.trim();
        if(line.length() == 0){
	  // skip this line do nothing
        }
        else if(line.compareTo(">>") == 0){
	  // A ">>" line marks a session boundary and draws fresh session key values before the next
	  // transactions.
	  res = selectSessKeyValues();
	  if(res == false){
	    System.out.println("Terminal " + terminalNum + ": selectSessKeyValues() failed.\n");
	    return;
	  }
        }
        else{
	  result = runTransaction(line);
	  // Any non-negative result counts as a normal run.
	  if(result >= 0)		// Program runs normally
	    result = Transaction.SUCCEEDED;		// result meaningless
	  switch(result){
	    case Transaction.DEADLOCKED:  // deadlock
			  // A deadlock that outlasts all retries stops this terminal; the loop exits, and then
			  // the script, argument files and connection are closed.
			  stop = true;	// ends the loop, which then closes the files and connection
			  break;
	    case Transaction.LOGICALLYFAILED:  // Commit failed
	    case Transaction.SUCCEEDED:   // Normal commit
		          try{
		            // Think time between transactions follows both a normal and a logically failed
		            // commit.
		            Thread.sleep(GlobalData.thinkTime*ONE_SECOND);
		          }
		          catch(InterruptedException ie){
		            System.out.println("Terminal " + terminalNum + ": sleep interrupted\n");
		          }
		          break;
	    default:  // Serious error occur
		          RunExperiment.expError = true;
		          RunExperiment.expDone  = true;
		          showError("Experiment aborts due to errors in transaction "
			    + line + "\n" + "result is " + result);
		          return;
	  }
        }

        try{
	  line = scriptFile.readLine();
        }
        catch (IOException ioe){
	  RunExperiment.expError = true;
	  RunExperiment.expDone  = true;
	  showError("Terminal " + terminalNum + ": " + ioe.getMessage());
	  System.out.println("Terminal " + terminalNum + ": IO Exception\n");
	  return;
        }
      }     // End while(stop != true)
      try{
        scriptFile.close();
      }
      catch (IOException ioe){
        System.out.println(ioe.getMessage());
      }

      closeArgFiles();

      try {
        connection.close();
      }
      catch (SQLException sqle){
        System.out.println(sqle.getMessage());
      }
    }

    return;
  }

  /**
   * Prints this terminal's deadlock count and adds it to the experiment-wide total in
   * RunExperiment.
   */
  private synchronized void countDeadlocks()
  {
    System.out.println("\nTerminal " + terminalNum + ": " + numOfDeadlocks + " deadlocks.\n");
    RunExperiment.numOfDeadlocks = RunExperiment.numOfDeadlocks + numOfDeadlocks;
    System.out.println("\nTotal: " + RunExperiment.numOfDeadlocks + " deadlocks.\n");
  }

  /**
   * run checks the flag on entry, after openArgFiles and at the top of each loop pass, so a
   * transaction or think-time sleep already in progress finishes first.
   */
  public void stopTerm()
  {
    stop = true;
  }

}
