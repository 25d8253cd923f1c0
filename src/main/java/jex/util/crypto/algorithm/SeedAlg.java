/*
 * Encrypts and decrypts byte arrays with the Bouncy Castle SEED engine in ECB mode with PKCS7
 * padding, keyed by the first 16 key bytes. Each call builds a fresh cipher from the shared key
 * parameter, so one instance can serve repeated calls.
 */
package jex.util.crypto.algorithm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 블록 암호화 (128bit 키, ECB, PKCS7 패딩).<br>
 * 키는 앞 16byte 를 사용한다.
 */
public class SeedAlg {

	/** SEED 키 길이 */
	private static final int KEY_SIZE = 16;

	private final KeyParameter _key;

	public SeedAlg(byte[] key) {
		if (key == null || key.length < KEY_SIZE) {
			throw new IllegalArgumentException("SEED 키 길이는 " + KEY_SIZE + "byte 이상이어야 합니다.");
		}
		_key = new KeyParameter(key, 0, KEY_SIZE);
	}

	public byte[] encrypt(byte[] plain) {
		return process(true, plain);
	}

	public byte[] decrypt(byte[] encrypt) {
		return process(false, encrypt);
	}

	private byte[] process(boolean encrypt, byte[] data) {
		// A new cipher per call keeps calls independent, because a buffered cipher holds leftover
		// bytes between processBytes and doFinal.
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
		cipher.init(encrypt, _key);
		byte[] buff = new byte[cipher.getOutputSize(data.length)];
		int nLen = cipher.processBytes(data, 0, data.length, buff, 0);
		try {
			nLen += cipher.doFinal(buff, nLen);
		} catch (InvalidCipherTextException e) {
			throw new IllegalArgumentException("SEED 처리 오류", e);
		}
		// getOutputSize is only an upper bound: decrypting 32 bytes allocates 32, but removing the
		// padding may leave 20, so the result is trimmed to nLen.
		if (nLen == buff.length) return buff;
		byte[] result = new byte[nLen];
		System.arraycopy(buff, 0, result, 0, nLen);
		return result;
	}
}
