// net.sf.jazzlib.ZipEntry 대체 stub : jazzlib 라이브러리(레지스트리 미제공) 대신 java.util.zip.ZipEntry 에 위임한다.
// FileInputStreamForZip 에서 사용하는 멤버만 제공한다.
package net.sf.jazzlib;

public class ZipEntry {

	private final java.util.zip.ZipEntry _entry;

	ZipEntry(java.util.zip.ZipEntry entry) {
		_entry = entry;
	}

	java.util.zip.ZipEntry getEntry() {
		return _entry;
	}

	public String getName() {
		return _entry.getName();
	}

	/**
	 * @return 압축 해제 크기, 알 수 없으면 -1
	 */
	public long getSize() {
		return _entry.getSize();
	}
}
