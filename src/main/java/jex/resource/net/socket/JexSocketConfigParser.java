/*
 * Turns a string-keyed settings map into the fields of a JexSocketConfig. parseConfig first reads
 * the scalar options, then builds optional crypto and polling objects by class name, then creates
 * the field manager. Next it resolves the id, uuid and length fields, either by name against
 * header layouts or from plain start/length keys. Last come the length-mask, fixed-length and
 * charset settings. The two private helpers turn comma-separated field names into position/length
 * pairs by walking header item lists.
 */
package jex.resource.net.socket;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jex.data.JexData;
import jex.data.impl.imo.JexDataIMO;
import jex.data.item.DataItemForIMO;
import jex.data.loader.JexDataCreator;
import jex.enums.JexDataFieldType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Socket 설정 정보(Map)를 분석하여 JexSocketConfig에 반영
 */
public class JexSocketConfigParser {
	
	///////////////////////////////////////////////////////////////////////////////////////////////////// Log
	protected static JexLogger LOG = JexLogFactory.getLogger(JexSocketConfig.class);

	/** continue check start position */
	public static final String KEY_CONT_START = "cont_start";
	
	/** continue check value */
	public static final String KEY_CONT_VALUE = "cont_value";
	
	/** contune check end value */
	public static final String KEY_CONT_VALUE_END = "cont_end";
	
	/** cut off offset */
	public static final String KEY_CUT_OFFSET = "cut_offset";
	
	/** field length */
	public static final String KEY_FIELD_LENGTH = "length_field";
	
	/** length position mask */
	public static final String KEY_LENGTH_MASK = "length_mask";

	/** length send count */
	public static final String KEY_LENGTH_SEND_COUNT = "length_send_count";
	
	/** length recieve count */
	public static final String KEY_LENGTH_RECIEVE_COUNT = "length_receive_count";
	
	/** length position */
	public static final String KEY_LENGTH_POSITION = "length_position";
	
	/** time out */
	public static final String KEY_TIME_OUT = "time_out";
	
	/** length plus */
	public static final String KEY_LENGTH_PLUS = "length_plus";

	/** header id start position  */
	public static final String KEY_TRX_ID_START = "id_start";
	
	/** header id length */
	public static final String KEY_TRX_ID_LENGTH = "id_length";

	/** 사용하지 않음. */
	@Deprecated
	public static final String KEY_TRX_HEADER_CLASS = "header_class";

	/** header format ID */
	public static final String KEY_TRX_HEADER_ID = "header_id";
	
	/** 사용하지 않음 */
	@Deprecated
	public static final String KEY_TRX_STANDARD_CLASS = "standard_class";
	
	/** header format ID */
	public static final String KEY_TRX_STANDARD_ID = "standard_id";
	
	/** tx id field name */
	public static final String KEY_TRX_FIELD_ID = "id_field";
	
	/** tx id prefix */
	public static final String KEY_TRX_ID_PREFIX = "id_prefix";
	
	/** tx id suffix */
	public static final String KEY_TRX_ID_SUFFIX = "id_suffix";

	/** uuid FIELD NAME */
	private static final String KEY_TRX_FIELD_UUID = "uuid_field";
	
	/** uuid start position */
	public static final String KEY_TRX_UUID_START = "uuid_start";
	
	/** uuid length */
	public static final String KEY_TRX_UUID_LENGTH = "uuid_length";

	/** uuid delimit */
	public static final String KEY_TRX_UUID_DELIMIT = "uuid_delimit";

	/** id delimit*/
	public static final String KEY_TRX_ID_DELIMIT = "id_delimit";
	
	/** skip bytes */
	public static final String KEY_SKIP_BYTES = "skip_bytes";
	
	/** hexa dump */
	public static final String KEY_HEX_DUMP = "maks_dump";
	
	/** data log */
	public static final String KEY_DATA_LOG = "data_log";
	
	/** parser */ 
	public static final String KEY_PARSER = "parser";
	
	/** protocol field manager */
	public static final String KEY_FIELD_MANAGER = "field_manager";

	/** keep alive */
	public static final String KEY_KEEP_ALIVE = "keep_alive";

	/** crypto class name */
	public static final String KEY_CRYPTO = "crypto_class";
	
	/** socket polling class name */
	public static final String KEY_POLLING = "polling_class";
	
	/** 고정길이 */ 	
	public static final String KEY_FIX_LENGTH = "fix_length";
	
	/** 고정길이 크기 */ 
	public static final String KEY_FIX_LENGTH_SIZE = "fix_length_size";
	
	/**
	 * Both spellings are read, and char_set wins when both are non-blank.
	 */
	public static final String KEY_CHARSET = "char_set";

