package tppt.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JOptionPane;

import tppt.db.GlobalData;
import tppt.gui.DTFrame;

//######## @PrototypesAnalyzer Class Definition (begin) @########
//##
//## Data members: protoFile - prototypes file which is analyzed
//##               transTable - the table of analyzed transactions
//##				   transFields - vector of unique attributes 
//##					 of all transactions
//################################################################ 
public class PrototypesAnalyzer {

	RandomAccessFile protoFile = null;
        Vector transTable;
        Vector transFields;
	
	//import protoType file into PrototypesAnalyzer
	public PrototypesAnalyzer(String protoFilename){
		try{
			protoFile = new RandomAccessFile(protoFilename,"r");
		}catch(IOException ioe) {
			protoFile = null;
			showError("An I/O exception error occured while opening\n" +
				"Transaction Prototypes File. Please check your File Path.");
		}
                transTable  = GlobalData.transactions;
                transFields = new Vector (0,1);  // initially empty, increases at size 1
	}
	
	//analyze one legal prototype and build its transaction
	public Transaction createOneTransaction(String prototype){
		Transaction trans = null;
		String transReturnType = "";
		String transName       = "";
		String aParaType       = "";
		String aParaName       = "";
		int    paraCount  = 0;
		short  paraPair   = -1; // initial paraPair value, 0: '(', 1: paraType, 2: paraName
                                        //3: ','
		//To make sure that transaction name & return type have the correct format
		
        	StreamTokenizer tokenizer = new StreamTokenizer ( new StringReader (prototype) );
		
		tokenizer.eolIsSignificant(true);
		tokenizer.wordChars('A', 'Z');
		tokenizer.wordChars('a', 'z');
		tokenizer.wordChars('-', '-');
		tokenizer.wordChars('_', '_');
		tokenizer.ordinaryChars('(', ')');
		tokenizer.ordinaryChar(',');
		tokenizer.ordinaryChar(';');
		tokenizer.whitespaceChars('\u0000', '\'');
	
	try{
		// get return type of the transaction,the transaction return type
		// should be a word
		if(tokenizer.nextToken() != tokenizer.TT_WORD )
			return null;
		transReturnType = tokenizer.sval;
		if(transReturnType.compareTo("int") != 0
		   && transReturnType.compareTo("Integer") != 0 )
			return null;

                // get name of the transaction
		if( tokenizer.nextToken() != tokenizer.TT_WORD )
			return null;
		transName = tokenizer.sval;
		
		//create trans object
		trans = new Transaction(transName+GlobalData.transClassSuffix, // transaction class name
					transName, // transaction name
					transReturnType);	

		while( tokenizer.nextToken() != ';' ){//loop to store each pair including paraType & paraName
			switch(tokenizer.ttype){
				case '(':
					paraPair = 0;//ready for paraType
					break;
				case StreamTokenizer.TT_WORD: 
			if(paraPair == 0||paraPair==3&&paraCount>0){
						aParaType = tokenizer.sval;
						trans.setParameterTypes(paraCount,aParaType);
						paraPair = 1; //ready for paraName
					}else if( paraPair == 1){
						aParaName = tokenizer.sval;
						trans.setParameterNames(paraCount,aParaName);
						paraPair = 2;//ready for ',' or ')'
						paraCount++;
					}else{
						return null;
					}
					break;
				case ',':
					if( paraPair == 2){
						paraPair = 3;//ready for paraType
					}else
						return null;
					break;
				case ')':
					if( paraPair == 0 || paraPair ==2 ){//stop
					}else
						return null;
					break;
				default:
					return null;
			}//end switch
		}//end while
		return trans;	
		
	}catch( IOException ioe ){
		return null;
	}
	
	}
	
