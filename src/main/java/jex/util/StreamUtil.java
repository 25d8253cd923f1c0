package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import jex.util.io.Reader;

/**
 * Stream / Channel 입출력 유틸리티
 */
public class StreamUtil {

	/** 읽기 버퍼 크기 */
	private static final int BUFFER_SIZE = 8192;

	/** 읽은 데이터가 없을때(0 byte) 다시 읽기 전 대기시간(ms) */
	private static final long READ_WAIT = 10L;

	private StreamUtil() {
	}

	/**
	 * 스트림에서 n byte 를 읽는다. (n 이 0 이하이면 끝까지, 스트림이 먼저 끝나면 읽은 만큼)
	 */
	public static byte[] loadStream(InputStream in, int n) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(n > 0 ? n : BUFFER_SIZE);
		copyStream(out, in, n);
		return out.toByteArray();
	}

	/**
	 * 스트림에서 정확히 len byte 를 읽는다. (len 이 0 보다 작으면 끝까지)
	 */
	public static byte[] loadByte(InputStream in, int len) throws IOException {
		return loadByte((Object) in, len, -1);
	}

	/**
	 * InputStream, ByteChannel 또는 jex.util.io.Reader 에서 정확히 len byte 를 읽는다.
	 * 
	 * @param src InputStream, ByteChannel, jex.util.io.Reader
	 * @param len 읽을 길이 (0 보다 작으면 끝까지)
	 * @param readCount 읽은 데이터가 없을때(non-blocking 채널의 0 byte 읽기) 재시도 횟수, -1 이면 무제한
	 * @return 읽은 데이터. 아무것도 읽기 전에 끝나면 null
	 * @throws IOException 중간에 끝나거나 재시도 횟수를 넘긴 경우
	 */
	public static byte[] loadByte(Object src, int len, int readCount) throws IOException {
		if (src == null) {
			throw new IOException("source is null");
		}
		boolean bAll = len < 0;
		byte[] buff = new byte[bAll ? BUFFER_SIZE : len];
		ByteArrayOutputStream out = bAll ? new ByteArrayOutputStream() : null;
		int nTotal = 0;
		int nEmpty = 0;
		while (bAll || nTotal < len) {
			int nRead = read(src, buff, bAll ? 0 : nTotal, bAll ? buff.length : len - nTotal);
			if (nRead == -1) {
				if (bAll) {
					break;
				}
				if (nTotal == 0) {
					return null;
				}
				throw new EOFException("read " + nTotal + " of " + len + " bytes");
			}
			if (nRead == 0) {
				if (readCount >= 0 && ++nEmpty > readCount) {
					if (bAll) {
						break;
					}
					throw new IOException("read count over (" + readCount + "), read " + nTotal + " of " + len + " bytes");
				}
				try {
					Thread.sleep(READ_WAIT);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("interrupted", e);
				}
				continue;
			}
			nEmpty = 0;
			nTotal += nRead;
			if (bAll) {
				out.write(buff, 0, nRead);
			}
		}
		return bAll ? out.toByteArray() : buff;
	}

	/** 원본 종류에 맞게 읽는다. (-1 : 끝) */
	private static int read(Object src, byte[] buff, int off, int len) throws IOException {
		if (src instanceof InputStream) {
			return ((InputStream) src).read(buff, off, len);
		} else if (src instanceof ByteChannel) {
			return ((ByteChannel) src).read(ByteBuffer.wrap(buff, off, len));
		} else if (src instanceof Reader) {
			return ((Reader) src).read(buff, off, len);
		}
		throw new IOException("unsupported source : " + src.getClass().getName());
	}

	/**
	 * in 의 내용을 out 으로 복사한다. (n 이 0 이하이면 끝까지, 아니면 최대 n byte)
	 */
	public static void copyStream(OutputStream out, InputStream in, int n) throws IOException {
		byte[] buff = new byte[BUFFER_SIZE];
		int nRemain = n;
		int nRead = 0;
		while (n <= 0 || nRemain > 0) {
			nRead = in.read(buff, 0, n <= 0 ? buff.length : Math.min(buff.length, nRemain));
			if (nRead == -1) {
				break;
			}
			out.write(buff, 0, nRead);
			nRemain -= nRead;
		}
		out.flush();
	}

	/**
	 * 스트림에 전부 쓴다.
	 */
	public static void writeStream(OutputStream out, byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	/**
	 * 채널에 전부 쓴다.
	 */
	public static void writeChannel(ByteChannel channel, byte[] data) throws IOException {
		ByteBuffer buff = ByteBuffer.wrap(data);
		while (buff.hasRemaining()) {
			if (channel.write(buff) == 0) {
				Thread.yield();
			}
		}
	}
}
