/*
 * An input stream over one zip entry that keeps its ZipFile as the owning object, keeps a
 * remaining-size counter for available, and can open sibling entries from the same directory. When
 * built with closeZip true, closing the stream also closes the whole ZipFile.
 */
package jex.util.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipFile;

/**
 * Zip 형식으로 임베디드 되어있는 자료를 처리하기 위한 처리용 FileInputStream <br>
 */
public class FileInputStreamForZip extends FileInputStream{
	
	private ZipEntry _entry = null;
	private AtomicLong _size = null;
	private boolean _bCloseZip;
	
	
	/**
	 * @param file
	 * @param entry
	 * @throws IOException
	 */
	public FileInputStreamForZip(ZipFile file, ZipEntry entry) throws IOException {
		this(file, entry, false);
	}

	public FileInputStreamForZip(ZipFile file, ZipEntry entry, boolean closeZip) throws IOException {
		this(file, entry, file.getInputStream(entry), closeZip);
	}

	/**
	 * @param file
	 * @param entry
	 * @param in
	 * @throws IOException
	 */
	public FileInputStreamForZip(ZipFile file, ZipEntry entry, final InputStream in) throws IOException {
		this(file, entry, in, false);
	}

	public FileInputStreamForZip(ZipFile file, ZipEntry entry, final InputStream in, boolean closeZip) throws IOException {
		super(null , in);
		setFile(file);
		_entry = entry;
		// Starts from the entry's declared size; only the single-byte read override here
		// decrements it.
		_size = new AtomicLong(_entry.getSize());
		_bCloseZip = closeZip;
	}
	

	
	public InputStream getSubStream(String file) throws IOException {
		if(file.indexOf("..") != -1){
			throw new FileNotFoundException(file);
		}
		String strEntryName = getEntry().getName();
		// Resolves the name against the current entry's directory: for entry "conf/a.xml" and file
		// "b.xml" the lookup is "conf/b.xml"; for an entry with no slash, file is used as is.
		int nIndex = strEntryName.lastIndexOf("/");
		if(nIndex != -1){
			strEntryName = new StringBuilder().append(strEntryName.substring(0 , nIndex + 1)).append(file).toString();
		}else{
			strEntryName = file;
		}
		ZipEntry subEntry = ((ZipFile)getObject()).getEntry(strEntryName);
		if(subEntry == null) throw new FileNotFoundException(file);
		// The sibling stream is opened with closeZip false, so closing it leaves the shared
		// ZipFile open.
		return new FileInputStreamForZip((ZipFile)getObject(), subEntry);
	}
	
	
	public int read() throws IOException {
		// The counter drops before each read, including the call that returns end of stream, so
		// after reading all N bytes one at a time it ends at -1.
		_size.decrementAndGet();
		return super.read();
	}

	/**
	 * @return the _entry
	 */
	protected ZipEntry getEntry() {
		return _entry;
	}
	
	
	public int available() throws IOException {
		// intValue truncates sizes beyond the int range.
		return _size.intValue();
	}

	/**
	 * @return the _bCloseZip
	 */
	public boolean isCloseZipe() {
		return _bCloseZip;
	}

	public void close() throws IOException {
		super.close();
		// Errors from closing the ZipFile are ignored, so close reports only failures from the
		// wrapped stream.
		if(isCloseZipe() && getObject() instanceof ZipFile){
			try{
				((ZipFile)getObject()).close();
			}catch(Throwable t){
			}
		}
	}
	
	
}
