/*
 * Table model with one row per transaction in GlobalData.transactions, pairing the transaction's
 * name with a readable isolation-level label, padded with blank rows to at least ten. The list is
 * read from GlobalData when the model is built; cells change through setValueAt, and
 * setGlobalTransIso writes the chosen labels back onto the matching transactions as numeric
 * levels. isoLevelToString and isoLevelToNum convert between the codes 1, 2, 4 and 8 and the label
 * strings, and a label must match exactly for the round trip to work.
 */
package tppt.gui;

import javax.swing.table.AbstractTableModel;

import tppt.db.GlobalData;
import tppt.util.Transaction;

public class IsoTableModel extends AbstractTableModel {
    public final String [] columnNames = {"Valid Transactions",
                                          "Current Isolation Levels"};
    /**
     * Rows of {name, label}; it starts empty, so the padding logic works even when there are no
     * transactions.
     */
    public Object [][] transIsoList = {};

    /**
     * getRowCount never reports fewer rows than this, so a short or empty list still fills the
     * view.
     */
    final int minRowCount = 10;
    public IsoTableModel() {
        //construct transIsoList
        SetTransIsoList();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * For example, 3 transactions still give 10 rows, with rows 3 to 9 as blank padding, while 12
     * transactions give 12 rows.
     */
    public int getRowCount() {
        if (transIsoList.length < minRowCount) return minRowCount;
        else return transIsoList.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Padding rows show "" in both columns instead of indexing past the end of the array.
     */
    public Object getValueAt(int row, int col) {
        if (transIsoList.length < minRowCount && row > transIsoList.length-1)
            return "";
        else
            return transIsoList[row][col];
    }
    /**
     * No in-cell editing, so labels change only through setValueAt calls made by code, such as Set
     * Level and Default.
     */
    public boolean isCellEditable(int row, int col) {
		return false;
	}
    public void setValueAt(Object value, int row, int col) {
        //padding rows hold no transaction
        if (row > transIsoList.length-1)
            return;
        //suppose col is always 1
        transIsoList[row][col] = value;
        // Notifying listeners makes the JTable repaint the changed cell.
        fireTableCellUpdated(row,col);
    } //end of setValueAt()

    //called when frame is constructed...
    // *** should be called to update when the list in GlobalData
    // gets changed ***
    public boolean SetTransIsoList() {
        Transaction trans=null;
        int transCount = GlobalData.transactions.size();
        // With no transactions, the current array is kept and false is returned, so a new model
        // shows ten blank rows.
        if (transCount == 0) {
            return false;
        } else {
            // The array is replaced rather than resized, so labels set before a rebuild are lost
            // and read again from each transaction.
            transIsoList = new Object[transCount][2];
            for (int i=0; i<transCount; i++) {
                trans = (Transaction)GlobalData.transactions.elementAt(i);
                transIsoList[i][0] = trans.getTransName();

                //set choice here according to trans.getIsoLevel()...
                transIsoList[i][1] = isoLevelToString(trans.getIsoLevel());
            }
            // trans holds the last element once the loop ends, so this prints only the final
            // transaction's level.
            System.out.println("1-My current ISO-level:"+trans.getIsoLevel());
            return true;
        }
    } //end of SetTransIsoList()

    //set the isoLevel to default for all Transactions
    public void setDefault() {
       // Going through setValueAt fires one cell update per row; padding rows are not visited
       // because the loop stops at the array length.
       for (int i =0; i<transIsoList.length; i++) {
            setValueAt(isoLevelToString(GlobalData.defaultIsoLevel), i, 1);
       }
    } //end of setDefault()

    //sync up data in GlobalData.transactions with IsoTableModel
    public void setGlobalTransIso() {
        Transaction trans = null;
        // Rows and transactions are paired by index and checked by name; at the first mismatch it
        // logs both names and returns, leaving earlier rows already written and later rows
        // untouched.
        for (int i=0; i<transIsoList.length; i++) {
            trans = (Transaction)GlobalData.transactions.elementAt(i);
            if (((Comparable) trans.getTransName()).compareTo(transIsoList[i][0]) != 0) {
                System.out.println("\nERROR: Mismatch in GlobalData.transactions & IsoTableModel.transIsoList");
                System.out.println("         GlobalData.transactions["
                                    +Integer.toString(i)+"]:"
                                    +trans.getTransName());
                System.out.println("         IsoTableModel.transIsoList["
                                    +Integer.toString(i)+"]:"
                                    +transIsoList[i][0]);
                return;
            } else {
                // A label that is not one of the four known strings converts to -1 before it is
                // stored on the transaction.
                trans.setIsolationLevel(isoLevelToNum((String)transIsoList[i][1]));
                System.out.println("My current ISO-level:"+trans.getIsoLevel());
                GlobalData.transactions.setElementAt(trans,i);
            }
        }
    } //end of setGlobalTransIso()

    /**
     * Any code other than 1, 2, 4 or 8, such as 0, gets the "* - Transaction None" label, which
     * isoLevelToNum turns into -1 on the way back.
     */
    public String isoLevelToString(int level) {
        switch (level) {
            case(1):
                return("1 - Transaction Read Uncommitted");
            case(2):
                return("2 - Transaction Read Committed");
            case(4):
                return ("4 - Transaction Repeatable Read");
            case(8):
                return("8 - Transaction Serializable");
            default:
                return("* - Transaction None");
        }
    } //end of isoLevelToString()

    /**
     * The comparison is exact and case-sensitive, so only the four labels produced by
     * isoLevelToString map back; any other string, including "", gives -1.
     */
    protected int isoLevelToNum(String level) {
        if (level.compareTo("1 - Transaction Read Uncommitted") == 0)
            return(1);
        else if (level.compareTo("2 - Transaction Read Committed") == 0)
            return(2);
        else if (level.compareTo("4 - Transaction Repeatable Read") == 0)
            return(4);
        else if (level.compareTo("8 - Transaction Serializable") == 0)
            return(8);
        else
            return(-1);
    } //end of isoLevelToNum

}