	public static final String KEY_CHARSET2 = "charSet";

	protected static void parseConfig(JexSocketConfig result, Map<?, ?> config) {
		if(LOG.isDebug()) LOG.debug(new StringBuilder(String.valueOf(result.getId())).append(":").append(config).toString());
	
		///////////////////////////////////////////// General field
		result._nContinueCheckStart = StringUtil.toInt((String)config.get(KEY_CONT_START), -1);
		// Only a non-blank value replaces what the config already holds; a blank one keeps the
		// current value.
		if(!StringUtil.isBlank((String)config.get(KEY_CONT_VALUE))) result._strContinueCheckValue = (String)config.get(KEY_CONT_VALUE);
		result._nLengthSendCount = JexUtil.toInt((String)config.get(KEY_LENGTH_SEND_COUNT), result._nLengthSendCount);
		result._nLengthReceiveCount = JexUtil.toInt((String)config.get(KEY_LENGTH_RECIEVE_COUNT), result._nLengthReceiveCount);
		result._bKeepAlive = JexUtil.toBoolean((String) config.get(KEY_KEEP_ALIVE), result._bKeepAlive);
		result._bHexaDump = JexUtil.toBoolean((String) config.get(KEY_HEX_DUMP), result._bHexaDump);
		result._bDataLog = JexUtil.toBoolean((String) config.get(KEY_DATA_LOG), result._bDataLog);
		result._bContinueCheckEnd = JexUtil.toBoolean((String) config.get(KEY_CONT_VALUE_END), result._bContinueCheckEnd);
		result._bContinueCheckEnd = JexUtil.toBoolean((String) config.get(KEY_CONT_VALUE_END), result._bContinueCheckEnd);
		result._nCutOffSet = StringUtil.toInt((String)config.get(KEY_CUT_OFFSET), -1);
		// A blank or missing skip_bytes means 0.
		if(!StringUtil.isBlank((String)config.get(KEY_SKIP_BYTES))) result._nSkipBytes = StringUtil.toInt((String)config.get(KEY_SKIP_BYTES), 0);
		else result._nSkipBytes = 0;
		result._nTimeout = JexUtil.toInt((String) config.get(KEY_TIME_OUT));
		// The flag is true when a cut offset and a continue value are both set, or when a continue
		// start is set on its own. For example, cont_start "10" alone is enough, while cut_offset
		// "5" without cont_value is not.
		result._bContSocket = (result.getCutOffSet() != -1 && result.getContinueCheckValue() != null) || result.getContinueCheckStart() != -1;

		///////////////////////////////////////////////// parser
		if(!StringUtil.isBlank((String) config.get(KEY_PARSER))) result._strParser = (String) config.get(KEY_PARSER);
		
		//////////////////////////////////////////////// crypto
		try {
			if(!StringUtil.isBlank(config.get(KEY_CRYPTO))) {
				// Class.newInstance needs a no-argument constructor, and the cast needs an
				// IJexSocketCrypto. The object receives the whole map in initiation, so it can
				// read its own keys.
				result._crypto = (IJexSocketCrypto) Class.forName(config.get(KEY_CRYPTO).toString().trim()).newInstance();
				result._crypto.initiation(config);
			}
		}catch (Exception e) {
			// Any failure stops parsing: it is logged and rethrown through ExceptionManager.
			if(LOG.isError()) LOG.error(e);
			throw ExceptionManager.toJexRuntimeException(e);
		}
		
		/////////////////////////////////////////////// polling
		try {
			if(!StringUtil.isBlank(config.get(KEY_POLLING))) {
				// Same pattern as crypto: reflective creation, cast to IJexSocketPolling, then
				// initiation with the full map.
				result._polling = (IJexSocketPolling) Class.forName(config.get(KEY_POLLING).toString().trim()).newInstance();
				result._polling.initiation(config);
			}
		}catch (Exception e) {
			if(LOG.isError()) LOG.error(e);
			throw ExceptionManager.toJexRuntimeException(e);
		}

		///////////////////////////////////////////// field manager
		if(!StringUtil.isBlank((String) config.get(KEY_FIELD_MANAGER))){
			try{
				// The named class is looked up through JexSystemClassManager and must be
				// JexSocketConfigFieldManager or a subclass. Without the key, the base manager is
				// used.
				result._fieldManager = (JexSocketConfigFieldManager) JexSystemClassManager.getClass(((String) config.get(KEY_FIELD_MANAGER)).trim()).newInstance();
			}catch(Throwable t){
				if(LOG.isError()) LOG.error(t);
				throw ExceptionManager.toJexRuntimeException(t);
			}
		} else result._fieldManager = new JexSocketConfigFieldManager();
		
		// A blank value leaves the prefix, suffix or delimiter null, and the manager then skips
		// it.
		if(!StringUtil.isBlank((String) config.get(KEY_TRX_ID_PREFIX)))	result._fieldManager._strIdPrefix = (String) config.get(KEY_TRX_ID_PREFIX);
		if(!StringUtil.isBlank((String) config.get(KEY_TRX_ID_SUFFIX)))	result._fieldManager._strIdSuffix = (String) config.get(KEY_TRX_ID_SUFFIX);
		if(!StringUtil.isBlank((String) config.get(KEY_TRX_ID_DELIMIT)))	result._fieldManager._strIdDelimit = (String) config.get(KEY_TRX_ID_DELIMIT);

		// Header layout ids come from header_id, then standard_id, then standard_class, and the
		// first non-blank one wins. The value may list several comma-separated headers.
		String strHeaderId = (String) config.get(KEY_TRX_HEADER_ID);
		if(StringUtil.isBlank(strHeaderId)) strHeaderId = (String) config.get(KEY_TRX_HEADER_ID);
		if(StringUtil.isBlank(strHeaderId)) strHeaderId = (String) config.get(KEY_TRX_STANDARD_ID);
		if(StringUtil.isBlank(strHeaderId)) strHeaderId = (String) config.get(KEY_TRX_STANDARD_CLASS);
		
		// With header ids, the fields are named in id_field, uuid_field and length_field.
		// Otherwise the else branch takes raw start/length numbers.
		if(!StringUtil.isBlank(strHeaderId)) {
			// Line을 id_field, uuid_field, length_field으로 분리
			try{
				String strTmp = null;

				// uuid field
				strTmp = (String) config.get(KEY_TRX_FIELD_UUID);
				// A name list that resolves to nothing stores null, which makes both uuid methods
				// return null.
				if(!StringUtil.isBlank(strTmp)) result._fieldManager._infoUUIds = getFieldInfoToHeaders(null, strHeaderId.trim(), strTmp.trim());

				// id field
				strTmp = (String) config.get(KEY_TRX_FIELD_ID);
				if(!StringUtil.isBlank(strTmp)) result._fieldManager._infoIds = getFieldInfoToHeaders(null, strHeaderId.trim(), strTmp.trim());

				// length field
				strTmp = (String) config.get(KEY_FIELD_LENGTH);
				if(!StringUtil.isBlank(strTmp)) {
					JexSocketConfigFieldInfo[] infos = getFieldInfoToHeaders(null, strHeaderId.trim(), strTmp.trim());
					if(infos != null && infos.length > 0) {
						// Builds one '0' per byte of the length field. A 4-byte field gives the
						// mask "0000", so DecimalFormat renders 57 as "0057". Only the first
						// resolved length field is used.
						for(int i = 0; i < infos[0].getLength(); i++) {
							if(result._strLengthMask == null) result._strLengthMask = "0";
							else result._strLengthMask += "0";
						}
						result._nLengthPosition = infos[0].getPosition();
						result._nLengthMaskSize = infos[0].getLength();
						result._format = new DecimalFormat(result._strLengthMask);
					}
				}
			} catch (Exception e) {
				if(LOG.isError()) LOG.error("Header 정보 분석중 오류 발생", e);
				throw ExceptionManager.toJexRuntimeException(e);
			}
		// 정의된 header id가 없을 경우 위치/길이 설정값 사용
		} else {
			// This branch always creates one-element id and uuid arrays, even when the
			// start/length keys are missing.
			result._fieldManager._infoIds = new JexSocketConfigFieldInfo[] {
					new JexSocketConfigFieldInfo(StringUtil.toInt(StringUtil.null2void((String)config.get(KEY_TRX_ID_START)).trim()),
												 StringUtil.toInt(StringUtil.null2void((String)config.get(KEY_TRX_ID_LENGTH)).trim()))};
			
			result._fieldManager._infoUUIds =  new JexSocketConfigFieldInfo[] {
					new JexSocketConfigFieldInfo(StringUtil.toInt(StringUtil.null2void((String)config.get(KEY_TRX_UUID_START)).trim()),
												 StringUtil.toInt(StringUtil.null2void((String)config.get(KEY_TRX_UUID_LENGTH)).trim()))};
		}
		
		// length position이 설정되지 않았을때 
		if(StringUtil.isBlank(result._strLengthMask)) {
			// length position
			if(!StringUtil.isBlank((String) config.get(KEY_LENGTH_POSITION))) result._nLengthPosition = StringUtil.toInt((String)config.get(KEY_LENGTH_POSITION ), 0);
			else result._nLengthPosition = 0;
			
			// Length mask
			if(!StringUtil.isBlank((String) config.get(KEY_LENGTH_MASK))) result._strLengthMask = ((String)config.get(KEY_LENGTH_MASK) ).trim();
			else result._strLengthMask = null;

			// The mask sets both the width and the format, so "000000" gives size 6. Without a
			// mask, the size is 0 and no format is built.
			if(result._strLengthMask != null){
				result._nLengthMaskSize = result.getLengthMask().length();
				result._format = new DecimalFormat(result._strLengthMask);
			} else {
				result._nLengthMaskSize = 0;
				result._strLengthMask = null;
				result._bLengthPlus = false;
			}

		}
		// This runs after the mask logic, so length_plus alone decides the final value.
		result._bLengthPlus = StringUtil.toBoolean(config.get(KEY_LENGTH_PLUS));

		// The manager is linked to this config only after its id, uuid and affix fields are
		// filled.
		result._fieldManager.initiation(result);

		// Fixed length defaults to off, and its size to -1 when fix_length_size is absent.
		result._bFixLength = JexUtil.toBoolean(config.get(KEY_FIX_LENGTH), false);
		result._nFixLength = JexUtil.toInt(config.get(KEY_FIX_LENGTH_SIZE), -1);

		result._strCharset = (String) config.get(KEY_CHARSET);
		if(StringUtil.isBlank(result._strCharset)) result._strCharset = (String) config.get(KEY_CHARSET2);
		// Encoding an empty string is only a probe. An unknown charset name fails here at load
		// time, as a RuntimeException, rather than later while messages are decoded.
		if(!StringUtil.isBlank(result._strCharset)){
			try{
				"".getBytes(result._strCharset); // <- 존재 확인
			}catch(Throwable t){throw new RuntimeException(t);}
		}
		
		if(LOG.isInfo()) LOG.info(new StringBuilder(String.valueOf(result.getId())).append(result.toString()).toString());
	}

