package tppt.util;

import java.io.RandomAccessFile;

//#############################################################
//## OpenedFiles: a class used in TPPT in order to keep Data
//##             files being opened.
//## 
//## data members: fileName   is the name of the opened file
//##               fileStream is the file stream of the opened file
//##
//#############################################################

class OpenedFiles {
   
    /**
     * Pairs the name of an open data file with its stream. The constructor sets both together.
     */
    String               fileName;
    RandomAccessFile     fileStream = null;
   
    //        fileName: name to be assigned
    //        fs: stream of the opened file
    OpenedFiles (String fileName, RandomAccessFile fs) {
        this.fileName   = fileName;
        this.fileStream = fs;
    }
   
}
