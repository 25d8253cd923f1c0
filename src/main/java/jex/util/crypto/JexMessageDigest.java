/*
 * Computes MD5 or SHA-family digests of byte arrays, strings, streams or files. Results come back
 * as raw bytes, hex text or Base64 text. Every path goes through getMessageDigest and a getHash
 * overload, and the encoding methods only format that result.
 */
package jex.util.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import jex.util.JexUtil;
import jex.util.base64.Base64;

/**
 * MD5, SHA-1, SHA-256, SHA-384, SHA-512를 통해서 해쉬값을 구한다.
 * 
 */
public class JexMessageDigest {
	/**
	 * 해쉬 알고리즘 정의
	 */
	public static enum Algorithm {
		/**
		 * the code of MD5
		 * 
		 * MD5
		 */
		MD5,
		/**
		 * the code of SHA
		 */
		SHA_1,
		/**
		 * the code of SHA-256 method
		 */
		SHA_256,
		/**
		 * the code of SHA-384 method
		 */
		SHA_384,
		/**
		 * the code of SHA-512 method
		 */
		SHA_512
	}

	
	/**
	 * Maps the enum name to the standard name by replacing '_' with '-', for example SHA_512
	 * becomes SHA-512 and MD5 stays unchanged. It returns null instead of throwing when the
	 * platform lacks the algorithm.
	 */
	public static MessageDigest getMessageDigest(Algorithm algorithm) {
		try {
			return MessageDigest.getInstance(algorithm.toString().replace('_', '-'));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 해시 값 구하기
	 * 
	 * @param algorithm 해시 알고리즘 
	 * @param value 해시화 문자열
	 * @return 해시 값
	 */
	public static byte[] getHash(Algorithm algorithm, byte[] value) {
		MessageDigest hash = getMessageDigest(algorithm);
		//결과 산출
		return hash.digest(value);
	}

	/**
	 * Reads 1024-byte chunks until end of stream and does not close it, so the caller owns the
	 * stream. An empty stream yields the digest of empty input.
	 */
	public static byte[] getHash(Algorithm algorithm, InputStream input) throws IOException {
		MessageDigest hash = getMessageDigest(algorithm);
		
		byte[] buff = new byte[1024];
		int read = 0;
		while((read = input.read(buff)) != -1) {
			hash.update(buff, 0, read);
		}
		//결과 산출
		return hash.digest();
	}
	
	/**
	 * Opens the file itself, so it closes it in finally, even when reading throws.
	 */
	public static byte[] getHash(Algorithm algorithm, File file) throws IOException {
		FileInputStream input = null;
		
		try {
			input = new FileInputStream(file);
			return getHash(algorithm, input);
		}finally {
			JexUtil.close(input);
		}
	}
	
	public static String getHashEncoding(Algorithm algorithm, byte[] value) {
		return Hex.encodeHexString(getHash(algorithm, value));
	}
	
	/**
	 * String.getBytes uses the platform default charset, so the same text can hash differently on
	 * platforms with different defaults.
	 */
	public static String getHashEncoding(Algorithm algorithm, String s) {
		return Hex.encodeHexString(getHash(algorithm, s.getBytes()));
	}
	
	public static String getHashEncoding(Algorithm algorithm, File file) throws IOException {
		return Hex.encodeHexString(getHash(algorithm, file));
	}
	
	public static String getHashEncoding(Algorithm algorithm, InputStream input) throws IOException {
		return Hex.encodeHexString(getHash(algorithm, input));
	}

	public static String getHashString(Algorithm algorithm, byte[] value) {
		return Base64.encodeBuffer(getHash(algorithm, value));
	}

	public static String getHashString(Algorithm algorithm, String s) {
		return Base64.encodeBuffer(getHash(algorithm, s.getBytes()));
	}

	public static String getHashString(Algorithm algorithm, InputStream input) throws IOException {
		return Base64.encodeBuffer(getHash(algorithm, input));
	}

	public static String getHashString(Algorithm algorithm, File file) throws IOException {
		return Base64.encodeBuffer(getHash(algorithm, file));
	}
	
	/**
	 * Prints Base64 digests of "aaaaa" and "a" under each of the five algorithms.
	 */
	public static void main(String[] args) {
		System.out.println(JexMessageDigest.getHashString(Algorithm.MD5, "aaaaa".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_1, "aaaaa".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_256, "aaaaa".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_384, "aaaaa".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_512, "aaaaa".getBytes()));
		System.out.println("==");
		System.out.println(JexMessageDigest.getHashString(Algorithm.MD5, "a".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_1, "a".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_256, "a".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_384, "a".getBytes()));
		System.out.println(JexMessageDigest.getHashString(Algorithm.SHA_512, "a".getBytes()));
	}
}