	/**
	 * client id 또는 service header id에 대한 field array 반환
	 */
	private static JexSocketConfigFieldInfo[] getFieldInfoToHeaders(JexData parent, String headerId, String id) {
		// Each comma-separated name is resolved on its own. Unresolved names are dropped, order is
		// kept, and null is returned when none resolve. For example, "TX_CD, NOPE" with only TX_CD
		// defined gives a one-element array.
		Vector<JexSocketConfigFieldInfo> result = new Vector<JexSocketConfigFieldInfo>();
		JexSocketConfigFieldInfo info = null;
		StringTokenizer stId = new StringTokenizer(id, ",");
		while(stId.hasMoreElements()) {
			info = getFiledInfoToClass(parent, headerId, stId.nextToken().trim());
			if(info != null) result.add(info);
		}
		
		if(result.size() > 0) return result.toArray(new JexSocketConfigFieldInfo[result.size()]);
		else return null;
	}
	
	/**
	 * header 정의에서 field id("headerId:fieldId" 형식 가능)의 위치와 길이 반환
	 */
	private static JexSocketConfigFieldInfo getFiledInfoToClass(JexData parent, String headerId, String id) {
		int nMax = 0;
		int nPosition = 0;
		
		String strHeaderId = null;
		String strFieldId = null;
		JexDataIMO header = null;
		DataItemForIMO hItem = null;
		
		// The listed headers are walked as one concatenated layout. nPosition is not reset between
		// headers, so offsets in a later header start after all FIELD items of the earlier ones.
		StringTokenizer stHeader = new StringTokenizer(headerId, ",");
		while(stHeader.hasMoreElements()) {
			strHeaderId = null;
			
			header = JexDataCreator.createCMOData(stHeader.nextToken().trim());
			nMax = header._getItemSize();
			
			// A "header:field" name only matches in the header whose id equals the part before the
			// colon. A bare name matches the first item with that id in any header.
			if(id.indexOf(":") == -1) strFieldId = id.trim();
			else {
				strHeaderId = id.substring(0, id.indexOf(":")).trim();
				strFieldId = id.substring(id.indexOf(":") + 1).trim();
			}
			
			for(int i = 0; i < nMax; i++) {
				hItem = header._getDataItem(i);
				if(hItem.getId().equals(strFieldId)) {
					if(strHeaderId == null || strHeaderId.equals(header._getId())) {
						return new JexSocketConfigFieldInfo(nPosition, hItem.getLength());
					}
				}
				// Only FIELD items take up space, so other item types do not shift offsets. For
				// example, header A with FIELD items a(4) and b(6), followed by header B with
				// c(3), resolves "c" or "B:c" to position 10, length 3, while "A:c" resolves to
				// null.
				if(hItem.getFieldType() == JexDataFieldType.FIELD) nPosition += hItem.getLength();
			}
		}

		// Reached only when no listed header holds a matching field.
		return null;
	}
	
	
}
