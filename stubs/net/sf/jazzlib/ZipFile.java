// net.sf.jazzlib.ZipFile 대체 stub : jazzlib 라이브러리(레지스트리 미제공) 대신 java.util.zip.ZipFile 에 위임한다.
// FileInputStreamForZip 에서 사용하는 멤버만 제공한다.
package net.sf.jazzlib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ZipFile {

	private final java.util.zip.ZipFile _zip;

	public ZipFile(File file) throws IOException {
		_zip = new java.util.zip.ZipFile(file);
	}

	/**
	 * @return 이름에 해당하는 항목, 없으면 null
	 */
	public ZipEntry getEntry(String name) {
		java.util.zip.ZipEntry entry = _zip.getEntry(name);
		return entry == null ? null : new ZipEntry(entry);
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return _zip.getInputStream(entry.getEntry());
	}

	public void close() throws IOException {
		_zip.close();
	}
}
