package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ByteChannel;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

/**
 * <pre>
 *    socket stream header와 관련된 메쏘드를 제공함
 * </pre>
 */
public class JexTRUtil 
{
	private static JexLogger LOG = JexLogFactory.getLogger(JexTRUtil.class);
	
	/**
	 * Only '0' characters. A prefix of length n becomes a DecimalFormat pattern that zero-pads to
	 * n digits, so n must not exceed this string's length or substring throws.
	 */
	private static final String ZERO_DATA = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
	
	/**
	 * Holds one pattern formatter per field width. Callers only ever receive clones from
	 * getFormater.
	 */
	private static Map<Integer,DecimalFormat> _format = new ConcurrentHashMap<Integer,DecimalFormat>();
	
	/**
	 * <pre>
	 *    data를 전송할 header를 input stream에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param in
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, InputStream in)
		throws IOException
	{ 
		return loadStreamHeader(headerSize, false, in); 
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header를 input stream에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param lengthPlus
	 * @param in
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, boolean lengthPlus, InputStream in)
		throws IOException
	{ 
		return loadStreamHeader(headerSize, lengthPlus, false, in); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 reader에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param lengthPlus
	 * @param getlength
	 * @param reader
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadReaderHeader(int headerSize, boolean lengthPlus, boolean getlength,  JexSocketReader reader)
		throws IOException
	{ 
		// Passes -1 as readCount, like the other overloads without a readCount parameter.
		return loadHeader(headerSize, lengthPlus, getlength, -1, reader); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 reader에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus
	 * @param reader
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadReaderHeader(int headerSize, int headerPosition, boolean lengthPlus, JexSocketReader reader)
		throws IOException
	{ 
		return loadHeader(headerSize, headerPosition, 0, lengthPlus, -1, reader); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 input stream에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param lengthPlus
	 * @param getlength 길이 갯수를 포함할지 여부...
	 * @param in
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, boolean lengthPlus, boolean getlength, InputStream in)
		throws IOException
	{ 
		return loadHeader(headerSize, lengthPlus, getlength, -1, in); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 input stream에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus
	 * @param in
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, int headerPosition, boolean lengthPlus, InputStream in)
		throws IOException
	{
		return loadHeader(headerSize, headerPosition, 0, lengthPlus, -1, in);
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 input stream에서 읽음
	 * </pre>
	 * @param headerSize		stream size mask.<br>
	 * @param headerPosition	mask data 위치<br>
	 * @param lengthCount		length 보정치<br>
	 * @param lengthPlus			length 에 헤더 사이즈( headerSize )를 추가 (+) 했을때 true 아닐경우 false<br>
	 * @param in
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadStreamHeader(int headerSize, int headerPosition, int lengthCount,  boolean lengthPlus, InputStream in)
		throws IOException
	{
		return loadHeader(headerSize, headerPosition, lengthCount, lengthPlus, -1, in);
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header와 함께 주어진 stream에 data를 write함
	 *    data는 header size + data length를 추가한 array이어야 한다
	 * </pre>
	 * @param headerSize
	 * @param out
	 * @param data
	 * @throws IOException
	 */
	public static void sendStreamDataHeader(int headerSize, OutputStream out, byte[] data)
			throws IOException
	 {
		sendStreamDataHeader(headerSize, 0, false, out, data);
	 }
	
