package tppt.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//#############@ClassLoader Class Definition(begin)@#################
//##
//## class extension: java.lang.ClassLoader
//##
//## Data members: dis - user defined DataInputStream
//##				   - read in "class" file
//## MemberMethods: loadClass, findClass, and loadClassData
//##
//#################################################################
public class MyClassLoader extends ClassLoader{

	public DataInputStream dis = null;

	/**
	 * The public entry point always resolves the class it returns.
	 */
	public Class loadClass(String classpath,String classname)
		throws ClassNotLoadedException
	{
		return loadClass(classpath,classname,true);
	}

	//load a class from a given class file path,
	//reusing it if it has already been loaded
	protected synchronized Class loadClass(String classpath,String classname,boolean resolve)
	  throws ClassNotLoadedException
	{
		// Reusing an already loaded class avoids defining the same name twice in this loader,
		// which defineClass rejects.
		Class c = this.findLoadedClass(classname); //already loaded
		if(c == null){
			c = this.findClass(classpath,classname);//read from file
		}
		if( resolve ){
			resolveClass(c);
		}
	return c;
	}

	public Class findClass(String classpath,String classname)
		throws ClassNotLoadedException
	{
   // must make sure that the loaded data of the "class" is not empty or null
		byte data[] = loadClassData(classpath);//call user define method
		// null means the file was absent or unreadable, and length 0 means the file was empty.
		// Both raise ClassNotLoadedException.
		if(data != null && data.length != 0){
			// classname must match the name stored inside the class bytes.
			return defineClass(classname,data,0,data.length);
		}else{
			throw new ClassNotLoadedException(classname + " is not found or fails to be loaded due to I/O exception");
		}
	}

	public byte[] loadClassData(String classpath){
		byte[] data = null;
		File file = new File(classpath);  
		// A path that does not exist yields null.
		if(file.exists()) {
			long file_length = file.length ();
			// The buffer is sized to the whole file, with its length cast to int.
			data = new byte[(int)file_length];
			try {
		        	dis = new DataInputStream(new FileInputStream(file));
			}
			catch (FileNotFoundException fnfe) {
				data = null;
				System.out.println("FileNotFoundException caught in MyClassLoader.loadClassData() for "
                                                   + classpath);
			}
			if (data != null) {
    			try {
				dis.read(data);
				dis.close();
			}catch (IOException ioe) {
				data = null;
				System.out.println("IOException caught in MyClassLoader.loadClassData() for "
                                                   + classpath);
			}
			}
		}
	return data;
	}

}
//#############@ClassLoader Class Definition(end)@#################
