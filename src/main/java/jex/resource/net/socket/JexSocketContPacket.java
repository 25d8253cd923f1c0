/*
 * Joins a message that arrives split over several socket reads into one byte buffer. The first
 * chunk goes in whole through initBytes. Later chunks go through appendByte, which drops the first
 * offset bytes of each chunk. If sequence fields are configured, each chunk is held in a map keyed
 * by its sequence number until every number from the start to the last one is present. Otherwise
 * chunks are written straight through. The end of the message is found by reading a fixed-position
 * string from each chunk and comparing it with the check value. Callers watch isEndPacket and then
 * read the joined bytes from getBuffer.
 */
package jex.resource.net.socket;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.ByteUtil;
import jex.util.JexUtil;

public class JexSocketContPacket {
	
	private static JexLogger LOG = JexLogFactory.getLogger(JexSocketContPacket.class);

	private int _nOffset;
	private String _strCheckValue;
	private int _nCheckStart;
	private int _nCheckLength;
	
	private boolean _bEndPacket = false;
	private boolean _bEndCeck;
	/**
	 * Set at construction and updated on every appendByte call, including chunks that are then
	 * ignored.
	 */
	private long _lLastAccessTime = System.currentTimeMillis();
	/**
	 * Counts chunks written by initBytes outside sequence mode and every appendByte call.
	 */
	private AtomicInteger _naPacketCount = new AtomicInteger(0);

	private int _nSeqStart = -1;
	private int _nSeqOffset = -1;
	private int _nSeqLength = -1;

	private int _nMaxSeq = -1;

	private boolean _bSeqCheck = false;

	/**
	 * Holds the joined message; getBuffer returns a fresh copy of its contents.
	 */
	private ByteArrayOutputStream _buff = new ByteArrayOutputStream(1024);
	/**
	 * Created lazily by getSeqPool; appendByteSeq checks whether it is still null to spot a first
	 * chunk.
	 */
	private Map<String, byte[]> _pool = null;

	public JexSocketContPacket(String contcheckValue, int contcheckstart,
			int offset, boolean endCheck) {
		this(contcheckValue, contcheckstart, offset, endCheck, -1, -1, -1);
	}

	public JexSocketContPacket(String contcheckValue, int contcheckstart,
			int offset, boolean endCheck, int seqOffset, int seqLength,
			int seqStart) {
		_bEndCeck = endCheck;
		_nOffset = offset;
		_strCheckValue = contcheckValue;
		_nCheckStart = contcheckstart;
		// If the offset, check value or check start is missing, no continuation is expected and
		// the packet counts as complete at once.
		if (_nOffset != -1 && _strCheckValue != null && _nCheckStart != -1) {
			_nCheckLength = _strCheckValue.length();
		} else {
			_bEndPacket = true;
		}

		// A negative start is clamped to 0, so the short constructor's -1 becomes sequence 0.
		_nSeqStart = Math.max(seqStart, 0);
		
		_nSeqOffset = seqOffset;
		_nSeqLength = seqLength;

		// This reads the _bEndPacket flag set just above, so a packet already complete never uses
		// sequence mode.
		_bSeqCheck = _nSeqOffset != -1 && _nSeqLength != -1 && !isEndPacket();

	}

	public boolean isSeqCheck() {
		return _bSeqCheck;
	}

	public int getSeqStart() {
		return _nSeqStart;
	}

	public int getCutOffSet() {
		return _nOffset;
	}

	public byte[] getBuffer() {
		return _buff.toByteArray();
	}

	public String getCheckValue() {
		return _strCheckValue;
	}

	public boolean isEndPacket() {
		return _bEndPacket;
	}

	public boolean isCheckEnd() {
		return _bEndCeck;
	}

	protected void setEndPacket(boolean b) {
		_bEndPacket = b;
	}

	public int getPacketCount() {
		return _naPacketCount.get();
	}

	public void initBytes(byte[] data) {
		if (isSeqCheck()) {
			// In sequence mode the whole first chunk is stored under its number and the packet
			// count is not increased.
			getSeqPool().put(String.valueOf(getPacketSeq(data)), data);
		} else {
			writeByte(data, 0, data.length);
			_naPacketCount.incrementAndGet();
		}

	}

	/**
	 * Clamps the length to the bytes left after offset: with a 10-byte array, offset 4 and length
	 * 8, 6 bytes are written.
	 */
	protected void writeByte(byte[] data, int offset, int length) {
		int nDataSize = data.length;
		int nLength = length;

		if (nDataSize < offset + nLength) {
			nLength = nDataSize - offset;
		}

		_buff.write(data, offset, nLength);
	}

