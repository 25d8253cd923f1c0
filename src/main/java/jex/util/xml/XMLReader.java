/*
 * Extends XMLConfig with pass-through constructors for each input form (a Document, stream, path
 * and file name, File, byte array or string) and adds one operation that splits the loaded
 * document into per-element readers. The sub-readers are built from cloned elements, so each is
 * independent of the reader that produced it.
 */
package jex.util.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jex.util.config.impl.XMLConfig;

import org.jdom.Document;
import org.jdom.Element;

public class XMLReader extends XMLConfig {

    public XMLReader(Document doc) {
        super(doc);
    }

    public XMLReader(InputStream input) {
        super(input);
    }

    public XMLReader(InputStream input, boolean sendJexException) {
        super(input, sendJexException);
    }

    public XMLReader(String path, String file, boolean caching) throws FileNotFoundException {
        super(path, file, caching);
    }

    public XMLReader(File file, boolean caching) throws FileNotFoundException {
        super(file, caching);
    }

    public XMLReader(byte[] buff) {
        super(buff);
    }

    public XMLReader(String xml) {
        super(xml);
    }

    // Wraps a copy of each element matched by the xpath in its own reader.
    @SuppressWarnings("unchecked")
    public List<XMLReader> getSubReader(String xpath) {
        // A null result from the xpath lookup is returned as null, not as an empty list, so
        // callers must check for both.
        List listTmp = getXMLNodes(xpath);
        if (listTmp == null) {
            return null;
        } else {
            List<XMLReader> result = new ArrayList<XMLReader>();
            for (int i = 0; i < listTmp.size(); i++) {
                Object node = listTmp.get(i);
                // Only Element matches become readers; any other matched object is skipped, so the
                // result can be shorter than the match list.
                if (node instanceof Element) {
                    Element element = (Element) node;
                    Document subDoc = new Document();
                    // The clone is detached from its parent, which JDOM requires before it can
                    // become another document's root, and it keeps edits in the sub-reader out of
                    // this document.
                    subDoc.setRootElement((Element) element.clone());
                    XMLReader configure = new XMLReader(subDoc);
                    result.add(configure);
                }
            }
            return result;
        }
    }
}
