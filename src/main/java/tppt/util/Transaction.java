/*
 * Runs one benchmark transaction by reflection and adds its outcome to shared totals. A
 * Transaction holds a class name, a method name, parameter types and names, argument values and an
 * isolation level. execTransaction sets the isolation level on the first argument's Connection,
 * loads the class through GlobalData.mcl, invokes the named method on a new instance and times the
 * call. The earliest start and latest end go to GlobalData through static synchronized methods,
 * and the result code picks which counters recordTransRT adds to, on the GlobalData.transactions
 * entry with the same transName. Setup or invocation failures set RunExperiment.expError and
 * expDone, show a dialog and return a code from -201 to -209.
 */
package tppt.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import tppt.db.GlobalData;
import tppt.gui.DTFrame;

public class Transaction
{
    String transClassName;
    public String transName;
    String returnType;
    /**
     * Parameter types are simple names: "Connection" maps to java.sql.Connection, and any other
     * value is looked up under java.lang, so "Integer" becomes java.lang.Integer.
     */
    Vector parameterTypes;
    Vector parameterNames;
    Vector argumentValues;
    /**
     * Rises once per setParameterNames call, so it stays equal to the size of parameterNames.
     */
    int paraCount;
    /**
     * Starts as Connection.TRANSACTION_SERIALIZABLE and is applied to the Connection in
     * execTransaction before every call.
     */
    int isolationLevel;

    //output
    public double responseTime=0;
    /**
     * On an entry of GlobalData.transactions, responseTime and transCounter add up the
     * milliseconds and count of succeeded runs, so total over count gives the mean response time.
     */
    public int transCounter=0;
    /**
     * The matching shared entry adds to NumOfDeadLock and DeadLockTime for each deadlocked
     * outcome; on the running instance DeadLockTime holds only the last deadlocked call's
     * duration.
     */
    public int NumOfDeadLock=0;
    public double DeadLockTime=0;
    public double AccDeadLockTime=0;

    public int NumOfSuccess;
    public double SuccessTime;
    /**
     * The count and milliseconds of logically failed outcomes are added here on the matching
     * shared entry.
     */
    public int NumOfLogicFail;
    public double LogicFailTime;


    public static final int DEADLOCKED=-5;
    public static final int LOGICALLYFAILED=-2; //Proactively abort

    public static final int SUCCEEDED=0;        //Transaction succeeded.
    public static final int EXCEPTION=-1;


    public int EachDeadLock=0;          //each transactor's dead lock count

    public Transaction(String transClassName, String transName, String returnType)
    {
	this.transClassName = transClassName;
	this.transName = transName;
	this.returnType = returnType;
	this.parameterTypes = new Vector(0,1);
	this.parameterNames = new Vector(0,1);
	this.argumentValues = new Vector();
	this.isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
	this.paraCount = 0;
    }

    public void setParameterTypes(int parameterIndex, String parameterType)
    {
	// Inserts at parameterIndex and shifts later entries; an index above the current size throws
	// ArrayIndexOutOfBoundsException, so indices must be given in order from 0.
	parameterTypes.add(parameterIndex, parameterType);
    }

    public void setParameterNames(int parameterIndex, String parameterName)
    {
	parameterNames.add(parameterIndex, parameterName);
	paraCount ++;
    }

    public void setArgumentValues(int parameterIndex, Object argumentValue)
    {
    }

    public void setIsolationLevel(int level)
    {
	isolationLevel = level;
    }

    public String getTransClassName()
    {
	return this.transClassName;
    }

    public String getTransName()
    {
	return this.transName;
    }

    public Vector getParaNames()
    {
        return parameterNames;
    }

    public int getIsoLevel()
    {
	return this.isolationLevel;
    }