	public void appendByte(byte[] data) {
		// The cut offset strips a header from each chunk: with offset 20, a 100-byte chunk adds 80
		// bytes.
		appendByte(data, getCutOffSet(), data.length - getCutOffSet());
		
		// Counted even when the protected overload ignores a short chunk.
		_naPacketCount.incrementAndGet();
	}

	public long getLastAccessTime(){
		return _lLastAccessTime;
	}
	
	protected void appendByte(byte[] data, int offset, int length) {
		_lLastAccessTime = System.currentTimeMillis();
		int nDataSize = data.length;
		// A chunk shorter than the offset or the check start is dropped without changing any state
		// except the access time.
		if (nDataSize < offset || nDataSize < _nCheckStart) {
			return;
		}

		if (isSeqCheck()) {
			appendByteSeq(data, offset, length);
		} else {
			appendByteNormal(data, offset, length);
		}
	}

	protected void appendByteNormal(byte[] data, int offset, int length) {
		if (data != null) {
			writeByte(data, offset, length);
			setEndPacket(isEndPacket(data));
		}
	}

	/**
	 * Returns true when there is no check value or the chunk is too short to hold the check field.
	 * Without the end-check flag, a match means this is the last chunk. With the flag, a match
	 * means more chunks follow, so with check value "Y" a chunk showing "N" ends the message.
	 */
	protected boolean isEndPacket(byte[] buff) {
		if (_strCheckValue == null)
			return true;

		boolean bEndPacket = false;
		String strCheckValue = getEndCheckValue(buff);
		if (strCheckValue == null)
			return true;
		if (isCheckEnd()) {
			bEndPacket = !strCheckValue.equals(getCheckValue());
		} else {
			bEndPacket = strCheckValue.equals(getCheckValue());
		}
		return bEndPacket;
	}

	protected void appendByteSeq(byte[] data, int offset, int length) {

		// The last sequence number comes from the first chunk that passes the end test.
		if (_nMaxSeq == -1) {
			if (isEndPacket(data)) {
				_nMaxSeq = getPacketSeq(data);
				// If nothing has been pooled yet and the end chunk carries the start number, the
				// message has only one chunk and skips the pool.
				if (_pool == null && _nMaxSeq == getSeqStart()) {
					appendByteNormal(data, offset, length);
					return;
				}
			}
		}

		// A repeated sequence number replaces the chunk stored earlier under that number.
		getSeqPool().put(String.valueOf(getPacketSeq(data)),ByteUtil.getByte(data, offset, length));

		if (_nMaxSeq != -1) {
			boolean bCompleted = true;
			// With start 1 and maximum 3, keys "1", "2" and "3" must all be present. Chunks
			// arriving as 3, 1, 2 complete on the third.
			for (int i = getSeqStart(); i <= _nMaxSeq; i++) {
				if (getSeqPool().get(String.valueOf(i)) == null) {
					bCompleted = false;
					break;
				}
			}
			if (bCompleted) {
				byte[] buff = null;
				for (int i = getSeqStart(); i <= _nMaxSeq; i++) {
					buff = getSeqPool().get(String.valueOf(i));
					if (buff != null)
						writeByte(buff, 0, buff.length);
				}
				setEndPacket(true);
				// Pooled chunks are dropped once they have been copied into the buffer in order.
				getSeqPool().clear();
			}
		}

	}
	protected Map<String, byte[]> getSeqPool() {
		if (_pool == null) {
			_pool = new HashMap<String, byte[]>();
		}
		return _pool;
	}
	
	/**
	 * Returns 0 when the sequence field does not fit in the chunk. Otherwise the field bytes are
	 * decoded with the platform charset, trimmed, and passed to JexUtil.toInt with 0 as the second
	 * argument.
	 */
	protected int getPacketSeq(byte[] buff) {
		if (buff == null || _nSeqOffset < 0 || _nSeqLength < 0
				|| buff.length - _nSeqOffset < _nSeqLength) {
			return 0;
		}
		byte[] buffSeq = new byte[_nSeqLength];
		System.arraycopy(buff, _nSeqOffset, buffSeq, 0, _nSeqLength);
		return JexUtil.toInt(new String(buffSeq).trim(), 0);
	}

	/**
	 * Returns null when the check field lies beyond the chunk, which isEndPacket treats as the
	 * end. The bytes are decoded with the platform default charset.
	 */
	protected String getEndCheckValue(byte[] buff) {
		if (buff == null || _nCheckStart < 0 || _nCheckLength < 0
				|| buff.length - _nCheckStart < _nCheckLength) {
			return null;
		}
		byte[] byteTmp = new byte[_nCheckLength];
		System.arraycopy(buff, _nCheckStart, byteTmp, 0, _nCheckLength);
		String strTmp = new String(byteTmp);
		return strTmp;
	}

}
