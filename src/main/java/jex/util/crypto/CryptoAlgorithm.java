package jex.util.crypto;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * CryptoUtil 에서 사용하는 대칭키 암호화 알고리즘.<br>
 * DES, DESede, AES 는 IV 를 사용하는 CBC 모드, SEED 는 SeedAlg(ECB) 로 처리한다.
 */
public enum CryptoAlgorithm {

	DES("DES/CBC/PKCS5Padding", "DES", 8),
	DESede("DESede/CBC/PKCS5Padding", "DESede", 24),
	AES("AES/CBC/PKCS5Padding", "AES", 16),
	SEED("SEED/ECB/PKCS5Padding", "SEED", 16);

	/** Cipher.getInstance() 에 사용할 변환명 */
	private final String _strAlgorithm;

	/** SecretKeySpec 알고리즘명 */
	private final String _strKeyAlgorithm;

	/** 키 길이(byte) */
	private final int _nKeyMin;

	private CryptoAlgorithm(String algorithm, String keyAlgorithm, int keyMin) {
		_strAlgorithm = algorithm;
		_strKeyAlgorithm = keyAlgorithm;
		_nKeyMin = keyMin;
	}

	/**
	 * Cipher.getInstance() 에 사용할 변환명 (알고리즘/모드/패딩)
	 */
	public String getAlgorithm() {
		return _strAlgorithm;
	}

	/**
	 * 키 값의 앞 getKeyMin() byte 로 Key 를 생성한다.
	 * @throws IllegalArgumentException 키 길이가 짧은 경우
	 */
	public Key getKey(byte[] key) {
		if (key == null || key.length < _nKeyMin) {
			throw new IllegalArgumentException(this + " 키 길이는 " + _nKeyMin + "byte 이상이어야 합니다.");
		}
		return new SecretKeySpec(key, 0, _nKeyMin, _strKeyAlgorithm);
	}

	/**
	 * 최소 키 길이(byte)
	 */
	public int getKeyMin() {
		return _nKeyMin;
	}

	/**
	 * 키 파일에 저장되는 속성명 (DES, DESEDE, AES, SEED)
	 */
	public String getSaveKey() {
		return name().toUpperCase();
	}
}
