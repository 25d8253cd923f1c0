/*
 * An input stream over a resource loaded through a class; the class is kept as the owning object
 * so that sibling resources can later be opened relative to it through getSubStream.
 */
package jex.util.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class 보관 파일 처리를 위한 FileInputStream Implementations class<br>
 *
 */
public class FileInputStreamForClass extends FileInputStream {

	private String _strFileName = null;
	
	public FileInputStreamForClass(Class<?> userClass , String name) throws IOException {
		// A missing resource makes getResourceAsStream return null, and that null becomes the
		// wrapped stream.
		this(userClass, name, userClass.getResourceAsStream(name));
	}

	
	public FileInputStreamForClass(Class<?> userClass , String name , final InputStream in) throws IOException {
		super(null, in);
		setFile(userClass);
		_strFileName = name;
	}
	
	/**
	 * @return the strFileName
	 */
	protected String getFileName() {
		return _strFileName;
	}

	
	public InputStream getSubStream(String file) throws IOException {
		// Names containing ".." are refused before any lookup is made.
		if(file.indexOf("..") != -1){
			throw new FileNotFoundException(file);
		}
		return ((Class<?>)getObject()).getResourceAsStream(file);
	}

}
