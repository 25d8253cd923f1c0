/*
 * Runs the DefaultCryptoKeyManager tool with stdout captured to make a key file, encrypt a value
 * and compare it. It then checks that ${ENC:...} values decrypt through config and makeValue, and
 * that digests come out as lowercase hex.
 */
package jex.util.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import jex.JexConst;
import jex.sys.JexSystemConfig;
import jex.util.crypto.JexMessageDigest.Algorithm;

class CryptoKeyToolTest {
	static final File KEY_FILE = new File(System.getProperty("JEX_WORK"), "key/jex.key");
	static {
		System.setProperty("JEX.config.file", "util.xml,jex.xml");
		System.setProperty("JexCryptoUtil.key", KEY_FILE.getPath());
		// Deleted so the first tool run starts with no key file.
		KEY_FILE.delete();
	}

	static String run(String... args) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DefaultCryptoKeyManager.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	void keyToolMakesKeyFileAndConfigDecrypts() throws Throwable {
		// 짧은 키는 거부
		assertTrue(run("M", "DES=12345678", "DESede=short", "AES=0123456789abcdef", "SEED=fedcba9876543210")
				.contains("Algorithm DESede must have a Key value of at least 24. user(5)"));
		assertFalse(KEY_FILE.exists());

		assertTrue(run("M", "DES=12345678", "DESede=0123456789abcdef01234567", "AES=0123456789abcdef", "SEED=fedcba9876543210")
				.contains("Key generated"));
		assertTrue(KEY_FILE.exists());

		// The E output wraps the cipher text as ${ENC:AES:...}; the group captures only the text.
		Matcher m = Pattern.compile("\\$\\{ENC:AES:([^}]+)\\}").matcher(run("E", "AES", "jex-secret"));
		assertTrue(m.find());
		assertTrue(run("C", "AES", m.group(1), "jex-secret").contains("값이 일치 합니다."));
		assertTrue(run("C", "AES", m.group(1), "other").contains("값이 일치 하지 않습니다."));

		// jex.xml 의 ${ENC:...} 값과 property 값
		for (String alg : new String[] { "des", "desede", "aes", "seed" }) {
			// The test expects every algorithm's entry in the config to read back as "jex-secret".
			assertEquals("jex-secret", JexSystemConfig.get("secret", alg), alg);
		}
		// makeValue expands an ENC reference even inside other text.
		assertEquals("[jex-secret]", JexConst.makeValue("[${ENC:AES:" + m.group(1) + "}]"));

		CryptoUtil jex = CryptoUtil.createJexInstance();
		assertEquals("x", new String(jex.decryptSEEDString(jex.encryptSEEDString("x".getBytes()))));
		assertThrows(RuntimeException.class, () -> CryptoUtil.createInstance("short"));
	}

	@Test
	void digestsAsHex() {
		// Digests of "abc" as lowercase hex; SHA-384 and SHA-512 are checked by prefix only.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", JexMessageDigest.getHashEncoding(Algorithm.MD5, "abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", JexMessageDigest.getHashEncoding(Algorithm.SHA_1, "abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				JexMessageDigest.getHashEncoding(Algorithm.SHA_256, "abc"));
		assertTrue(JexMessageDigest.getHashEncoding(Algorithm.SHA_384, "abc").startsWith("cb00753f45a35e8bb5a03d699ac65007"));
		assertTrue(JexMessageDigest.getHashEncoding(Algorithm.SHA_512, "abc").startsWith("ddaf35a193617abacc417349ae204131"));
	}
}
