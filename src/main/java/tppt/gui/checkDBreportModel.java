package tppt.gui;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import tppt.db.GlobalData;

//########################################################################
//## checkDBreportModel:  This class implements the table data model for
//## the database query result of TPPT. It is derived from class
//## AbstractTableModel.
//##
//## Data members:  columnNames - the string array for table columns' title.
//##				QueryResultList - the object array for data entries.
//##                minRowCount - the minimum number of rows of the query
//##								result table
//## Member methods: getColumnCount, getRowCount,
//##                 getColumnName, getValueAt, isCellEditable,
//##                 getRSList, writeRSTable, adjustString.
//## Extensibility: Attach additional components here.
//########################################################################

class checkDBreportModel extends AbstractTableModel
{
 //-------------------- Data members -------------------------------
 // The string array for table columns' title
 String[] columnNames = new String[0];
 // The object array for data entries
 Object[][] QueryResultList = new Object[0][];
 // The minimum number of rows of the query result table
 final int minRowCount = 10;

 //-------------------- Constructor method --------------------------
 public checkDBreportModel()
 {
     // Get column names and query result from GlobalData object
     getRSList();
 }

 //-------------------- Member methods ------------------------------
 /** Get the number of columns in model. */
 public int getColumnCount()
 {
     // The width comes from a snapshot taken at construction.
     return columnNames.length;
 }

 /**  Get the number of rows in model, either get the minimum number of
  *   rows in result table or the number of rows in QueryResultList.
  *   The larger one will be returned.
  */
 public int getRowCount()
 {
     // At least 10 rows are shown, so an empty or short result still draws a grid. A 3-row result
     // shows 10 rows, 7 of them blank.
     if (QueryResultList.length < minRowCount) return minRowCount;
     else return QueryResultList.length;
 }

 /** Get the name of a column in model. */
 public String getColumnName(int col)
 {
     return columnNames[col];
 }

 /** Get the object at cell[row, col] */
 public Object getValueAt(int row, int col)
 {
     // Padding rows past the data return "" instead of indexing past the array. This applies only
     // when data is shorter than minRowCount.
     if (QueryResultList.length < minRowCount && row > QueryResultList.length-1)
	return "";
     else return QueryResultList[row][col];
 }

 /** Check if cell[row, col] is an editable cell or not. All cells
  *  in this table model are not editable. Thus, false will be returned.
  */
 public boolean isCellEditable(int row, int col)
 {
     return false;
 }

 /** Get query result from GlobalData object.  The column names will be
  *  obtained from GlobalData.queryColName[]. The number of columns will
  *  be obtained from GlobalData.queryColumnNum.  Also, the query result
  *  will be read from GlobalData.RSvalues[][] which is a 2D array with
  *  GlobalData.resultSetSize rows and GlobalData.queryColumnNum columns.
  */
 public boolean getRSList()
 {
     // Copies GlobalData once; later changes there are not seen. queryColName needs at least width
     // entries, and RSvalues needs at least length x width cells. Always returns true.
     int i, j=0;
     int length = GlobalData.resultSetSize;
     int width = GlobalData.queryColumnNum;

     // Obtain column names from GlobalData.queryColName. After this
     // step, columnNames[] array is ready to be used for table.
     columnNames = new String[width];
     for (i=0; i<width; i++)
     {
	   columnNames[i] = GlobalData.queryColName[i];
     }

     // Read query (data entries) result from GlobalData object to
     // our Object array for JTable to use
     QueryResultList = new Object[length][width];
     for (i=0; i<length; i++)
	 for (j=0; j<width; j++)
	 {
	     QueryResultList[i][j] = GlobalData.RSvalues[i][j];
	 }

     return true;
 }

 /** Write whole query result table of this model to a
  *  save report file.
  */
 public void writeRSTable(RandomAccessFile file)
 {
    // Move file pointer to the end of the file
    try
    {
	 // The seek makes the table append after the caller's header. If it fails, this is logged and
	 // writing continues at the current pointer.
	 file.seek(file.length());  //move file pointer to the end of file
    } catch (IOException ioe) {
         System.out.println("Error in write RSTable. Failure to advance file pointer.");
    }
    try {
	file.writeBytes("Query result for: " + GlobalData.dbCheckQuery + "\n");
	file.writeBytes("===========================================================================\n");

	// First write column names (the first row of query result table)
	int i =0;
	// Every column but the last ends with "| ", and the last ends the line.
	for (i=0; i<columnNames.length-1; i++)
	{
	     // Adjust column name length for formatted readable output
	     file.writeBytes(adjustString(this.columnNames[i].toString(),12) + "| " );
         }
	file.writeBytes(adjustString(this.columnNames[i].toString(),12) + "\n");

	// Continue to write data entries; stop after a row whose cells are all empty
        int stop=1;
        // stop counts the non-null cells of the current row. A row with every cell null is still
        // written, then writing stops before the next row. With 3 columns, 3 nulls bring stop to
        // 0.
        for (i=0; i<QueryResultList.length; i++)
	{
	   if (stop==0) break;
	   stop = this.columnNames.length;
	   int j=0;
	   for (j=0; j<this.columnNames.length-1; j++)
	   {
	      // A null cell is written as blank padding.
	      if ((this.QueryResultList[i][j]) != null)
              {
	         // Adjust column data length for formatted readable output
	         file.writeBytes(adjustString(this.QueryResultList[i][j].toString(),12) + "| ");
              }
	      else
	      {
		 file.writeBytes(adjustString(" ",12) + "| ");
		 stop--;
		 continue;
	      }
           }
	   if ((this.QueryResultList[i][j]) != null)
           {
		file.writeBytes(adjustString(this.QueryResultList[i][j].toString(),12) + "\n");
           }
	   else
	   {
		file.writeBytes(adjustString(" ",12) + "\n");
		stop--;
           }
      }
    } catch (IOException ioe) {
      System.out.println("IOException caught in checkDBreportModel.writeRSTable()");
      GlobalData.showError("Failure writing the query result: " + ioe.getMessage());
    }
 }

 /** This method takes a string, adjusts its length according to a given
  *  integer number, and returns the adjusted string.  It is used to ensure
  *  the formatted readable output of query result table.
  */
 public String adjustString(String s, int n)
 {
     // Pads with spaces up to n but never truncates. ("id", 12) gives "id" plus 10 spaces, and a
     // 15-character string comes back unchanged.
     String des=s;
     while ((des.length())<n) des = des + " ";
     return des;
 }
}
