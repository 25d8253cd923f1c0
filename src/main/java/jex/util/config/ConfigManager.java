package jex.util.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jex.sys.JexSystemClassManager;
import jex.util.CallTrace;
import jex.util.config.impl.XMLConfig;

public class ConfigManager {
	private static ConfigManager _confInstance = new ConfigManager();
	private Hashtable<String, XMLConfig> _hashConfigs = null;;

    /**
	 * <pre>
	 * 개요 : 생성자
	 * 절차 :
	 * Parameter :
	 * Return :
	 * </pre>
	 */
	private ConfigManager(){
	}

	public static ConfigManager getInstance() {
		return _confInstance;
	}

	/**
	 * <pre>
	 * 개요 : 설정파일 로딩(static 함수)
	 * 절차 :
	 * Parameter :
	 * 			path - 설정파일들이 있는 경로
	 * 			files - 설정 파일명들
	 * Return :
	 * 			Config - 로딩된 설정 파일들을 이용하기 위한 기본 객체
	 * </pre>
	 */
	public static Config getConfig(String path
			, boolean caching
			, String... files) throws FileNotFoundException {

		ConfigGroup group = new ConfigGroup();
		for(String file : files){
			group.addConfig(getConfig(path, file, caching));
		}
		return group;
	}

	public static Config getConfig(boolean caching, File ...files) throws FileNotFoundException {
		ConfigGroup group = new ConfigGroup();
		for(File file : files){
			try {
				group.addConfig(getConfig(file, caching));
			} catch(IOException ie){
				ie.printStackTrace();
			}
		}
		return group;
	}

	public static Config getConfig(File file, boolean caching) throws FileNotFoundException {
		return getInstance().getJexConfig(file, caching);
	}

	/**
	 * <pre>
	 * 개요 : 설정파일 로딩
	 * 절차 :
	 * Parameter :
	 * 			path - 설정파일들이 있는 경로
	 * Return :
	 * </pre>
	 */
	public static Config getConfig(String path
			, String file
			, boolean caching) throws FileNotFoundException {
		return getInstance().getJexConfig(path, file, caching);
	}

	/**
	 * <pre>
	 * 개요 : 기존에서 로딩된 설정 파일들의 key String 리턴하는 함수
	 * 절차 :
	 *
	 * Parameter :
	 * Return :
	 * </pre>
	 */
	public static Enumeration<String> getFileKeys() {
		return getInstance().getConfig().keys();
	}

	/**
	 * <pre>
	 * 개요 : 설정파일을 메모리에 로딩하는 함수
	 * 절차 : 기존에 있는 파일일 경우 : 기존데이터 리턴
	 * 		  새로운(?) 파일일 경우 : 파일 생성 후 데이터 리턴
	 *
	 * Parameter :
	 * 			path - 파일 있는 경로
	 * 			name - 파일명
	 * 			caching - 메모리 적재 유무
	 * Return :
	 * 			Config
	 * </pre>
	 */
	private XMLConfig getJexConfig(final String path
									, final String name
									, final boolean caching) throws FileNotFoundException {
		if(name == null) {
			return null;
		}
		final String strKey
			= new StringBuilder(String.valueOf(path))
					.append(File.separator)
					.append(name).toString();
		XMLConfig result = null;
		if (caching) {
			// 이미 읽은 파일이면 이전에 사용한 데이터 사용
			result = getConfig().get(strKey);
		}

		if (result != null) {
			return result;
		}
		File configFile = new File(strKey);
		if (configFile.exists()) {
			result = new XMLConfig(configFile,true);
		} else if(path != null && path.indexOf('@') != -1) {
			// 현재 폴더에 없을 경우 패키지에서 읽기 (클래스명@파일명)
			String strClassName = path.substring(0, path.indexOf('@'));
			String strFileName = path.substring(path.indexOf('@') + 1);
			InputStream in = null;
			try {
				Class<?> dataClass = JexSystemClassManager.getClass(strClassName);
				in = dataClass.getResourceAsStream(strFileName);
				if (in != null) {
					result = new XMLConfig(in,true);
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				try {
					if(in != null) in.close();
				} catch(Exception e){
				}
			}
		} else {
			System.err.println("Config load error : " + strKey);
			System.out.println("Config load error : " + strKey);
			CallTrace trace = new CallTrace("Config load error : " + strKey);
			trace.printStackTrace();
		}

		if (caching && result != null) {
			getConfig().put(strKey, result);
		}

		return result;
	}

	/**
	 * <pre>
	 * 개요 : 설정파일을 메모리에 로딩하는 함수
	 * 절차 : 기존에 있는 파일일 경우 : 기존데이터 리턴
	 * 		  새로운(?) 파일일 경우 : 파일 생성 후 데이터 리턴
	 *
	 * Parameter :
	 * 			file - 설정 파일
	 * 			caching - 메모리 적재 유무
	 * Return :
	 * 			Config
	 * </pre>
	 */
	private XMLConfig getJexConfig(File file, boolean caching) throws FileNotFoundException {
		if(file == null) {
			return null;
		}

		XMLConfig result = null;
		if(caching) {
			result = getConfig().get(file.getAbsolutePath());
		}

		if(result != null) {
			return result;
		}
		result = new XMLConfig(file, true);
		if(caching && result != null){
			getConfig().put(file.getAbsolutePath(), result);
		}
		return result;
	}

	/**
	 * <pre>
	 * 개요 : 파일에 대한 데이터를 해쉬테이블 형태로 가지고 있는 변수를 리턴
	 * 절차 :
	 * Parameter :
	 * Return :
	 * 			Hashtable
	 * </pre>
	 */
	protected Hashtable<String, XMLConfig> getConfig()
	{
		if(_hashConfigs == null)
		{
			_hashConfigs = new Hashtable<String, XMLConfig>();
		}
		return _hashConfigs;
	}
}
