package jex.util.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 원본(File, ZipFile, Class)을 기억하는 InputStream.<br>
 * getSubStream(name) 으로 같은 위치의 다른 자원을 열 수 있다.<br>
 * 하위 클래스가 read() 만 재정의해도 되도록 read(byte[], int, int) 는 read() 를 사용한다.
 */
public class FileInputStream extends InputStream {

	/** 실제 입력 스트림 */
	private InputStream _in = null;

	/** 원본 객체 (File, ZipFile, Class) */
	private Object _objFile = null;

	public FileInputStream(File file) throws FileNotFoundException {
		this(file, new BufferedInputStream(new java.io.FileInputStream(file)));
	}

	public FileInputStream(File file, InputStream in) {
		_in = in;
		_objFile = file;
	}

	/**
	 * 원본 객체를 설정한다.
	 */
	protected void setFile(Object file) {
		_objFile = file;
	}

	/**
	 * 원본 객체(File, ZipFile, Class)를 반환한다.
	 */
	public Object getObject() {
		return _objFile;
	}

	/**
	 * 원본 파일과 같은 폴더에 있는 파일을 연다.
	 */
	public InputStream getSubStream(String file) throws IOException {
		if (file.indexOf("..") != -1 || !(getObject() instanceof File)) {
			throw new FileNotFoundException(file);
		}
		return new FileInputStream(new File(((File) getObject()).getParentFile(), file));
	}

	private InputStream getIn() throws IOException {
		if (_in == null) throw new FileNotFoundException(String.valueOf(getObject()));
		return _in;
	}

	public int read() throws IOException {
		return getIn().read();
	}

	public int available() throws IOException {
		return getIn().available();
	}

	public void close() throws IOException {
		if (_in != null) _in.close();
	}
}
