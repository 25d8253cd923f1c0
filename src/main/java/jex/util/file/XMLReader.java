/*
 * Exposes the XML reader from jex.util.xml under this package; each constructor passes its
 * arguments straight to the matching parent constructor, so parsing, caching and error behaviour
 * all come from the parent.
 */
package jex.util.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jdom.Document;

public class XMLReader extends jex.util.xml.XMLReader {

	public XMLReader(Document doc) {
		super(doc);
	}

	public XMLReader(InputStream input) {
		super(input);
	}

	public XMLReader(InputStream input, boolean bSendJexException) {
		super(input, bSendJexException);
	}

	public XMLReader(String path , String file , boolean caching) throws FileNotFoundException {
		super(path, file, caching);
	}

	public XMLReader(File file , boolean caching) throws FileNotFoundException {
		super(file, caching);
	}

	public XMLReader(byte[] buff) {
		super(buff);
	}

	public XMLReader(String xml) {
		super(xml);
	}

}
