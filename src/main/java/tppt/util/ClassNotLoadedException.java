package tppt.util;

//############################################################
//## ClassNotLoadedException: an exception means a certain
//##                          class is not loaded successfully
//## 
//## class extension: java.lang.Exception
//## constructors:    default constructor
//##                  constructor with message
//## 
//############################################################
public class ClassNotLoadedException extends Exception {
   
    public ClassNotLoadedException() {
    }
   
    /**
     * Thrown by MyClassLoader.findClass when a class file is missing, empty or unreadable.
     */
    public ClassNotLoadedException(String message) {
        super(message);
    }
}