    /**
     * Builds a new Transaction with cloned parameter and argument vectors, so adding to the copy's
     * lists leaves this one's unchanged while the elements stay shared; output counters are not
     * carried over and start at their defaults.
     */
    public Transaction copy()
    {
	Transaction transCopy = new Transaction(this.transClassName,
						this.transName,
						this.returnType);
	transCopy.parameterTypes = (Vector)this.parameterTypes.clone();
	transCopy.parameterNames = (Vector)this.parameterNames.clone();
	transCopy.argumentValues = (Vector)this.argumentValues.clone();
	transCopy.isolationLevel = this.isolationLevel;
	transCopy.paraCount = this.paraCount;

	return transCopy;
    }

    public String toString()
    {
	String transInfo =
	  new StringBuffer("\nTransaction Class: ")
	      		.append(this.transClassName)
			.append("\n")
			.append("Transaction Name:  ")
			.append(this.transName)
			.append("\n")
			.append("Return Type:       ")
			.append(this.returnType)
			.append("\n")
			.append("Parameter Types:   ")
			.append(this.parameterTypes.toString())
			.append("\n")
			.append("Parameter Names:   ")
			.append(this.parameterNames.toString())
			.append("\n")
			.append("Isolation Level:   ")
			.append(Integer.toString(this.isolationLevel))
			.append("\n").toString();
	return transInfo;
    }