	//scan the transaction prototypes part of the file and create
	//one Transaction for each prototype line
	public boolean createTransactionTable(){
		String line = null;
		Transaction transElem;
		int transCount = 0;
		
	if( protoFile == null ) return false;	
		
	try{
		while( (line = protoFile.readLine() ) != null ){
			line = line.trim();
			if( line.length() == 0 ) continue;//no analysis 
					
			if( line.compareTo("%%") == 0 )//end of prototypes, keywords follow
				break;
				
			transElem = createOneTransaction(line);
			if( transElem != null ){
				transTable.addElement(transElem);
				collectTransFields(transCount, transElem);
				transCount++;
			}else{
				transCount++;
				transTable.removeAllElements();		
				showError("Transaction prototype " + 
					Integer.toString(transCount) +
					" contains invalid structure!\n Please check again.");
		try{
				protoFile.close();
		}catch( IOException ioe){
			showError("IOException occured while closing Transaction Prototypes File.");
		}
			return false;
			}
				
		}//end while
		GlobalData.allParaFields = getAllTransFields();
		return true;
			
	}catch( IOException ioe ){

		   transTable.removeAllElements();
           showError("IOException occured while scanning Transaction Prototypes File.");	
	try{
	       	protoFile.close();
	}catch( IOException ie ){
	    	    showError("IOException occured while closing Transaction Prototypes File.");
	}	
		return false;
	}		
	
	}

	//read session keywords and terminal keywords
	public boolean createKeywordLists(){
		String line = null;
		
		Vector keywordList = null;
		
	if( protoFile == null ) return false;

	try{
		
		while( (line = protoFile.readLine()) != null ){
			line = line.trim();
			if( line.length() == 0 ) continue;//no analysis
			
			if( line.compareTo("Session Keywords:") == 0 ){ //Session Key Words		
				keywordList = GlobalData.sessKeys;//dynamic binding of var
				continue;
			}else if( line.compareTo("Terminal Keywords:") == 0 ){//Terminal Keywords
				keywordList = GlobalData.termKeys;
				continue;
			}
			
		//if the line contains transParaFields and append to keywordList
			if( transFields.contains(line) ){
				if( keywordList == null ){
		//the keywords part of Transaction Prototypes File contains invalid structure	
					transTable.removeAllElements();
					GlobalData.sessKeys.removeAllElements();
					GlobalData.termKeys.removeAllElements();
					showError("Keyword part of Transaction Prototype " + 
							"File contains\ninvalid form.  Please check again.");
		try{
				protoFile.close();
		}catch( IOException ioe){
			showError("IOException occured while closing Transaction Prototypes File.");
		}
					return false;
				}else{
					if(! keywordList.contains(line) ) keywordList.addElement(line);
				}
			}else{
				transTable.removeAllElements();
				GlobalData.sessKeys.removeAllElements();
				GlobalData.termKeys.removeAllElements();
				showError(line + " is not a valid keyword.\n" +
					  "Please check your transaction prototypes again.");
		try{
				protoFile.close();
		}catch( IOException ioe){
			showError("IOException occured while closing Transaction Prototypes File.");
		}
				return false;
			}
		}//while
				
	}catch( IOException ioe ){//from readline
			transTable.removeAllElements();
			GlobalData.sessKeys.removeAllElements();
			GlobalData.termKeys.removeAllElements();
   			showError("IOException occured while scanning Transaction Prototypes Files.");	
	try{		
				protoFile.close();		
	}catch( IOException ie ){
			showError("IOException occured while closing Transaction Prototypes File.");
	}
			return false;
	}	
	try{
		protoFile.close();
	}catch( IOException ie ){
		showError("IOException occured while closing Transaction Prototypes File");
	}	
		return true;
	}

	//when called this method only save new transaction parameter information
	public void collectTransFields(int index,Transaction trans){
		//get tmpParaNames
		Vector tmpParaNames = trans.getParaNames();
		for( int i=1; i < tmpParaNames.size(); i++ ){
			Object pn = tmpParaNames.elementAt(i);
			//transFields should be a vector of unique names
			if( transFields.contains(pn) == false ){//as a whole (w/ case sensitive)
				transFields.addElement(pn);
			}
		}

	}
	
	public Vector getAllTransFields(){
		return transFields;
	}

	public static void showError(String msg) {
        JOptionPane.showMessageDialog(DTFrame.dtPane, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }
	 
	//test main function
	public static void main(String args[]){
		PrototypesAnalyzer pa = new PrototypesAnalyzer("C:\\CS\\CSE524\\Samples\\prototype.txt");
		
		pa.createTransactionTable();
		pa.createKeywordLists();
	
		GlobalData.printGlobalData();
	}
	
}	
//######## @PrototypesAnalyzer Class Definition (end) @###########
