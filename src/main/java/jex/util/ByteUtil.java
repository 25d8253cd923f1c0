package jex.util;

/**
 * byte 배열 유틸리티
 */
public class ByteUtil {

	private ByteUtil() {
	}

	/**
	 * a 뒤에 b 를 붙인 새 배열 (한쪽이 null 이면 다른쪽 리턴)
	 */
	public static byte[] appendByte(byte[] a, byte[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * 두 배열을 합친다. (예: 길이 헤더 + 본문)
	 */
	public static byte[] mergeByte(byte[] a, byte[] b) {
		return appendByte(a, b);
	}

	/**
	 * data 의 offset 부터 length 만큼 복사한 배열
	 */
	public static byte[] getByte(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}
