/*
 * Maps encryption ids to IDataCrypt handlers in one singleton built when the class loads. The
 * constructor first registers a CryptoUtil-backed handler for each CryptoAlgorithm under its save
 * key, then instantiates classes listed under the datacrypt config key, so a configured id
 * replaces a built-in handler with the same key. getDataCrypt tries the id as given, then
 * upper-cased, and throws when neither matches.
 */
package jex.data.crypt;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.data.item.DataItemForIMO;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.StringUtil;
import jex.util.crypto.CryptoAlgorithm;
import jex.util.crypto.CryptoUtil;

/**
 * 암호화 ID(DataItemForIMO.getEncryptId())별 IDataCrypt 목록.
 * <pre>
 * 기본 : DES, DESEDE, AES, SEED (대소문자 무관) - CryptoUtil 기본 키로 처리
 * jex.xml : &lt;datacrypt&gt;&lt;ID&gt;IDataCrypt 구현 클래스&lt;/ID&gt;&lt;/datacrypt&gt; (기본보다 우선)
 * </pre>
 */
public class DataCryptManager {

	private static JexLogger LOG = JexLogFactory.getLogger(DataCryptManager.class);

	private static final String KEY_NAME_CRYPT = "datacrypt";

	/**
	 * Created when the class is loaded, which is when JexSystemConfig is read for the datacrypt
	 * entries.
	 */
	private static DataCryptManager _instance = new DataCryptManager();

	private Map<String, IDataCrypt> _mapCrypt = new HashMap<String, IDataCrypt>();

	public static DataCryptManager getInstance() {
		return _instance;
	}

	private DataCryptManager() {
		for (CryptoAlgorithm algorithm : CryptoAlgorithm.values()) {
			_mapCrypt.put(algorithm.getSaveKey(), new CryptoDataCrypt(algorithm));
		}
		List<String> list = JexSystemConfig.keys(KEY_NAME_CRYPT);
		if (list == null) {
			return;
		}
		for (String id : list) {
			String strClass = JexSystemConfig.get(KEY_NAME_CRYPT, id);
			if (StringUtil.isBlank(strClass)) {
				continue;
			}
			try {
				// A class that fails to load, instantiate or cast is logged and skipped, leaving
				// any built-in handler under that id in place.
				_mapCrypt.put(id, (IDataCrypt) JexSystemClassManager.getClass(strClass.trim()).newInstance());
			} catch (Throwable t) {
				if (LOG.isError()) LOG.error("datacrypt load error :: " + id, t);
			}
		}
	}

	/** 암호화 ID 의 IDataCrypt (없으면 오류) */
	public IDataCrypt getDataCrypt(String encryptId) {
		IDataCrypt result = encryptId == null ? null : _mapCrypt.get(encryptId);
		if (result == null && encryptId != null) {
			// The upper-case retry lets a lower- or mixed-case id match a key registered in upper
			// case; a null id skips both lookups and throws.
			result = _mapCrypt.get(encryptId.toUpperCase());
		}
		if (result == null) {
			throw new JexRuntimeException("JEXS0000004", "datacrypt :: " + encryptId);
		}
		return result;
	}

	/** CryptoUtil 기본 인스턴스로 알고리즘 암호화 (암호문 길이는 블록 단위로 늘어난다) */
	private static class CryptoDataCrypt implements IDataCrypt {

		private final CryptoAlgorithm _algorithm;

		CryptoDataCrypt(CryptoAlgorithm algorithm) {
			_algorithm = algorithm;
		}

		public byte[] encrypt(DataItemForIMO item, byte[] data) {
			// Uses CryptoUtil's shared instance and its own keys; the item argument is not
			// consulted.
			CryptoUtil crypto = CryptoUtil.getInstance();
			try {
				switch (_algorithm) {
				case DES:
					return crypto.encryptDES(data);
				case DESede:
					return crypto.encryptDESede(data);
				case AES:
					return crypto.encryptAES(data);
				// Any algorithm other than DES, DESede and AES falls through to SEED.
				default:
					return crypto.encryptSEED(data);
				}
			} catch (GeneralSecurityException e) {
				// Checked crypto failures are rethrown unchecked through ExceptionManager.
				throw ExceptionManager.toJexRuntimeException(e);
			}
		}

		public byte[] decrypt(DataItemForIMO item, byte[] data) {
			CryptoUtil crypto = CryptoUtil.getInstance();
			try {
				switch (_algorithm) {
				case DES:
					return crypto.decryptDES(data);
				case DESede:
					return crypto.decryptDESede(data);
				case AES:
					return crypto.decryptAES(data);
				default:
					return crypto.decryptSEED(data);
				}
			} catch (GeneralSecurityException e) {
				throw ExceptionManager.toJexRuntimeException(e);
			}
		}
	}
}