	/**
	 * <pre>
	 *    data를 전송할 header와 함께 주어진 stream에 data를 write함
	 *    data는 header size + data length를 추가한 array이어야 한다
	 *    header는 data[headerPosition]에 위치한다
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus 추가될 길이 정보가 포함되는지, 길이정보를 부여했다면 true
	 * @param out
	 * @param data
	 * @throws IOException
	 */
	public static void sendStreamDataHeader(int headerSize, int headerPosition, boolean lengthPlus, OutputStream out, byte[] data)
			throws IOException
	{
		// Passes addPreHeaderLength true, so bytes before the field count toward the length. The
		// "2" variants pass false.
		sendHeaderData(headerSize, headerPosition, lengthPlus, true, null, out, data);
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header와 함께 주어진 stream에 data를 write함
	 *    data는 header size + data length를 추가한 array이어야 한다
	 *    header는 data[headerPosition]에 위치한다
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus 추가될 길이 정보 포함
	 * @param out
	 * @param data
	 * @throws IOException
	 */
	public static void sendStreamDataHeader2(int headerSize, int headerPosition, boolean lengthPlus, OutputStream out, byte[] data)
			throws IOException
	{
		// Passes addPreHeaderLength false, so the written length excludes the bytes before the
		// field.
		sendHeaderData(headerSize, headerPosition, lengthPlus, false, null, out, data);
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header를 channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param readCount
	 * @param channel
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadChannelHeader(int headerSize, int readCount, ByteChannel channel)
		throws IOException
	{ 
		return loadChannelHeader(headerSize, false, readCount, channel); 
	}
	
	public static byte[] loadChannelHeader(int headerSize, boolean lengthPlus, int readCount, ByteChannel channel)
		throws IOException
	{ 
		return loadChannelHeader(headerSize, lengthPlus, false, readCount, channel); 
	}
	
	public static byte[] loadChannelHeader(int headerSize, boolean lengthPlus, boolean getlength, ByteChannel channel)
		throws IOException
	{ 
		return loadChannelHeader(headerSize, lengthPlus, getlength, -1, channel); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param lengthPlus header length 길이에 자신의 길이 정보를 포함하는지 여부
	 * @param getlength
	 * @param readCount
	 * @param channel
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadChannelHeader(int headerSize, boolean lengthPlus, boolean getlength, int readCount, ByteChannel channel)
		throws IOException
	{ 
		return loadHeader(headerSize, lengthPlus, getlength, readCount, channel); 
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus			length 에 헤더 사이즈( headerSize )를 추가 (+) 했을때 true 아닐경우 false<br>
	 * @param readCount
	 * @param channel
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadChannelHeader(int headerSize, int headerPosition, boolean lengthPlus, int readCount, ByteChannel channel)
		throws IOException
	{
		return loadHeader(headerSize, headerPosition, 0, lengthPlus, readCount, channel);
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthCount		length 보정치<br>
	 * @param lengthPlus			length 에 헤더 사이즈( headerSize )를 추가 (+) 했을때 true 아닐경우 false<br>
	 * @param channel
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadChannelHeader(int headerSize, int headerPosition, int lengthCount, boolean lengthPlus, ByteChannel channel)
		throws IOException
	{
		return loadChannelHeader(headerSize, headerPosition, lengthCount, lengthPlus, -1, channel);
	}
	/**
	 * <pre>
	 *    data를 전송할 header를 channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthCount		length 보정치<br>
	 * @param lengthPlus			length 에 헤더 사이즈( headerSize )를 추가 (+) 했을때 true 아닐경우 false<br>
	 * @param readCount
	 * @param channel
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] loadChannelHeader(int headerSize, int headerPosition, int lengthCount, boolean lengthPlus, int readCount, ByteChannel channel)
		throws IOException
	{
		return loadHeader(headerSize, headerPosition, lengthCount, lengthPlus, readCount, channel);
	}
	
	/**
	 * <pre>
	 *    config의 길이 설정으로 header를 stream or channel에서 읽음
	 * </pre>
	 * @param config
	 * @param obj
	 * @return byte[]
	 * @throws IOException 
	 */
	public static byte[] loadHeader(JexSocketConfig config, Object obj) 
			throws IOException {
		// The config gives field width, position and the receive correction. The same config's
		// send correction is applied by makeSendDataHeader and sendDataHeader.
		return loadHeader(config.getLengthMaskSize(), config.getLengthPosition(), config.getLengthReceiveCount(), config.isLengthPlus(), -1, obj);
	}

	/**
	 * <pre>
	 *    data를 전송할 header를 stream or channel에서 읽음
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param headerCount
	 * @param lengthPlus			length에 자신의 길이를 추가하는지 여부
	 * @param readCount
	 * @param obj				InputStream or ByteChannel
	 * @return byte[]
	 * @throws IOException
	 */
	private static byte[] loadHeader(int headerSize, int headerPosition, int headerCount, boolean lengthPlus,  int readCount, Object obj)
			throws IOException 
	{
		// A non-positive headerSize means there is no length field, so the read gets -1 as its
		// length.
		if( headerSize < 1 ) {
			return StreamUtil.loadByte(obj, -1, readCount);
		}
		
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		
		// Bytes in front of the length field are read first and kept at the start of the result.
		// If none arrive, null is returned.
		if( headerPosition > 0 ) {
			result.write(StreamUtil.loadByte(obj, headerPosition, readCount));
			if( result.size() < 1 ) {
				return null;
			}
		}
		
		int nLength= 0;
		
		byte[] buffLength = StreamUtil.loadByte(obj, headerSize, readCount);
		if( buffLength == null || buffLength.length < 1 ) {
			return null;
		}
		// The length field is decoded as ASCII digits using the platform default charset.
		String strLength = new String(buffLength);
		
		// With lengthPlus the field counts itself. Example: headerSize 4, field "0010" gives 6
		// body bytes.
		if(lengthPlus){
			nLength = StringUtil.toInt(strLength) - headerSize;
		}else{
			nLength = StringUtil.toInt(strLength);
		}
		// headerCount is a signed correction added after the lengthPlus adjustment.
		nLength += headerCount;
		// A negative headerPosition drops the length field from the result. Zero or more keeps it
		// after any prefix. Example: position 2, field "0010", lengthPlus gives 2 + 4 + 6 = 12
		// bytes.
		if( headerPosition >= 0 ) {
			result.write(buffLength);
		}
		buffLength = null;
		
		// Checked after the field is consumed, so the stream is already past the header when this
		// throws.
		if( nLength < 0  ) {	// lengthPlus length 옵션으로 인해 주어진 길이 정보가 header size 보다 작을 경우 경고..
			throw new IOException("read error header size ("+ nLength +") [" + strLength+"]");
		}
		
		// A zero length reads no body, so the result holds only the prefix and the field.
		if( nLength != 0 ) {	// zero byte일 경우 제외
			result.write(StreamUtil.loadByte(obj, nLength, readCount));
		}
			    
		return result.toByteArray();
	}
	/**
	 * With getlength the result is the length field followed by the body. Otherwise it is the body
	 * alone. A zero length returns only the field with getlength, or an empty array without it.
	 */
	private static byte[] loadHeader(int headerSize, boolean lengthPlus,  boolean getlength, int readCount, Object obj)
	throws IOException 
	{
		byte[] buff = StreamUtil.loadByte(obj, headerSize, readCount);
		String strLength = new String(buff);
		int nLength= 0;
		
		if(lengthPlus){
			nLength = StringUtil.toInt(strLength) - headerSize;
		}else{
			nLength = StringUtil.toInt(strLength);
		}
		
		if( nLength < 0  ) {	// lengthPlus length 옵션으로 인해 주어진 길이 정보가 header size 보다 작을 경우 경고..
			throw new IOException("read error header size ("+ nLength +") [" + strLength+"]");
		}
		if( nLength != 0 ) {	// zero byte일 경우 제외
			if(getlength){
				buff = ByteUtil.appendByte(buff, StreamUtil.loadByte(obj, nLength, readCount));
			}else{
				buff = StreamUtil.loadByte(obj, nLength, readCount);
			}
		}else if( !getlength){
			buff = new byte[0];
		}
		
		return buff;
	}
	
	/**
	 * <pre>
	 *    DataObject 형식의 데이터를 전송할 header를 포함한 byte[] 공급
	 * </pre>
	 * @param config
	 * @param data
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] makeSendDataHeader(JexSocketConfig config, byte[] data) 
			throws IOException {
		// With lengthPosition >= 0 the field is written into data itself, so the caller's array is
		// changed and must already reserve those bytes.
		byte[] buff = data;
		if( config.getLengthMask() != null ) {
			String strLength = null;
			{
				int nLength = 0;
				// Prepended field with lengthPlus: body 20, mask 4 gives 24. An embedded field
				// with lengthPlus counts the whole array. Without lengthPlus, an embedded field
				// counts only the bytes after it: array 30, position 2, mask 4 gives 24.
				if( config.isLengthPlus() ) {
					if( config.getLengthPosition() < 0 ) {
						nLength = buff.length+config.getLengthMaskSize();	// 전문에 Length 정보가 true Plus
					}else {
						nLength = buff.length;
					}
				}else {
					if( config.getLengthPosition() < 0 ) {
						nLength = buff.length;								// 전문에 Length 정보가 false Plus
					}else {
						// Length 정보를 포함한 형식에서 일부만 보낼시...
						nLength = buff.length-config.getLengthMaskSize()-config.getLengthPosition();
					}
				}
				// The send correction is added after the mode-specific length, so it applies to
				// every layout.
				nLength += config.getLengthSendCount();
				strLength = getFormater(config.getLengthMaskSize()).format(nLength);
			}
			byte[] buffLength = null;
			// The config charset is used when set. Otherwise the platform default encodes the
			// digits.
			if( config.getCharset() != null ) {
				buffLength = strLength.getBytes(config.getCharset());
			}else {
				buffLength = strLength.getBytes();
			}
			
			if( config.getLengthPosition() < 0 ) {
				buff = ByteUtil.mergeByte(buffLength, buff);
			}else {
				System.arraycopy(buffLength, 0, buff, config.getLengthPosition(), buffLength.length);
			}
		}
		
		return buff;
	}
	
	/**
	 * <pre>
	 *    DataObject 형식의 데이터를 전송할 header를 전송함
	 * </pre>
	 * @param config
	 * @param obj	OutputStream or ByteChannel
	 * @param data 
	 * @throws IOException
	 */
	public static void sendDataHeader(JexSocketConfig config, Object obj, byte[] data) 
			throws IOException {
		// Same length rules as makeSendDataHeader. An embedded field also overwrites the caller's
		// array here.
		byte[] buff = data;
		if( config.getLengthMask() != null ) {
			String strLength = null;
			{
				int nLength = 0;
				if( config.isLengthPlus() ) {
					if( config.getLengthPosition() < 0 ) {
						nLength = buff.length+config.getLengthMaskSize();	// 전문에 Length 정보가 true Plus
					}else {
						nLength = buff.length;
					}
				}else {
					if( config.getLengthPosition() < 0 ) {
						nLength = buff.length;								// 전문에 Length 정보가 false Plus
					}else {
						// Length 정보를 포함한 형식에서 일부만 보낼시...
						nLength = buff.length-config.getLengthMaskSize()-config.getLengthPosition();
					}
				}
				nLength += config.getLengthSendCount();
				strLength = getFormater(config.getLengthMaskSize()).format(nLength);
			}
			byte[] buffLength = null;
			if( config.getCharset() != null ) {
				buffLength = strLength.getBytes(config.getCharset());
			}else {
				buffLength = strLength.getBytes();
			}
			
			if( config.getLengthPosition() < 0 ) {
				buff = ByteUtil.mergeByte(buffLength, buff);
			}else {
				System.arraycopy(buffLength, 0, buff, config.getLengthPosition(), buffLength.length);
			}
		}
		// Anything that is not a ByteChannel is cast to OutputStream, so other types throw
		// ClassCastException.
		if( obj instanceof ByteChannel ) {
			StreamUtil.writeChannel((ByteChannel)obj, buff);
		}else {
			StreamUtil.writeStream((OutputStream)obj, buff);
		}
	}
	
	
	/**
	 * <pre>
	 *    data를 전송할 header와 함께 주어진 channel에 data를 write함
	 *    data는 header size + data length를 추가한 array이어야 한다
	 *    header는 data[headerPosition]에 위치한다
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus
	 * @param channel
	 * @param data
	 * @throws IOException
	 */
	public static void sendChannelDataHeader(int headerSize, int headerPosition, boolean lengthPlus, ByteChannel channel, byte[] data)
		throws IOException
	{
		sendHeaderData(headerSize, headerPosition, lengthPlus, true, channel, null, data);
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header와 함께 주어진 channel에 data를 write함
	 *    data는 header size + data length를 추가한 array이어야 한다
	 *    header는 data[headerPosition]에 위치한다
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus
	 * @param channel
	 * @param data
	 * @throws IOException
	 */
	public static void sendChannelDataHeader2(int headerSize, int headerPosition, boolean lengthPlus, ByteChannel channel, byte[] data)
		throws IOException
	{
		sendHeaderData(headerSize, headerPosition, lengthPlus, false, channel, null, data);
	}
	
	/**
	 * <pre>
	 *    data를 전송할 header를 포함하여 주어진 channel or stream에 data를 write함
	 * </pre>
	 * @param headerSize
	 * @param headerPosition
	 * @param lengthPlus
	 * @param addPreHeaderLength
	 * @param channel
	 * @param out
	 * @param data
	 * @throws IOException
	 */
	protected static void sendHeaderData(final int headerSize, final int headerPosition, final boolean lengthPlus, final boolean addPreHeaderLength, ByteChannel channel, OutputStream out, byte[] data)
		throws IOException
	{
		// Negative size or position is treated as 0. A size of 0 sends data unchanged, with no
		// field written.
		final int nHeaderSize = Math.max(0,headerSize);
		final int nHeaderPosition = Math.max(0, headerPosition);
		
		if( nHeaderSize > 0 ) {
			// Data 길이 정보 추가될부분...
			int nDataLength = data.length;
			byte[] buffLength = null;
			
			// Without lengthPlus, the field's own width is excluded from the count.
			if( !lengthPlus ) { // data 길이 정보 포함여부 확인
				nDataLength = nDataLength - nHeaderSize;
			}
			
			// addPreHeaderLength decides whether bytes before the field are counted. Example: data
			// 50, size 4, position 6, lengthPlus false, addPreHeaderLength false gives 50 - 4 - 6
			// = 40, written as "0040" at data[6..9].
			if( nHeaderPosition > 0 ) {
				if( !addPreHeaderLength ) { // 길이 정보 시작위치가 0보다 큰경우 nHeaderPosition..부터 데이터의 길이를 포함하여 전송함 string이므로 byte count(1)는 표시하지 않아야함
					nDataLength = nDataLength - nHeaderPosition;
				}
			}
			
			// The digits use the platform default charset. They are copied into data in place, so
			// the array must already hold headerPosition + headerSize bytes for the field.
			buffLength = getFormater(nHeaderSize).format(nDataLength).getBytes();
			System.arraycopy(buffLength, 0, data, nHeaderPosition, buffLength.length);
			
			if( LOG.isDebug() ) {
				LOG.debug("Send Data "+StringUtil.setMessageDump("Send Data ["+out+"]", data, new Date()));
			}
		}
		// Both targets are written when both are given. With neither, nothing is sent, although
		// data has already been changed.
		if( channel != null ) {
			StreamUtil.writeChannel(channel, data);
		}
		if( out != null ) {
			StreamUtil.writeStream(out, data);
		}
		
	}
	
	/**
	 * Synchronized so the check-then-put runs once per width. The clone is returned because
	 * DecimalFormat is not thread-safe and the cached instance must never be shared. Example: size
	 * 4 formats 37 as "0037". A value needing more than size digits, or a negative value, yields a
	 * longer string than size.
	 */
	private static synchronized DecimalFormat getFormater(int size) {
		DecimalFormat format = _format.get(size);
		if( format == null ) {
			// mask data format을 얻어온다.
			format = new DecimalFormat(ZERO_DATA.substring(0, size));
			_format.put(size, format);
		}
		return (DecimalFormat) format.clone();
	}
}
