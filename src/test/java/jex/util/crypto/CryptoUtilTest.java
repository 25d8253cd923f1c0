/*
 * Checks that a CryptoUtil built from one 32-character key returns the original bytes after an
 * encrypt and decrypt through each of four cipher pairs: DES, DESede, AES and SEED.
 */
package jex.util.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {

	@Test
	void roundTripEachAlgorithm() throws Exception {
		CryptoUtil crypto = CryptoUtil.createInstance("0123456789abcdef0123456789abcdef");
		// Non-ASCII text makes each round trip cover multi-byte UTF-8 sequences, not only
		// single-byte characters.
		byte[] plain = "JEX 암호화 시험".getBytes("UTF-8");

		assertArrayEquals(plain, crypto.decryptDESString(crypto.encryptDESString(plain)));
		assertArrayEquals(plain, crypto.decryptDESedeString(crypto.encryptDESedeString(plain)));
		assertArrayEquals(plain, crypto.decryptAESString(crypto.encryptAESString(plain)));
		assertArrayEquals(plain, crypto.decryptSEEDString(crypto.encryptSEEDString(plain)));
		// AES output must differ from the plain text, so a cipher that passed bytes through
		// unchanged would fail here.
		assertNotEquals(new String(plain, "UTF-8"), crypto.encryptAESString(plain));
	}
}
