/*
 * Holds where the transaction id and uuid sit inside a raw message, and cuts them out of a byte
 * buffer. JexSocketConfigParser fills the id and uuid field arrays and the prefix, suffix and
 * delimiter strings, then calls initiation to link back the owning config. getTRXId slices the id
 * fields and joins them, and toTRXId wraps that result in the prefix and suffix. The two uuid
 * methods do the same slicing, one returning a String and one raw bytes, and both return null when
 * the buffer is too short.
 */
package jex.resource.net.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;

/**
 * Protocol filed 정보에 대한 Manager class와 그 정보들
 * @see JexSocketConfig
 */
public class JexSocketConfigFieldManager {

	///////////////////////////////////////////////////////////////////////////////////////////////////// Log
	protected static JexLogger LOG = JexLogFactory.getLogger(JexSocketConfigFieldManager.class);

	boolean _bHexDump = true;
	boolean _bDataLog = false;
	int _nLengthPosition = -1;
	int _nSkipBytes = -1;
	
	/**
	 * Ordered position/length pairs, and the array order is the order in which slices are joined.
	 * When the array is null, no id fields are configured and the id methods return null.
	 */
	JexSocketConfigFieldInfo[] _infoIds = null;
	JexSocketConfigFieldInfo[] _infoUUIds = null;

	String _strUUIdDelimit = null;
	String _strIdDelimit = null;
	String _strIdPrefix = null;
	String _strIdSuffix = null;
	
	JexSocketConfig _config = null;
	
	protected JexSocketConfigFieldManager() {
		
	}
	
	protected void initiation(JexSocketConfig config) {
		_config = config;
	}
	
	protected JexSocketConfig getJexSocketConfig() {
		return _config;
	}
	
	public int getSkipBytes() {
		return _nSkipBytes;
	}

	public boolean isHexDump() {
		return _bHexDump;
	}
	
	public boolean isDataLog() {
		return _bDataLog;
	}

	public int getLengthPosition() {
		return _nLengthPosition;
	}
	
	public JexSocketConfigFieldInfo[] getTxIdInfos() {
		return _infoIds;
	}

	public JexSocketConfigFieldInfo[] getTxUUIdInfos() {
		return _infoUUIds;
	}

	public String getUUIdDelimit() {
		return _strUUIdDelimit;
	}

	public String getIdDelimit() {
		return _strIdDelimit;
	}

	public String getIdPrfix() {
		return _strIdPrefix;
	}

	public String getIdSuffix() {
		return _strIdSuffix;
	}

	public String getTRXId(byte[] buff) {return getTRXId(buff, null);}
	/**
	 * Each field is decoded with charset, or with the platform default when charset is null, then
	 * trimmed and joined with the id delimiter. For example, fields [0,4] and [4,3] over "ABCD123
	 * " with delimiter "-" give "ABCD-123". buff must reach position + length of every field, or
	 * System.arraycopy throws.
	 */
	public String getTRXId(byte[] buff, String charset) {
		if(getTxIdInfos() == null) return null;

		StringBuilder sbServiceId = new StringBuilder();
		byte[] buffId = null;

		for(JexSocketConfigFieldInfo info : getTxIdInfos()) {
			buffId = new byte[info.getLength()];

			System.arraycopy(buff, info.getPosition(), buffId, 0, buffId.length);

			if(sbServiceId.length() > 0 && getIdDelimit() != null) sbServiceId.append(getIdDelimit());

			// An unsupported charset name surfaces as JexRuntimeException.
			if(charset != null){try{
				sbServiceId.append(new String(buffId, charset).trim());
			}catch(Throwable t){throw new JexRuntimeException(t);}}
			else sbServiceId.append(new String(buffId).trim());
		}

		if(LOG.isDebug()) {
			StringBuilder sbLog = new StringBuilder();
			sbLog.append(new StringBuilder("id pos size : ").append(getTxIdInfos().length).toString());
			for(JexSocketConfigFieldInfo info : getTxIdInfos())
				sbLog.append(" [").append(info.getPosition()).append(", ").append(info.getLength()).append("]");

			LOG.debug(sbLog.toString(), "[", sbServiceId.toString(), "]");
		}

		return sbServiceId.toString();
	}

	public String toTRXId(byte[] buff) {return toTRXId(buff, null);}
	/**
	 * Puts the prefix in front of the joined id and the suffix after it, then trims the whole
	 * string. For example, prefix "P_" and id "ABCD-123" give "P_ABCD-123".
	 */
	public String toTRXId(byte[] buff, String charset) {
		if(getTxIdInfos() == null) return null;

		StringBuilder sbResult = new StringBuilder();
		sbResult.append(StringUtil.null2void(getTRXId(buff, charset)));

		if(getIdPrfix() != null) sbResult.insert(0, getIdPrfix());
		if(getIdSuffix() != null) sbResult.append(getIdSuffix());

		return sbResult.toString().trim();
	}

	public String toTRXUUId(byte[] buff) {return toTRXUUId(buff, null);}
	/**
	 * Unlike getTRXId, slices are not trimmed. A buffer that ends before any field's position +
	 * length yields null rather than a partial uuid.
	 */
	public String toTRXUUId(byte[] buff, String charSet){
		if(getTxUUIdInfos() == null || buff == null) return null;

		StringBuilder sbUUid = new StringBuilder();
		byte[] buffId = null;
		
		for(JexSocketConfigFieldInfo info : getTxUUIdInfos()) {
			if (buff.length < info.getPosition() + info.getLength()) return null;
			
			buffId = new byte[info.getLength()];
			System.arraycopy(buff, info.getPosition(), buffId, 0, buffId.length);
	
			if(sbUUid.length() > 0 && getIdDelimit() != null) sbUUid.append(getIdDelimit());
			if(charSet != null){try{
				sbUUid.append(new String(buffId, charSet));
			}catch(Throwable t){throw new JexRuntimeException(t);}}
			else sbUUid.append(new String(buffId));
		}

		return sbUUid.toString();
	}

	/**
	 * Byte form of toTRXUUId. Raw slices are joined by the id delimiter, which is encoded with the
	 * platform default charset, and a short buffer yields null.
	 */
	public byte[] getTRXUUId(byte[] buff) throws IOException {
		if(getTxUUIdInfos() == null || buff == null) return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffId = null;
		
		for(JexSocketConfigFieldInfo info : getTxUUIdInfos()) {
			if (buff.length < info.getPosition() + info.getLength()) return null;
			
			buffId = new byte[info.getLength()];
			System.arraycopy(buff, info.getPosition(), buffId, 0, buffId.length);
	
			// The out.size() > 0 test means the delimiter is never written before the first slice.
			if(out.size() > 0 && getIdDelimit() != null) out.write(getIdDelimit().getBytes());
			out.write(buffId);
		}

		return out.toByteArray();
	}	

}
