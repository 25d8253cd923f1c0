package jex.data.impl;

import java.io.File;

/**
 * FILE 항목 값 : 실제 저장 파일(child)과 그 상위 파일(root), 원래 파일명을 가진다.
 */
public class JexDataFile extends File {

	private static final long serialVersionUID = 1L;

	private File _fileRoot = null;

	private File _fileChild = null;

	private String _strFileName = null;

	public JexDataFile(File root, File child, String fileName) {
		super(child.getPath());
		_fileRoot = root;
		_fileChild = child;
		_strFileName = fileName;
	}

	public File getRootFile() {
		return _fileRoot;
	}

	public File getChildFile() {
		return _fileChild;
	}

	public String getFileName() {
		return _strFileName;
	}
}
