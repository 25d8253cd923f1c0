/*
 * Supplies per-algorithm keys, a system key, and 8- or 16-byte IVs.
 */
package jex.util.crypto;

import java.security.NoSuchAlgorithmException;

public interface ICryptoKeyManager {
	byte[] getKey(CryptoAlgorithm type) throws NoSuchAlgorithmException;
	byte[] getSystemKey();
	byte[] getIvKey8();
	byte[] getIvKey16();
}
