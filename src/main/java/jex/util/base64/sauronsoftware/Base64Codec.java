/*
 * Converts between raw bytes and Base64 text, taking each 6-bit symbol from Shared.chars and
 * padding with Shared.pad. encode packs every 3 input bytes into a 24-bit value and writes it as 4
 * symbols. decode works in reverse: it accumulates 6 bits per symbol and emits 3 bytes for every 4
 * symbols, stopping at the first pad.
 */
package jex.util.base64.sauronsoftware;

import java.io.ByteArrayOutputStream;

/**
 * {@link Shared} 의 문자표와 패딩 문자를 사용하는 Base64 인코더/디코더.
 */
public class Base64Codec {

	private Base64Codec() {
	}

	/**
	 * Base64 로 인코딩한다. (줄바꿈 없음)
	 */
	public static byte[] encode(byte[] data) {
		// Output length rounds up to whole 4-symbol groups; for example, 5 input bytes give
		// (5+2)/3*4 = 8 symbols.
		byte[] result = new byte[(data.length + 2) / 3 * 4];
		int nPos = 0;
		for (int i = 0; i < data.length; i += 3) {
			int nBits = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) nBits |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) nBits |= data[i + 2] & 0xff;
			result[nPos++] = (byte) Shared.chars.charAt((nBits >> 18) & 0x3f);
			result[nPos++] = (byte) Shared.chars.charAt((nBits >> 12) & 0x3f);
			// In a final group that is missing input bytes, the symbols that would come from those
			// bytes are replaced by the pad character.
			result[nPos++] = (byte) (i + 1 < data.length ? Shared.chars.charAt((nBits >> 6) & 0x3f) : Shared.pad);
			result[nPos++] = (byte) (i + 2 < data.length ? Shared.chars.charAt(nBits & 0x3f) : Shared.pad);
		}
		return result;
	}

	/**
	 * Base64 를 디코딩한다. 공백/줄바꿈은 무시하며 패딩 문자에서 끝난다.
	 * @throws IllegalArgumentException Base64 문자가 아닌 값이 있는 경우
	 */
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
		int nBits = 0;
		int nCount = 0;
		for (byte b : data) {
			char c = (char) (b & 0xff);
			if (c == Shared.pad) break;
			if (Character.isWhitespace(c)) continue;
			int nValue = Shared.chars.indexOf(c);
			if (nValue == -1) {
				throw new IllegalArgumentException("Base64 문자가 아닙니다 : " + c);
			}
			nBits = (nBits << 6) | nValue;
			if (++nCount % 4 == 0) {
				// write keeps only the low 8 bits of its argument, so these three shifts emit the
				// 24 accumulated bits as three bytes.
				out.write(nBits >> 16);
				out.write(nBits >> 8);
				out.write(nBits);
				nBits = 0;
			}
		}
		// Two leftover symbols hold 12 bits, and shifting right by 4 keeps the top 8 as one byte;
		// three leftover symbols hold 18 bits and yield two bytes, from shifts of 10 and 2.
		if (nCount % 4 == 2) {
			out.write(nBits >> 4);
		} else if (nCount % 4 == 3) {
			out.write(nBits >> 10);
			out.write(nBits >> 2);
		}
		return out.toByteArray();
	}
}
