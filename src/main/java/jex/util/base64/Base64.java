package jex.util.base64;

import java.nio.charset.StandardCharsets;

import jex.util.base64.sauronsoftware.Base64Codec;

/**
 * Base64 인코딩/디코딩 (sun.misc.BASE64Encoder 형식의 메소드명).
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Base64 문자열로 인코딩한다. (한 줄, 줄바꿈 없음)
	 */
	public static String encodeBuffer(byte[] data) {
		return new String(Base64Codec.encode(data), StandardCharsets.US_ASCII);
	}

	/**
	 * Base64 문자열을 디코딩한다. 줄바꿈/공백은 무시한다.
	 */
	public static byte[] decodeBuffer(String data) {
		return Base64Codec.decode(data.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Base64 byte 배열을 디코딩한다.
	 */
	public static byte[] decode(byte[] data) {
		return Base64Codec.decode(data);
	}
}
