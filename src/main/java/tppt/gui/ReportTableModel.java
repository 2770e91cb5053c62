/*
 * A read-only Swing table model that holds a per-transaction response-time breakdown taken from
 * GlobalData.transactions. The constructor builds the rows once. Each transaction gives three
 * rows, one for each of Success, DeadLocked and Logic Fail, with total time, count, average and
 * isolation level. The view is padded to at least ten rows with blank cells, while writeRTTable
 * prints only the real rows, as fixed-width text, into an open file.
 */
package tppt.gui;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import tppt.db.GlobalData;
import tppt.util.Transaction;

class ReportTableModel extends AbstractTableModel {

  final String[] columnNames =
    new String[] {"Transaction", "Result Type", "Total Time", "Occurrence", "Avg Response Time", "Isolation level"};

  /**
   * Starts as a zero-row array so getRowCount and getValueAt work even when getRTList finds no
   * transactions.
   */
  Object[][] transRTList = new Object[][] {};
  /**
   * The number of transactions read, not the number of rows; the table holds 3 * transCount rows.
   */
  int transCount = 0;

  /**
   * The minimum row count the table reports, so a short report still fills a visible block of
   * rows.
   */
  final int minRowCount = 10;

  public ReportTableModel () {
    getRTList();
  }

  public int getColumnCount () {
    return columnNames.length;
  }

  /**
   * Two transactions give 6 real rows, so 10 are reported; four give 12, so 12 are reported.
   */
  public int getRowCount () {
    if (this.transRTList.length < minRowCount)
      return minRowCount;
    else
      return this.transRTList.length;
  }

  public String getColumnName (int col) {
    return columnNames[col];
  }

  /**
   * Rows past the real data exist only while padding is in effect; for example, with 6 real rows,
   * rows 6 to 9 return "".
   */
  public Object getValueAt (int row, int col) {
    if (this.transRTList.length < minRowCount && row > (this.transRTList.length - 1))
      return "";
    else
      return transRTList[row][col];
  }

  public boolean isCellEditable (int row, int col) {
    return false;
  }

  // This method is to get transaction RT info from the global collection of all
  // of the transactions. Since each transaction may have three different result
  // types, such as success, deadlocked, and logic fail, there are three rows in
  // the table for each transaction.
  // Return true if succeed in getting the list; false otherwise
  public boolean getRTList () {
    Transaction trans = null;

    // Because this is called only from the constructor, later changes to GlobalData.transactions
    // are not reflected in this model.
    transCount = GlobalData.transactions.size();

    // With no transactions the empty array and zero count stay in place, so the table shows ten
    // blank rows and writeRTTable writes only its header.
    if (transCount == 0)
      return false;

    transRTList = new Object[3 * transCount][6];

    for (int i = 0; i < transCount; i++) {
      trans = (Transaction) GlobalData.transactions.elementAt(i);

      // Row 3i holds the success figures, 3i+1 the deadlock figures and 3i+2 the logic-fail
      // figures. For example transaction 1 uses rows 3, 4 and 5.
      transRTList [3 * i][0] = trans.getTransName();
      transRTList [3 * i][1] = "Success";
      transRTList [3 * i][2] = Double.toString(trans.responseTime);
      transRTList [3 * i][3] = Integer.toString(trans.transCounter);
      // The average is computed only for a positive count, which avoids dividing by zero. A total
      // of 1500 over 3 occurrences gives "500.00", and a count of 0 gives "NA".
      if (trans.transCounter > 0) {
      	DecimalFormat form = new DecimalFormat("#,##0.00");
        transRTList [3 * i][4] = form.format( trans.responseTime / trans.transCounter);
      } else
        transRTList [3 * i][4] = "NA";
      // The isolation level is repeated on each of the three rows for the same transaction.
      transRTList [3 * i][5] = Integer.toString(trans.getIsoLevel());

      transRTList [3 * i + 1][0] = trans.getTransName();
      transRTList [3 * i + 1][1] = "DeadLocked";
      transRTList [3 * i + 1][2] = Double.toString(trans.DeadLockTime);
      transRTList [3 * i + 1][3] = Integer.toString(trans.NumOfDeadLock);
      if (trans.NumOfDeadLock > 0){
      	DecimalFormat form2 = new DecimalFormat("#,##0.00");
        transRTList [3 * i + 1][4] = form2.format( trans.DeadLockTime / trans.NumOfDeadLock);
      } else
        transRTList [3 * i + 1][4] = "NA";
      transRTList [3 * i + 1][5] = Integer.toString(trans.getIsoLevel());

      transRTList [3 * i + 2][0] = trans.getTransName();
      transRTList [3 * i + 2][1] = "Logic Fail";
      transRTList [3 * i + 2][2] = Double.toString(trans.LogicFailTime);
      transRTList [3 * i + 2][3] = Integer.toString(trans.NumOfLogicFail);
      if (trans.NumOfLogicFail > 0) {
        DecimalFormat form3 = new DecimalFormat("#,##0.00");
        transRTList [3 * i + 2][4] = form3.format( trans.LogicFailTime / trans.NumOfLogicFail);
      } else
        transRTList [3 * i + 2][4] = "NA";
      transRTList [3 * i + 2][5] = Integer.toString(trans.getIsoLevel());
    }
    return true;
  }

  // This method is to write the transaction response time table into the file
  public void writeRTTable (RandomAccessFile file) {
    try {
      file.writeBytes(
        adjustString("Transaction", 20) + "| " +
        adjustString("Result Type ", 17) + "| " +
        adjustString("Total Time ", 17) + "| " +
        adjustString("Occurrence ", 17) + "| " +
        adjustString("Avg Response Time", 17) + "| " +
        adjustString("Isolation level", 17) + "\n"
      );

      // Loops over 3 * transCount rows, so the padding rows that getValueAt reports are never
      // written.
      for (int i = 0; i < 3 * transCount; i++) {
        // Each cell is padded to 20 characters for the first column and 17 for the others,
        // separated by "| ", so rows line up as long as no value is longer than its width.
        file.writeBytes(
           adjustString(transRTList [i][0].toString(), 20) + "| " +
           adjustString(transRTList [i][1].toString(), 17) + "| " +
           adjustString(transRTList [i][2].toString(), 17) + "| " +
           adjustString(transRTList [i][3].toString(), 17) + "| " +
           adjustString(transRTList [i][4].toString(), 17) + "| " +
           adjustString(transRTList [i][5].toString(), 17) + "\n"
        );
      }
    } catch (IOException ioe) {
      System.out.println("IOException caught in ReportTableModel.writeRTTable()");
    }
  }

  /**
   * Pads s on the right with spaces up to n characters and never shortens it. "Success" padded to
   * 17 gets ten spaces, while a 25-character name passed with n = 20 is returned unchanged and
   * shifts the later columns.
   */
  public String adjustString(String s, int n){
  	String des=s;
  	while(des.length()<n){
  		des=des+" ";
  	}
  	return (des);
  }
}