    /**
     * Shows errorMsg in a modal error dialog parented to DTFrame.dtPane, which blocks until the
     * user closes it.
     */
    void showError(String errorMsg) {
    	JOptionPane.showMessageDialog(DTFrame.dtPane, errorMsg, "Error",JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the invoked method's int result, EXCEPTION when the method returns -1, or a negative
     * code from -201 to -209 when setup or invocation fails.
     */
    public int execTransaction()
    {
	Class[] parameterClasses = new Class[parameterTypes.size()];
	Class classVar = null;

	// Set transaction isolation level based on value in Transaction object.
	if (parameterNames.size() > 0)
	  {
	      // Only when at least one parameter name is set is the first argument value taken as the
	      // Connection the transaction uses, so the level covers the whole call.
	      Connection conn = (Connection) argumentValues.elementAt(0);
	      try
		{
		    conn.setTransactionIsolation(this.isolationLevel);
		}
	      catch (SQLException sqle)
		{
		    RunExperiment.expError = true;
		    RunExperiment.expDone = true;
		    showError(new StringBuffer("Failure setting isolation level for ").append(transName).append(": ").append(sqle.getMessage()).toString());
		    System.out.println("Failure setting isolation level: " + sqle.getMessage());
		    return (-208);
		}
	  }

	Integer result;
	try
	  {
	      // The loop runs over parameterNames but indexes parameterTypes, so each name needs a
	      // type at the same index.
	      for (int i = 0; i < parameterNames.size(); i ++)
		{
		    String paraType;
		    if (((String)parameterTypes.elementAt(i)).equals("Connection"))
			paraType = "java.sql.Connection";
		    else
			paraType = "java.lang."
					      + parameterTypes.elementAt(i);
		    parameterClasses[i] = Class.forName(paraType);
		}
		String classPath=GlobalData.sourceDir+File.separator+transClassName+GlobalData.sourceFileExt;
		// The path joins GlobalData.sourceDir, the separator, the class name and
		// GlobalData.sourceFileExt; a failed load is caught below as -209.
		classVar = GlobalData.mcl.loadClass(classPath,transClassName);

		 // getMethod finds only public methods whose parameter classes match parameterClasses
		 // exactly.
		 Method method = classVar.getMethod(transName, parameterClasses);
		// The timer covers only the invoke, so class loading and method lookup stay out of
		// responseTime.
		long startTime=System.currentTimeMillis();

		// newInstance needs a public no-argument constructor, and the method must return int or
		// Integer, since invoke boxes an int result and the cast expects Integer.
		result = (Integer) method.invoke(classVar.newInstance(),
	                                                  argumentValues.toArray());

		long endTime=System.currentTimeMillis();

		// Milliseconds held as a double; a start of 5000 and an end of 5042 give 42.0.
		responseTime = endTime-startTime;


		//record global start run time and end run time
		recordStartTime(startTime);
		// Both times are recorded before the result is checked, so even an EXCEPTION result widens
		// the global time window.
		recordEndTime(endTime);


//        recordType -5: deadlock
//                   -2: logically failed
//                   -1: exception, the transaction is aborted with an error
//                   0:  succeeded (any result >= 0)

        int recordtype=-1000;

        // Any non-negative result counts as success. A negative value other than -5, -2 or -1,
        // such as -3, leaves recordtype at -1000, so nothing is recorded and -3 is returned
        // unchanged.
        if (result.intValue() >=0)   recordtype=SUCCEEDED;
        else if (result.intValue()==DEADLOCKED) recordtype=DEADLOCKED;//deadlock
	    else if (result.intValue()==LOGICALLYFAILED) recordtype=LOGICALLYFAILED;//logically failed
   	    else if (result.intValue()==EXCEPTION){
                recordtype=EXCEPTION;
                // An EXCEPTION result shows a dialog and returns before recording, so it adds to
                // no totals.
                showError(new StringBuffer("execTransaction result is ").append(result).toString());
             return EXCEPTION;
   	}

        //now after all the check will record the time into global's perspectives.
        if (responseTime>=0&&recordtype!=-1000) recordTransRT(responseTime,recordtype);
	  }
	catch (ClassNotFoundException cnfe)
	  {
	      // Each failure below stops the experiment through RunExperiment.expError and expDone,
	      // shows a dialog and returns its own code: -201 class, -202 security, -203 method, -204
	      // instantiation, -205 access, -206 argument, -207 exception inside the transaction, -209
	      // class load.
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer("Class ").append(cnfe.getMessage()).append(" not found").toString());
	      System.out.println("Class " + cnfe.getMessage() + " not found\n");
	      return (-201);
	  }
	catch (SecurityException se)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(se.getMessage()).toString());
	      System.out.println("security exception: " + se.getMessage() + "\n");
	      return (-202);
	  }
	catch (NoSuchMethodException nm)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(nm.toString()).toString());
	      System.out.println("Method " + nm.getMessage() + " not found\n");
	      return (-203);
	  }
	catch (InstantiationException ie)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(ie.toString()).toString());
	      System.out.println("instantiation error\n");
	      return (-204);
	  }
	catch (IllegalAccessException ie)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(ie.toString()).toString());
	      System.out.println("illegal access\n");
	      return (-205);
	  }
	catch (IllegalArgumentException ie)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(ie.toString()).toString());
	      System.out.println(ie.toString());
	      return (-206);
	  }
	catch (InvocationTargetException ite)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      // The transaction's own exception is unwrapped with getTargetException so the dialog
	      // shows its message.
	      showError(new StringBuffer("Exception error caught in transaction ").append(transName).append(":\n").append(ite.getTargetException().toString()).toString());
	      return (-207);
	  }
	catch (ClassNotLoadedException cnle)
	  {
	      RunExperiment.expError = true;
	      RunExperiment.expDone = true;
	      showError(new StringBuffer(String.valueOf(transName)).append(": ").append(cnle.toString()).toString());
	      System.out.println(cnle.toString());
	      return (-209);
	  }

	// Reached only when the try completes, so result is set; success, deadlock and logical failure
	// all return the method's own value.
	return result.intValue();
    }

    //global start time save; static, so every terminal's copy takes the same lock
    public static synchronized void recordStartTime(long startTime){
        // Zero means no start has been recorded yet; otherwise the earliest wins, so starts of
        // 1000 then 900 leave 900.
        if(GlobalData.transStartTime==0) GlobalData.transStartTime=startTime;
        else if ( startTime<GlobalData.transStartTime) GlobalData.transStartTime=startTime;
    }

    //global end time save
    public static synchronized void recordEndTime(long endTime){
       // Keeps the latest end seen, so the window spans every recorded call.
       if (endTime>GlobalData.transEndTime) GlobalData.transEndTime=endTime;
    }


    //transaction record
    //if it is successful
    public synchronized void recordTransRT(double responseTime,Integer result){
       // Synchronized only on this instance, this overload records only results of zero or more
       // into the first entry whose transName matches, and does nothing if none matches.
       if(result.intValue()>=0){
     		for(int i=0;i<GlobalData.transactions.size();i++)
     		    if (((Transaction)GlobalData.transactions.elementAt(i)).transName.compareTo(transName)==0)
     		    {
                        ((Transaction)GlobalData.transactions.elementAt(i)).responseTime+=responseTime;
     		        GlobalData.responseTime+=responseTime;

             		((Transaction)GlobalData.transactions.elementAt(i)).transCounter++;//specific transaction counter
     		        GlobalData.transCounter++;//global transaction counter
             		return;
     		    }
	   	}
    }

    //transaction record by outcome: deadlocked, logically failed or succeeded
    public synchronized void recordTransRT(double responseTime,int whichTime)
    {
      // each terminal runs its own copy, so the shared totals take the class lock
      synchronized (Transaction.class) {
        // Each case updates the first entry in GlobalData.transactions whose transName equals this
        // one's, plus the matching GlobalData total.
        switch(whichTime){
            case DEADLOCKED:
                    DeadLockTime=responseTime;
		    for(int i=0;i<GlobalData.transactions.size();i++){
		        if (((Transaction)GlobalData.transactions.elementAt(i)).transName.compareTo(transName)==0)
	                {
//                              Accumulative Dead Lock time
                            ((Transaction)GlobalData.transactions.elementAt(i)).DeadLockTime+=responseTime;
                            GlobalData.DeadLockTime+=responseTime;

//                              Accumulative Dead Lock times
                            GlobalData.NumOfDeadLock++;
                            ((Transaction)GlobalData.transactions.elementAt(i)).NumOfDeadLock++;

                            System.out.println("JY2000Msg NumOfDL:"+((Transaction)GlobalData.transactions.elementAt(i)).NumOfDeadLock+"\n");
                     		// Returns right after the first match, so deadlocks never reach
                     		// initDLcounter; the break below runs only when no entry matches.
                     		return;
	                }//end if
		    }//end for
            break;

	    case LOGICALLYFAILED:
		    for(int i=0;i<GlobalData.transactions.size();i++)
		        if (((Transaction)GlobalData.transactions.elementAt(i)).transName.compareTo(transName)==0)
	                {
		        	((Transaction)GlobalData.transactions.elementAt(i)).LogicFailTime+=responseTime;
			        GlobalData.LogicFailTime+=responseTime;
			        GlobalData.NumOfLogicFail++;
	        	        ((Transaction)GlobalData.transactions.elementAt(i)).NumOfLogicFail++;
                   		// This break leaves the for loop, not the switch, so initDLcounter still
                   		// runs after a match.
                   		break;
                	}
                initDLcounter();
            break;
            	case SUCCEEDED:
		        for(int i=0;i<GlobalData.transactions.size();i++){
		        if (((Transaction)GlobalData.transactions.elementAt(i)).transName.compareTo(transName)==0){
		            ((Transaction)GlobalData.transactions.elementAt(i)).responseTime+=responseTime;
			    	GlobalData.responseTime+=responseTime;
                    GlobalData.transCounter++;
                 	((Transaction)GlobalData.transactions.elementAt(i)).transCounter++;//of course can be seen as successful

		   			break;
                    }//end if
    			}//end for
                // As in the logical-failure case, the inner break only ends the search, and
                // initDLcounter runs whether or not an entry matched.
                initDLcounter();
    		break;

    		default:
  	    		System.out.println("Illegal value at recordRT class, experiment is terminating....\n");
        		initDLcounter();
            break;
	}
      }
    }

 public static void initDLcounter(){
    }

 public static void updateDLcounter(){
    }


}
