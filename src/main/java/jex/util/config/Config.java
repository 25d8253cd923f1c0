package jex.util.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jex.JexConst;
import jex.util.StreamUtil;
import jex.util.StringUtil;
import jex.util.io.FileInputStream;
import jex.util.io.FileInputStreamForClass;

/**
 * 설정 파일을 그룹과 key 로 조회하기 위한 기본 클래스
 */
public abstract class Config {
	public static final String KEY_EXTEND_PREFIX = "${";
	public static final String KEY_EXTEND_SUFFIX = "}";
	private String _strPath = null;
	private String _strFileName = null;

	protected File _file = null;
	protected String _strFIleURL = null;

	private long _lFileTime = 0;
	private long _lFileSize = 0;

	protected Config() {
	}

	public Config(String path, String file) throws FileNotFoundException {
		_strPath = path;
		_strFileName = file;
		File conffile = getConfigFile(path, file);

		if (conffile != null) {
			_file = conffile;
		} else {
			_strFIleURL = new StringBuilder("/config/").append(file).toString();
		}
		checkFile();
	}

	public Config(File file) throws FileNotFoundException {
		if (file != null) {
			_file = file;
			checkFile();
		}
	}

	/**
	 * <pre>
	 * 개요 : File 객체의 예외체크. 
	 * 절차 : 파일 또는 클래스 자원의 존재를 확인하고, 파일이면 크기와 수정시각을 기록 
	 * Parameter : 
	 * Return : 
	 * </pre>
	 */
	private void checkFile() throws FileNotFoundException {
		if (_file != null) {
			if (!_file.exists()) {
				throw new FileNotFoundException(_file.getAbsolutePath());
			}
			InputStream in = null;
			try {
				in = new FileInputStream(_file);
				byte[] buff = StreamUtil.loadStream(in, 0);
				if(StringUtil.toBoolean(JexConst.getProperty("JEX.config.print", "false"))) {
					System.out.println(new String(buff));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e2) {
				}
			}

			_lFileSize = _file.length();
			_lFileTime = _file.lastModified();
		} else {
			InputStream input = null;
			try {
				input = Config.class.getResourceAsStream(_strFIleURL);
				if (input == null) {
					throw new FileNotFoundException(new StringBuilder(String.valueOf(_strPath))
							.append(File.separator).append(_strFileName)
							.toString());
				}
				byte[] buff = StreamUtil.loadStream(input, -1);
				System.out.println(new String(buff));
			} catch (Exception e) {
				e.printStackTrace();
				throw new FileNotFoundException(new StringBuilder(String.valueOf(_strPath))
						.append(File.separator).append(_strFileName).toString());
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * <pre>
	 * 개요 : 파일의 내용이 변경되었는지 확인하는 함수
	 * 절차 : 
	 * Parameter : 
	 * Return : boolean - 변경되었을 경우 true, 아니면 false
	 * </pre>
	 * 
	 * @throws FileNotFoundException
	 */
	protected boolean isChangeFile() throws FileNotFoundException {
		if (getFile() != null
				&& (getFile().length() != _lFileSize || getFile()
						.lastModified() != _lFileTime)) {
			checkFile();
			return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * 개요 : 설정파일을 File 객체로 만드는 함수 
	 * 절차 : 파일의 존재유무 확인. 존재 시 File객체로 만들어 return, 아니면 null 
	 * Parameter : 
	 * 		path - 폴더명 
	 * 		file - 파일명 
	 * Return : 
	 * </pre>
	 */
	private File getConfigFile(String path, String file) {
		File result = null;
		if (path != null) {
			result = new File(path, file);
		} else {
			result = new File(file);
		}

		if (result.exists()) {
			return result;
		}

		return null;
	}

	/**
	 * <pre>
	 * 개요 : 
	 * 절차 : 파일이 있는 경우 : file 객체 생성
	 * 		  클래스안에 자원 : 클래스에서 URL 만들고 inputstream 생성
	 * Parameter : 
	 * Return : 
	 * </pre>
	 */
	public InputStream getConfInputStram() {
		InputStream result = null;

		try {
			if (_file != null && _file.exists()) {
				result = new FileInputStream(_file);
			} else {
				result = new FileInputStreamForClass(this.getClass(),
						_strFIleURL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected File getFile() {
		return _file;
	}

	/**
	 * <pre>
	 * 개요 : 설정 파일을 다시 로딩하는 함수. 
	 * 절차 :  
	 * Parameter : 
	 * Return : 
	 * </pre>
	 */
	public abstract void reload();

	/**
	 * <pre>
	 * 개요 : 파일로 부터 원하는 그룹과 아아디에 해당하는 문자열을 가져오는 함수
	 * 절차 :  
	 * Parameter : 
	 *			group - 그룹지정 
	 *			id -해당 그룹 key값
	 * Return : 
	 *			리스트형태의 문자. 
	 * </pre>
	 */
	public abstract List<String> getList(String group, String id);

	/**
	 * <pre>
	 * 개요 : 파일로 부터 원하는 그룹과 아아디에 해당하는 문자열을 가져오는 함수
	 * 절차 :  
	 * Parameter : 
	 *			group - 그룹지정 
	 *			id -해당 그룹 key값
	 * Return : 
	 *			get method result
	 * </pre>
	 */
	public abstract String get(String group, String id);

    public abstract String get(String group, String id, String def);
	/**
	 * <pre>
	 * 개요 : 해당 그룹 에 속한 key 값들을 구하는 함수. 
	 * 절차 :  
	 * Parameter : 
	 *			group - 속성값을 알고싶은 그룹
	 * Return : 
	 * 			key들 
	 * </pre>
	 */
	public abstract List<String> keys(String group);

	/**
	 * <pre>
	 * 개요 : 해당 그룹의 key & value 쌍들을 Map 으로 구성하여 받을 수 있는 함수. 
	 * 절차 :  
	 * Parameter : 
	 *			group - 그룹명 
	 * Return : 
	 * 			result - key&value 쌍들을 Map으로 구성 
	 * 
	 * </pre>
	 */
	public abstract Map<String, String> get(String group);

	/**
	 * <pre>
	 * 개요 : 그룹에 종속된 Attribute를 구성하여 리턴
	 * 절차 : 
	 * Parameter :  
	 *			group - root tag
	 * Return :  
	 * 			result - 그룹에 종속된 Attribute
	 * 
	 * </pre>
	 */
	public abstract Map<String, String> getAttributes(String group);

	/**
	 * <pre>
	 * 개요 : 그룹에 종속된 Attribute key를 구성하여 리턴
	 * 절차 : 
	 * Parameter : 
	 * 			group - root tag
	 * Return :  
	 * 			result - 그룹에 종속된 Attribute key
	 * 
	 * </pre>
	 */
	public abstract List<String> getAttributeKeys(String group);
}
