/*
 * Converts a JexDataIMO tree into a flat byte message and parses such a message back into the
 * tree. makeBytes walks the data items in order and dispatches on each item's field type through
 * parseInputDataItem to the field, record, group, match and dummy writers; these pad or cut each
 * value to its width and append it to one shared output stream. Domain functions found along the
 * way are collected, run over the finished bytes by afterFunction, and ended in a finally block.
 * makeJexData wraps the bytes in an input stream, and the parseOutput handlers consume it item by
 * item: fixed fields by length, length-prefixed fields by their length bytes, and delimited fields
 * up to a suffix token. The output and input streams, function list and user data are instance
 * fields, so each top-level call resets or replaces them and every nested handler shares them.
 */
package jex.resource.cci.imo.parser.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import jex.data.JexDataList;
import jex.data.crypt.DataCryptManager;
import jex.data.impl.JexDataRecordList;
import jex.data.impl.imo.JexDataIMO;
import jex.data.item.DataItemForIMO;
import jex.enums.JexDataFieldType;
import jex.enums.JexIOType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.imo.parser.IJexParser;
import jex.resource.cci.imo.parser.JexParserConfig;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;
import jex.util.function.AbstractDomainFunction;
import jex.util.function.DomainFunctionManager;
import jex.util.function.IDomainFunction;

/**
 * Parser whose write side (makeBytes) and read side (makeJexData) mirror each other. Both sides
 * consume the same fix-type bits and fix values in the same order, so a layout written by one side
 * can be read back by the other.
 */
public class JexIMOParser implements IJexParser {
	protected static JexLogger		LOG				= JexLogFactory.getLogger(JexIMOParser.class);
	/**
	 * Separate "imo" logger; isDebugLog checks only this one to decide whether the indented field
	 * trace is built and printed.
	 */
	protected static JexLogger		LOG_IMO			= JexLogFactory.getLogger("imo", JexIMOParser.class);

	/**
	 * Functions registered during one makeBytes call, kept in registration order; created on first
	 * use and emptied by processFunctionEnd.
	 */
	private LinkedList<IDomainFunction> _listFunction = null;
	private JexParserConfig				_config		= null;

	private ByteArrayOutputStream		_output		= null;
	private ByteArrayInputStream		_input		= null;

	/**
	 * Trace buffer, created only if IMO debug logging is on when the parser is constructed.
	 */
	private StringBuilder _sbLog2 =  null;
	/**
	 * Message being written by the current makeBytes call, set by initOutputBuffers and passed to
	 * startFunction and endFunction.
	 */
	private JexDataIMO		_userData	= null;

	protected JexDataIMO getUserData() {
		return _userData;
	}

	protected boolean isDebugLog() {
		return LOG_IMO.isDebug();
	}

	/**
	 * Leaves the config null; getJexParserConfig builds a default one on first use.
	 */
	public JexIMOParser() {
		this(null);
	}

	public JexIMOParser(JexParserConfig config) {
		setJexPaserConfig(config);
		if (isDebugLog()) {
			_sbLog2 = new StringBuilder();
		}
	}

	public void setJexPaserConfig(JexParserConfig config) {
		_config = config;
	}

	/**
	 * Lazily builds a config from an empty map, so the isCheck/isTrim/charset lookups work even
	 * when no config was given.
	 */
	public JexParserConfig getJexParserConfig() {
		if (_config == null) {
			_config = JexParserConfig.parserConfig(new HashMap());
		}
		return _config;
	}
	

	/**
	 * Each depth level adds one leading "|", so nested items appear indented; at depth 2 the line
	 * starts "|||" before the id column.
	 */
	protected void addMatchLog(int depth, DataItemForIMO item, String matchValue) {
		if (! isDebugLog()) {
			return;
		}
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				getLogBuffer().append("|");
			}
		}
		getLogBuffer().append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	/**
	 * A count of -1 prints the record header without an index; processOutputDataRecord passes -1
	 * for the list header and 1-based numbers for each record.
	 */
	protected void addRecordLog(int depth, DataItemForIMO item, int count) {
		if (! isDebugLog()) {
			return;
		}
		
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				getLogBuffer().append("|");
			}
		}
		if (count != -1) {
			getLogBuffer().append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		} else {
			getLogBuffer().append(String.format("|%-20s|%-20s\n", item.getId(), item.getName()));
		}

	}

	protected void addGroupLog(int depth, DataItemForIMO item) {
		if (! isDebugLog()) {
			return;
		}
		
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				getLogBuffer().append("|");
			}
		}
		getLogBuffer().append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	/**
	 * With orgValue set, the length column shows "length.point" when a decimal part exists (length
	 * 10, point 2 gives "10.2"), and the name is cut to 20 bytes so the columns stay aligned.
	 */
	protected void addFieldLog(int depth, DataItemForIMO item, String orgValue, String setValue) {
		if (! isDebugLog()) {
			return;
		}
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				getLogBuffer().append("|");
			}
		}
		if (orgValue != null) {
			getLogBuffer().append(
					String.format("|%-20s|%-20s|%5s|%-20s|[%s]\n", 
									item.getId(), 
									StringUtil.byteSubString2(item.getName(), 20), 
									item.getPointLength() > 0 ? item.getLength() + "." + item.getPointLength() : String.valueOf(item.getLength()), 
												"[" + orgValue + "]", 
												setValue));
		} else {
			getLogBuffer().append(
					String.format("|%-20s|%-20s|%5d|[%s]\n", 
									item.getId(), 
									StringUtil.byteSubString2(item.getName(), 20), 
									item.getLength(), 
									setValue));
		}

	}

	/**
	 * JexData 데이타 객체를 일반 byte 데이타로 변경한다.
	 */
	public byte[] makeBytes(JexDataIMO data) throws IOException {
		// A null message produces null without touching the buffers or the function list.
		if (data == null) {
			return null;
		}

		// Must run first: it empties the output stream reused from an earlier call and records the
		// message handed to function start/end hooks.
		initOutputBuffers(data);
		if (isDebugLog()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data._getId(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}

		try {
			int nMax = data._getItemSize();
			// Top-level items start at depth 0; the nested handlers add one level for each group,
			// match or record.
			for (int i = 0; i < nMax; i++) {
				parseInputDataItem(data, data._getDataItem(i), 0);
			}
			// Snapshot of everything written; the registered functions may still replace it below.
			byte[] result = getResultBuffer();
			
			// 그룹 최종 기능 호출
			result = processSuffixFunction(result);

			// Stores the final bytes on the message so the caller and the data object hold the
			// same result.
			data._setData(result);
			return result;
		} finally {
			// Runs even when writing fails, so every started function is ended and the list is
			// cleared before the next call.
			processFunctionEnd();
			if (isDebugLog()) {
				getLogBuffer().append("================================================================================\n");
				LOG_IMO.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	protected StringBuilder getLogBuffer() {
		return _sbLog2;
	}

	/**
	 * FIELD and BYTE share one writer, and DATA and COMMON share the group writer. Any other type,
	 * including MATCH_FIELD (which only the read side accepts), throws JEXS0000001.
	 */
	protected void parseInputDataItem(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		if (item.getFieldType() == JexDataFieldType.FIELD) {
			processInputDataItem(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {
			processInputDataRecord(data, item, depth);
		} else if ((item.getFieldType() == JexDataFieldType.DATA) || (item.getFieldType() == JexDataFieldType.COMMON)) {
			processInputDataGroup(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.MATCH) {
			processInputDataMatch(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.BYTE) {
			processInputDataItem(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.DUMMY) {
			processInputDummy(data, item, depth);
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getFieldType()));
		}
	}
	
	/**
	 * Writes no bytes. If a function name is set, the function is registered and its
	 * beforeFunction receives the current output offset and the field type's name; its return
	 * value is discarded.
	 */
	protected void processInputDummy(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		if (! StringUtil.isBlank(item.getFunctionName())) {
			IDomainFunction function = DomainFunctionManager.getFunction(item.getFunctionName());
			addFunction(function);
			function.beforeFunction(getOutputBuffSize(), item, item.getFieldType().toString());
		}
		if (isDebugLog()) {
			addFieldLog(depth, item, item.getFieldType().toString(), "");
		}
	}

	protected void processInputDataItem(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		// Looks the item's value up in the message, then delegates to the overload that formats
		// and writes it.
		processInputDataItem(data, item, DomainUtil.getValue(data, item), depth);
	}

	/**
	 * getFixType 가 0인 경우
	 */
	protected void processInputDataItem(JexDataIMO data, DataItemForIMO item, Object value, int depth) throws IOException {
		// Gets the encoded (and possibly encrypted) bytes; width handling happens below.
		byte[] buff = getFunctionValue(data, item, value);
		// Only fix type 0 (plain fixed layout) is written here; any other fix type throws with an
		// empty message code.
		if (item.getFixType() == 0) {
			// A length of 0 or less writes the value bytes as they are, with no padding or
			// cutting.
			if (item.getLength() > 0) {
				int nValueLength = buff.length;

				byte[] buffTmp = new byte[item.getLength()];
				// Example: length 5 and "ab" (2 bytes) gives "ab" plus 3 pad bytes when align is
				// 0, or 3 pad bytes plus "ab" otherwise. Longer input keeps the first 5 bytes,
				// which can only happen when isCheckMaxSize is off; otherwise getFunctionValue has
				// already thrown.
				if (nValueLength < item.getLength()) {
					byte[] baPadding = getBytePaddingValue(data, item.isFullChar(), item.getPaddingChar(),
							item.getLength() - nValueLength);
					if (item.getAlign() == 0) {
						System.arraycopy(buff, 0, buffTmp, 0, nValueLength);
						System.arraycopy(baPadding, 0, buffTmp, nValueLength, baPadding.length);
					} else {
						System.arraycopy(baPadding, 0, buffTmp, 0, baPadding.length);
						System.arraycopy(buff, 0, buffTmp, baPadding.length, nValueLength);
					}
				} else {
					System.arraycopy(buff, 0, buffTmp, 0, item.getLength());
				}
				buff = buffTmp;
				buffTmp = null;
			}
			appendBytes(item, buff);
			if (isDebugLog()) {
				// Byte-array values are logged only by length, since their contents may not be
				// printable.
				if (value instanceof byte[]) {
					addFieldLog(depth, item, value == null ? "" : String.valueOf(value), "byte array length : " + ((byte[])value).length);
				} else {
					addFieldLog(depth, item, value == null ? "" : String.valueOf(value), new String(buff));
				}
			}
		} else {
			throw new JexRuntimeException("");
		}

	}

	/**
	 * Every call appends, so a function used by several items gets one list entry per item, and
	 * afterFunction later runs once per entry. AbstractDomainFunction instances are started with
	 * the current message before they are added.
	 */
	protected void addFunction(IDomainFunction function) {
		if (_listFunction == null) {
			_listFunction = new LinkedList<IDomainFunction>();
		}
		if (function instanceof AbstractDomainFunction) {
			((AbstractDomainFunction)function).startFunction(getUserData());
		}
		_listFunction.add(function);
	}

	protected void processInputDataMatch(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		// Only a nested JexDataIMO value is written; any other value, including null, writes
		// nothing for the match item.
		Object objValue = DomainUtil.getValue(data, item);
		if (isDebugLog()) {
			// The target value is read here only for the trace; the write side does not use it to
			// choose the layout.
			String strMatchValue = (String)getTargetValue(data, item.getTarget());
			addMatchLog(depth, item, strMatchValue);
		}
		int nDepth = depth + 1;
		if (objValue instanceof JexDataIMO) {
			JexDataIMO group = (JexDataIMO) objValue;
			int nMax = group._getItemSize();
			for (int i = 0; i < nMax; i++) {
				parseInputDataItem(group, group._getDataItem(i), nDepth);
			}
		}
	}

	/**
	 * Fix-type bits used here: 0x10 and 0x20 wrap the whole record list with a prefix and suffix,
	 * while 0x40 and 0x80 (in processRecored) wrap each record.
	 */
	protected void processInputDataRecord(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		Object objValue = DomainUtil.getValue(data, item);
		data._getRule().getSubRuleIMO(item.getId());

		if ((item.getFixType() & 0x10) != 0) {
			appendBytes(item, item.getFixValue("_key_att_fix_recs_pre_"));
		}

		int nRecCount = 0;
		int nDepth = depth;
		int nDepthField = nDepth + 1;
		int nCount = 0;
		if (objValue instanceof JexDataList) {
			@SuppressWarnings("unchecked")
			JexDataList<JexDataIMO> records = (JexDataList<JexDataIMO>) objValue;
			// For lists that can move backwards, the cursor is marked and rewound so every record
			// is written from the first one; reset then restores the caller's position.
			if (records.isSupportPrevious()) {
				records.mark();
				records.beforeFirst();
			}
			while (records.next()) {
				processRecored(item, (JexDataIMO) records.get(), nDepth, nDepthField, nCount++);
				nRecCount++;
			}
			if (records.isSupportPrevious()) {
				records.reset();
			}
		}

		// 지정된 개수에 모자라는 레코드는 빈 레코드로 채운다.
		if ((item.getLength() > 0) && (nRecCount < item.getLength())) {
			// One empty record is created and reused for every filler slot. Example: length 5 with
			// 3 real records writes this record twice, with log indexes 3 and 4.
			JexDataIMO record = data.createSubData(item);
			for (; nRecCount < item.getLength(); nRecCount++) {
				processRecored(item, record, nDepth, nDepthField, nCount++);
			}
		}

		if ((item.getFixType() & 0x20) != 0) {
			appendBytes(item, item.getFixValue("_key_att_fix_recs_suf_"));
		}
	}

	/**
	 * With fix type 0 the record's fields are written back to back; any other fix type
	 * additionally checks the per-record prefix (0x40) and suffix (0x80) bits.
	 */
	protected void processRecored(DataItemForIMO recordsItem, JexDataIMO record, int recordDepth, int fieldDepth, int count) throws IOException {
		if (isDebugLog()) {
			addRecordLog(recordDepth, recordsItem, count);
		}
		int nMax = record._getItemSize();
		if (recordsItem.getFixType() == 0) {
			for (int i = 0; i < nMax; i++) {
				parseInputDataItem(record, record._getDataItem(i), fieldDepth);
			}
			return;
		}

		if ((recordsItem.getFixType() & 0x40) != 0) {
			appendBytes(recordsItem, recordsItem.getFixValue("_key_att_fix_rec_pre_"));
		}
		for (int i = 0; i < nMax; i++) {
			parseInputDataItem(record, record._getDataItem(i), fieldDepth);
		}
		if ((recordsItem.getFixType() & 0x80) != 0) {
			appendBytes(recordsItem, recordsItem.getFixValue("_key_att_fix_rec_suf_"));
		}
	}

	/**
	 * Same nested walk as a match: only a JexDataIMO value is written, and its children are one
	 * level deeper.
	 */
	protected void processInputDataGroup(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		Object objValue = DomainUtil.getValue(data, item);
		if (isDebugLog()) {
			addGroupLog(depth, item);
		}
		if (objValue instanceof JexDataIMO) {
			JexDataIMO group = (JexDataIMO) objValue;
			int nMax = group._getItemSize();
			int nDepth = depth + 1;
			for (int i = 0; i < nMax; i++) {
				parseInputDataItem(group, group._getDataItem(i), nDepth);
			}
		}
	}

	/**
	 *  그룹이 종료될때 호출된다.
	 */
	protected void processGroupSuffixFunction() {
	}

	/**
	 * deprecated 키워드가 명시적으로 사용됨으로써 사용하지 않아야 한다라는 정보 제공
	 */
	@Deprecated
	protected void processSuffixFunction() {
	}

	/**
	 * Chains afterFunction in registration order; each function receives the bytes returned by the
	 * previous one. With no functions registered, the input array is returned unchanged.
	 */
	protected byte[] processSuffixFunction(byte[] buff) {
		if (_listFunction == null) {
			return buff;
		}
		Iterator<IDomainFunction> ite = _listFunction.iterator();
		if (ite == null) {
			return buff;
		}
		while (ite.hasNext()) {
			IDomainFunction function = ite.next();
			buff = function.afterFunction(buff);
		}
		return buff;
	}
	/**
	 *  사용된 함수들의 내부 자원을 종료시킴
	 */
	protected void processFunctionEnd() {
		// Every function is ended even if an earlier endFunction threw, because each failure is
		// swallowed inside the loop.
		if (_listFunction == null) {
			return;
		}
		Iterator<IDomainFunction> ite = _listFunction.iterator();
		if (ite == null) {
			return;
		}
		while (ite.hasNext()) {
			IDomainFunction function = ite.next();
			if (function instanceof AbstractDomainFunction) {
				try {
					((AbstractDomainFunction)function).endFunction(getUserData());
				} catch (Throwable e) {
					// 종료 처리 중 오류는 무시한다.
				}
				
			}
		}
		_listFunction.clear();
	}


	/**
	 * Null values throw JEXU3000007 for required items; otherwise the item default is used, or ""
	 * when there is none. Raw byte arrays skip point formatting, full-width conversion, the domain
	 * function and the size check, and are only encrypted when the item asks for it.
	 */
	protected byte[] getFunctionValue(JexDataIMO data, DataItemForIMO item, Object userValue) throws IOException {
		Object value = userValue;
		if (value == null) {
			if (item.isRequired()) {
				throw new JexRuntimeException("JEXU3000007", item.getId());
			}
			value = item.getDefaultValue() != null ? item.getDefaultValue() : "";

		} else if (value instanceof byte[]) {
			if (item.isEncrypt()) {
				return DataCryptManager.getInstance().getDataCrypt(item.getEncryptId()).encrypt(item, (byte[]) value);
			} else {
				return (byte[]) value;
			}
		}
		// All other values go through decimal formatting, optional full-width conversion, the
		// domain function, charset encoding, the size check and then optional encryption, in that
		// order.
		value = toBytePointLength(value, item);

		
		if (item.isFullChar()) {
			value = StringUtil.toFullChar(String.valueOf(value));
		}
		byte[] buffResult = null;
		// 값 가공
		if (StringUtil.isBlank(item.getFunctionName()) == false) {
			IDomainFunction function = DomainFunctionManager.getFunction(item.getFunctionName());
			addFunction(function);
			// The function may replace the value with any type; the branches below encode Strings
			// and other objects with the data charset and pass byte arrays through unchanged.
			value = function.beforeFunction(getOutputBuffSize(), item, value);
		}

		if (value instanceof String) {
			String strCharSet = getToByteCharset(data);
			if (strCharSet != null) {
				buffResult = ((String) value).getBytes(strCharSet);
			} else {
				buffResult = ((String) value).getBytes();
			}
		} else if (value instanceof byte[]) {
			buffResult = (byte[]) value;
		} else {
			String s = String.valueOf(value);
			String strCharSet = getToByteCharset(data);
			if (strCharSet != null) {
				buffResult = s.getBytes(strCharSet);
			} else {
				buffResult = s.getBytes();
			}
		}
		if (item.getLength() > 0) {
			// The size check compares the encoded length before encryption, so a value that fits
			// may still grow past the width once encrypted.
			if (getJexParserConfig().isCheckMaxSize() && item.getLength() < buffResult.length) {
				throw new JexRuntimeException("JEXU4000001", item.getId());
			}
		}
		if (item.isEncrypt()) {
			return DataCryptManager.getInstance().getDataCrypt(item.getEncryptId()).encrypt(item, buffResult);
		}
		return buffResult;
	}
	
	protected Object toBytePointLength(Object value, DataItemForIMO item) {
		// Applies only to right-aligned, zero-padded items with a decimal part. The decimals are
		// fixed to pointLength digits, and a dot is included only if the config asks for it.
		// pointLength must not exceed the 100 zeros in the literal.
		if (item.getPointLength() > 0 && item.getAlign() == 1 && item.getPaddingChar() == '0') {

			String strValue = value != null ? value.toString() : "";
			
			int nIndex = strValue.indexOf(".");
			if (nIndex != -1) {
				StringBuilder sb = new StringBuilder();
				sb.append(strValue.substring(0, nIndex));
				if (getJexParserConfig().isMakeDot()) {
					sb.append(".");
				}
				String strDotValue = strValue.substring(nIndex + 1);
				
				int nPointLength = strDotValue.length();
				// Example with pointLength 2 and no dot: "12.3" becomes "1230", "12.345" becomes
				// "1234" (extra digits cut, not rounded), and "7" in the else branch becomes
				// "700".
				if (nPointLength < item.getPointLength()) {
					sb.append(strDotValue);
					sb.append("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0, item.getPointLength() - nPointLength));
				} else if (nPointLength > item.getPointLength()) {
					sb.append(strDotValue.substring(0, item.getPointLength()));
				} else {
					sb.append(strDotValue);
				}
				value = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(strValue);
				if (getJexParserConfig().isMakeDot()) {
					sb.append(".");
				}
				sb.append("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0, item.getPointLength()));
				value = sb.toString();
			}
		}
		return value;
	}
	
	/**
	 * byte 변환용 charset.
	 * 
	 * 데이타의 charset, 없으면 serverCharset, 그것도 없으면 기본 charset 을 사용한다.
	 */
	protected String getToByteCharset(JexDataIMO data) {
		// When the data charset, server charset and default charset are all null, callers fall
		// back to the platform default encoding.
		return data._getCharSet() != null ? 
				data._getCharSet() : 
					(getJexParserConfig().getServerCharset() != null ? getJexParserConfig().getServerCharset() : getJexParserConfig().getCharset());
	}

	protected void setInputBuffer(byte[] buff) {
		// Replaces any earlier input stream, so each parse starts reading at byte 0 of the new
		// buffer.
		_input = new ByteArrayInputStream(buff);
	}

	protected ByteArrayInputStream getInputBuffer() {
		return _input;
	}

	/**
	 * Reuses the existing output stream after reset(), which keeps its grown capacity instead of
	 * allocating a new one for each message.
	 */
	protected void initOutputBuffers(JexDataIMO data) {
		_userData = data;
		if (_output != null) {
			_output.reset();
		} else {
			_output = new ByteArrayOutputStream(1024);
		}
	}

	protected byte[] getResultBuffer() throws IOException {
		return getOutputBuffers().toByteArray();
	}

	protected ByteArrayOutputStream getOutputBuffers() {
		return _output;
	}

	protected int getOutputBuffSize() {
		// The number of bytes written so far; passed to beforeFunction as the offset where the
		// item's bytes will start.
		return _output.size();
	}

	protected void appendBytes(DataItemForIMO item, byte[] buff) throws IOException {
		_output.write(buff);
	}

	protected void appendBytes(DataItemForIMO item, byte buff) throws IOException {
		_output.write(buff);
	}

	/**
	 * Returns exactly length bytes of the pad character. For double-byte padding it builds
	 * length/2+1 full-width characters, which is enough when each encodes to two bytes (length 5
	 * gives 3 characters, or 6 bytes, cut to 5); single-byte padding builds length characters.
	 */
	protected byte[] getBytePaddingValue(JexDataIMO data, boolean doublebyte, char c, int length) throws IOException {
		int nCount = 0;
		char char2Byte;

		if (doublebyte) {
			nCount = (length / 2) + 1;
			char2Byte = StringUtil.toFullChar(c);
		} else {
			nCount = length;
			char2Byte = c;
		}

		StringBuffer sb = new StringBuffer();

		byte[] byteaRet = new byte[length];
		for (int i = 0; i < nCount; i++) {
			sb.append(char2Byte);
		}

		String strCharSet = getToByteCharset(data);
		if (strCharSet != null) {
			System.arraycopy(sb.toString().getBytes(strCharSet), 0, byteaRet, 0, length);
		} else {
			System.arraycopy(sb.toString().getBytes(), 0, byteaRet, 0, length);
		}
		return byteaRet;
	}

	public void makeJexData(JexDataIMO data, byte[] buff) throws IOException {
		// A null message is ignored, and the input stream is left unchanged.
		if (data == null) {
			return;
		}
		setInputBuffer(buff);
		if (isDebugLog()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data._getId(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}
		try {
			// Keeps the raw message on the data object before parsing, so it is there even if
			// parsing stops early.
			data._setData(buff);
			boolean bCheckCommon = false;
			int nMax = data._getItemSize();
			DataItemForIMO item = null;
			for (int i = 0; i < nMax; i++) {
				item = data._getDataItem(i);
				// 공통부 1개에 대한 오류 체크
				if (getJexParserConfig().isCheckErrorCode() && bCheckCommon == false) {
					// The first item that is not DATA triggers a single isError check; if the data
					// is already flagged as an error, parsing stops before that item is read.
					if (item.getFieldType() != JexDataFieldType.DATA) {
						bCheckCommon = true;
						if (DomainUtil.isError(data)) {
							return;
						}
					}
				}
				// Top-level items start at depth 0 with parentUse true, so values are stored
				// unless an item itself is switched off.
				parseOutputDataItem(data, item, 0, true);
			}
		} catch (IMOPsarserStopException e) {
			return;
		} catch (Throwable t) {
			// Bad numbers and bad lengths (for example from getNextValueVariableLength) become
			// JEXN3000002 unless the data is flagged as an error, in which case parsing ends
			// quietly.
			if (t instanceof NumberFormatException || t instanceof ArrayIndexOutOfBoundsException) {
				if (DomainUtil.isError(data)) {
					return;
				}
				throw new JexRuntimeException("JEXN3000002", t);
			}

			// Any other failure is wrapped in an IOException, unless the data is already flagged
			// as an error.
			if (!DomainUtil.isError(data)) {
				IOException ie = new IOException();
				ie.initCause(t);
				throw ie;
			}
			return;
		} finally {
			
			if (isDebugLog()) {
				getLogBuffer().append("================================================================================\n");
				LOG_IMO.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	/**
	 * Read-side counterpart of parseInputDataItem. parentUse is false inside unused groups or
	 * records, so their bytes are still consumed but not stored.
	 */
	protected void parseOutputDataItem(JexDataIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		if (item.getFieldType() == JexDataFieldType.FIELD) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {
			processOutputDataRecord(data, item, depth, parentUse);
		} else if ((item.getFieldType() == JexDataFieldType.DATA) || (item.getFieldType() == JexDataFieldType.COMMON)) {
			processOutputDataGroup(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.MATCH) {
			processOutputDataMatch(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.BYTE) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.DUMMY) {
			processOutputDummy(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.MATCH_FIELD) {
			// 읽을 데이타 없음
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getFieldType()));
		}
	}

	protected void processOutputDummy(JexDataIMO data, DataItemForIMO item, int depth) throws IOException {
		if (isDebugLog()) {
			addFieldLog(depth, item, item.getFieldType().toString(), "");
		}
	}
	
	protected void processOutputDataItem(JexDataIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		byte[] buff = null;
		// Chooses how many bytes to read: fix type 0 reads a fixed length, bit 4 reads a length
		// field first, and any other fix type reads up to a suffix token.
		if (item.getFixType() == 0) {
			buff = getNextValue(data, item);

		} else if ((item.getFixType() & 4) != 0) {
			buff = getNextValueVariableLength(item);

		} else {
			buff = getNextValueVariable(item);
		}
		// The bytes are always consumed above, even for unused items, so the stream position stays
		// aligned with the layout.
		if (parentUse && item.isUse()) {
			if (item.isEncrypt()) {
				buff = DataCryptManager.getInstance().getDataCrypt(item.getEncryptId()).decrypt(item, buff);
			}
			String strResultValue = null;
			// FIELD values are decoded into trimmed, unpadded strings; BYTE values are stored as
			// the raw (decrypted) bytes.
			if (item.getFieldType() == JexDataFieldType.FIELD) {
				strResultValue = toStringField(data, item, buff);
				DomainUtil.setValue(data, item, strResultValue);
			} else {
				DomainUtil.setValue(data, item, buff);
			}
			if (isDebugLog()) {
				if (item.getFieldType() == JexDataFieldType.BYTE) {
					addFieldLog(depth, item, null, "byte array length : " + (buff != null ? buff.length : null));
				} else {
					addFieldLog(depth, item, new String(buff), strResultValue);
				}
			}
		}
	}

	/**
	 * Decodes with the data charset or the client charset, turns full-width characters back into
	 * half-width ones, and then restores the decimal point.
	 */
	protected String toStringValue(JexDataIMO data, DataItemForIMO item, byte[] buff) throws UnsupportedEncodingException {
		String strCharSet = getToJexDataCharset(data);
		String strResult = null;
		if (strCharSet != null) {
			strResult = new String(buff, strCharSet);
		} else {
			strResult = new String(buff);
		}
		if (item.isFullChar()) {
			strResult = StringUtil.toHalfChar(strResult);
		}
		return toStringPointLength(strResult, item);
	}
	
	protected String toStringPointLength(String value, DataItemForIMO item) {
		// Reverses toBytePointLength for values sent without a dot. Example with pointLength 2:
		// "0012345" becomes "00123.45" and "0012300" becomes "00123", because fraction digits that
		// JexUtil.toInt reads as zero are dropped with the dot.
		if (item.getPointLength() > 0 && 
				value.indexOf(".") == -1 && 
				item.getAlign() == 1 && 
				item.getPaddingChar() == '0'
			) {
			int nLength = value.length() - item.getPointLength();
			String strPoint = value.substring(nLength);
			if (JexUtil.toInt(strPoint) > 0) {
				value = value.substring(0, nLength) + "." + strPoint;
			} else {
				value = value.substring(0, nLength);
			}
		}
		return value;
	}
	
	/**
	 * JexData 변환용 charset.
	 * 
	 * 데이타의 charset, 없으면 clientCharset, 그것도 없으면 기본 charset 을 사용한다.
	 */
	protected String getToJexDataCharset(JexDataIMO data) {
		return data._getCharSet() != null ? 
				data._getCharSet() : (getJexParserConfig().getClientCharset() != null ? getJexParserConfig().getClientCharset() : getJexParserConfig().getCharset());
	}
	
	protected String toStringField(JexDataIMO data, DataItemForIMO item, byte[] buff) throws UnsupportedEncodingException {
		String strResult = toStringValue(data, item, buff);
		// Trimming happens before padding removal, and an empty result is returned as it is.
		if (getJexParserConfig().isTrimData() && strResult != null) {
			strResult = strResult.trim();
		}
		if (! getJexParserConfig().isRemovePadding() || "".equals(strResult)) {
			return strResult;
		}
		// remove Padding
		char[] chars = strResult.toCharArray();
		int nIndex = -1;
		// Left-aligned values lose trailing pad characters. With '0' padding, a dot that is not
		// the last character stops the scan and keeps the character after it: "12.500" gives
		// "12.5" and "12.000" gives "12.0".
		if (item.getAlign() == 0) {
			for (int i = chars.length - 1; i >= 0; i--) {
				
				// padding char 가 0일 경우 . 인덱스를 확인한다. 
				// ".00000" 만 들어올 경우 제외
				if (item.getPaddingChar() == '0' && 
						chars[i] == '.' && 
						i != chars.length - 1) {
					nIndex = i + 1;
					break;
				}
				
				if (chars[i] != item.getPaddingChar()) {
					nIndex = i;
					break;
				}
			}
			// A value made only of padding returns one pad character, for example "0", rather than
			// an empty string.
			if (nIndex == -1) {
				strResult = String.valueOf(item.getPaddingChar());
				return strResult;
			}
			strResult = new String(chars, 0, nIndex + 1);
			return strResult;
		} else if (item.getAlign() == 1) {
			// Right-aligned values lose leading pad characters. A leading '-' is kept when
			// isFirstSign is on, and with '0' padding one zero before a dot survives: "00120"
			// gives "120", "000.25" gives "0.25", and "-0012" gives "-12".
			int i = 0;
			StringBuilder sb = new StringBuilder();
			if (getJexParserConfig().isFirstSign() && chars[0] == '-') {
				sb.append("-");
				i = 1;
			}
			for (; i < chars.length; i++) {
				// padding char 가 0일 경우 . 인덱스를 확인한다. 
				// ".00000" 만 들어올 경우 제외
				if (item.getPaddingChar() == '0' && 
						chars[i] == '.' && 
						i != 0) {
					nIndex = i - 1;
					break;
				}
				if (chars[i] != item.getPaddingChar()) {
					nIndex = i;
					break;
				}
			}
			if (nIndex == -1) {
				strResult = String.valueOf(item.getPaddingChar());
				return strResult;
			}
			sb.append(new String(chars, nIndex, chars.length - nIndex));
			strResult = sb.toString();
			return strResult;
		}
		// Align values other than 0 and 1 leave the string unpadded-as-is.
		return strResult;
	}
	

	protected void processOutputDataGroup(JexDataIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		JexDataIMO groupRule = null;
		if (item.getFieldType() == JexDataFieldType.COMMON) {
			// COMMON items get their layout from createCMOData; all other groups get theirs from
			// createSubData by id.
			groupRule = data.createCMOData(item.getId());
		} else {
			groupRule = data.createSubData(item.getId());
		}
		if (parentUse && item.isUse()) {
			DomainUtil.setValue(data, item, groupRule);
			if (isDebugLog()) {
				addGroupLog(depth, item);
			}
		}

		int nDepth = depth + 1;
		int nMax = groupRule._getItemSize();
		for (int i = 0; i < nMax; i++) {
			// Children are parsed even when this group is not used, passing use=false down so
			// their bytes are skipped without being stored.
			parseOutputDataItem(groupRule, groupRule._getDataItem(i), nDepth, parentUse && item.isUse());
		}
	}

	protected void processOutputDataMatch(JexDataIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		// The target value must already have been parsed earlier in the message, because it
		// selects which sub-layout the following bytes are read with.
		String strMatchValue = (String)getTargetValue(data, item.getTarget());
		JexDataIMO matchRule = data.createSubData(item, strMatchValue);
		if (parentUse && item.isUse()) {
			DomainUtil.setValue(data, matchRule);
		}

		if (isDebugLog()) {
			addMatchLog(depth, item, strMatchValue);
		}
		int nDepth = depth + 1;
		int nMax = matchRule._getItemSize();
		for (int i = 0; i < nMax; i++) {
			parseOutputDataItem(matchRule, matchRule._getDataItem(i), nDepth, parentUse && item.isUse());
		}
	}

	protected void processOutputDataRecord(JexDataIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		// The empty list is attached before parsing, so the item holds a list even when zero
		// records are read.
		JexDataRecordList<JexDataIMO> records = new JexDataRecordList<JexDataIMO>();
		DomainUtil.setValue(data, item, records);
		if (isDebugLog()) {
			addRecordLog(depth, item, -1);
		}
		byte[] bTmp = null;
		int nCount = 0;
		int nMaxCount = 0;
		int nDepth = depth + 1;
		int nDepthField = nDepth + 1;
		if (item.getFixType() == 0) {
			// 고정형 레코드
			
			if (StringUtil.isBlank(item.getTarget()) == false) {
				// The count comes from a field parsed earlier when a target is set, otherwise from
				// the item length. A count of -1 means records are read until the input runs out.
				nCount = getRecordCount(data, item.getTarget());
			} else {
				nCount = item.getLength();
			}
			if (LOG.isDebug()) {
				LOG.debug("Record id : " + item.getId() + " : " + item.getTarget() + " : " + nCount);
			}

			JexDataIMO record = null;
			int nMax = -1;
			nMaxCount = nCount != -1 ? nCount : Integer.MAX_VALUE;
			for (int i = 0; i < nMaxCount; i++) {

				// When the record is not used, one scratch record is created once and reused, only
				// to consume bytes; used records are new each time and added to the list with
				// their parent set.
				if (!parentUse || !item.isUse()) {
					if (record == null) {
						record = data.createSubData(item.getId());
						nMax = record._getItemSize();
					}
				} else {
					record = data.createSubData(item.getId());
					record._setParent(data);
					records.add(record);
					nMax = record._getItemSize();
					if (isDebugLog()) {
						addRecordLog(nDepth, item, i + 1);
					}
				}
				
				for (int j = 0; j < nMax; j++) {
					parseOutputDataItem(record, record._getDataItem(j), nDepthField, parentUse && item.isUse());
				}
				
				// 수신 데이타가 없을 경우 종료
				if (nCount == -1 && getInputBuffer().available() < 1) {
					return;
				}
			}
		} else {
			// 가변형 레코드
			if ((item.getFixType() & 0x10) != 0) {
				bTmp = item.getFixValue("_key_att_fix_recs_pre_");
				_input.skip(bTmp.length);
			}

			// Here a target takes effect only when it is not blank, and otherwise the item length
			// is the count.
			nCount = StringUtil.isBlank(item.getTarget()) ? item.getLength() : getRecordCount(data, item.getTarget());
			JexDataIMO record = null;
			int nMax = -1;
			for (int i = 0; i < nCount; i++) {
				try {
					if ((item.getFixType() & 0x40) != 0) {
						bTmp = item.getFixValue("_key_att_fix_rec_pre_");
						_input.skip(bTmp.length);
					}

					if (!parentUse || !item.isUse()) {
						if (record == null) {
							record = data.createSubData(item.getId());
							nMax = record._getItemSize();
						}
					} else {
						record = data.createSubData(item.getId());
						record._setParent(data);
						records.add(record);
						nMax = record._getItemSize();
						if (isDebugLog()) {
							addRecordLog(nDepth, item, i + 1);
						}
					}
					for (int j = 0; j < nMax; j++) {
						parseOutputDataItem(record, record._getDataItem(j), nDepthField, parentUse && item.isUse());
					}

					if ((item.getFixType() & 0x80) != 0) {
						bTmp = item.getFixValue("_key_att_fix_rec_suf_");
						_input.skip(bTmp.length);
					}
					// 레코드의 끝을 만나 읽혀지지 않는 무시하고 처리
				} catch (RecordEndInterruptedException e) {
					continue;
				}

			}
			if ((item.getFixType() & 0x20) != 0) {
				bTmp = item.getFixValue("_key_att_fix_recs_suf_");
				_input.skip(bTmp.length);
			}
		}
	}
	
	/**
	 * Query failures are logged together with the data as JSON, then rethrown unchanged.
	 */
	private Object getTargetValue (JexDataIMO data, String target) {
		try {
			return DomainUtil.getQueryData(target,  data);
		} catch (JexRuntimeException t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
			if (LOG.isInfo()) {
				LOG.info(target + "::" + DomainUtil.toJSONString(data));
			}
			throw t;
		}
	}

	private int getRecordCount(JexDataIMO data, String target) {
		// The target value must be a String; it is trimmed and then converted by JexUtil.toInt.
		return JexUtil.toInt(((String) getTargetValue(data, target)).trim());
	}

	private byte[] getNextValueVariableLength(DataItemForIMO item) throws IOException {
		byte[] result = null;
		byte[] buffLength = null;
		// Bit 2 skips a prefix, bit 4 reads a length field as wide as its fix value, and bit 8
		// skips a suffix, in that order, before the data bytes.
		if ((item.getFixType() & 2) != 0) {
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}
		if ((item.getFixType() & 4) != 0) {
			buffLength = new byte[item.getFixValue("_key_att_fix_length_").length];
			getInputBuffer().read(buffLength);
		}

		if ((item.getFixType() & 8) != 0) {
			int nTmp = item.getFixValue("_key_att_fix_suf_").length;
			getInputBuffer().skip(nTmp);
		}

		int nDataLength = item.getLength();
		if (buffLength != null) {
			// The length field is parsed as a trimmed decimal: "  12" gives 12 bytes. A negative
			// length, or one larger than the bytes left, throws ArrayIndexOutOfBoundsException,
			// which makeJexData handles.
			nDataLength = Integer.parseInt(new String(buffLength).trim());
			int nAvailable = getInputBuffer().available();
			if (nDataLength < 0 || nDataLength > nAvailable) {
				throw new ArrayIndexOutOfBoundsException("Field : " + item + ", Length : " + nDataLength + ", Available size :" + nAvailable);
			}
		}
		result = new byte[nDataLength];

		// 수신 데이타의 길이는 남은 수신 데이타 크기 이내로 제한된다.
		getInputBuffer().read(result);
		return result;
	}

	private byte[] getNextValueVariable(DataItemForIMO item) {
		// A field that starts on a record prefix or suffix belongs to no record value, so the
		// caller's catch moves on to the next record.
		if (isRecordEnd(item)) {
			throw new RecordEndInterruptedException("");
		}

		byte[] result = null;
		byte[] buffToken = null;
		int nTmp;
		int nIndex;
	
		// prefix
		if ((item.getFixType() & 2) != 0) {
			nTmp = item.getFixValue("_key_att_fix_pre_").length;
			_input.skip(nTmp);
		}

		// Without suffix bit 8 there is no token, and the field runs to the end of the input.
		if ((item.getFixType() & 8) != 0) {
			buffToken = item.getFixValue("_key_att_fix_suf_");
		}

		// 임시 스트림...
		nIndex = 0;
		int nChar;
		boolean bTokenfind;
		ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();
		while ((nChar = _input.read()) != -1) {
			
			if (isRecordEnd(item)) {
				throw new RecordEndInterruptedException("");
			}

			// On a partial token match, the bytes read so far stay in the value and scanning
			// resumes after the mismatched byte. With token "||", the input "a|b||" gives "a|b"
			// and consumes the token.
			if (buffToken != null && nChar == buffToken[0]) {
				nIndex = buffTmp.size();
				buffTmp.write(nChar);
				bTokenfind = true;
				for (int k = 1; k < buffToken.length; k++) {
					nChar = _input.read();
					buffTmp.write(nChar);
					if (nChar != buffToken[k]) {
						bTokenfind = false;
						break;
					}

				}
				if (bTokenfind) {
					result = new byte[nIndex];
					System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
					break;
				}
			} else {
				buffTmp.write(nChar);
			}
		}
		
		// Reaching the end without finding the token returns everything collected.
		if (nChar == -1 && result == null) {
			result = buffTmp.toByteArray();
		}
		return result;
	}

	/**
	 * Checks whether the next bytes are the per-record suffix (0x80) or prefix (0x40). On a match
	 * the stream is left after the token; otherwise reset() returns to the mark. With either bit
	 * set and no bytes left, it throws IndexOutOfBoundsException.
	 */
	private boolean isRecordEnd(DataItemForIMO item) {
		int nChar;
		byte[] buffToken;
		// For ByteArrayInputStream the read limit is ignored, so reset() always returns to this
		// position.
		_input.mark(0);
		
		if ((item.getFixType() & 0x80) != 0) {
			buffToken = item.getFixValue("_key_att_fix_rec_suf_");
			if ((nChar = _input.read()) == -1) {
				throw new IndexOutOfBoundsException();
			}
			if (nChar == buffToken[0]) {
				for (int k = 1; k < buffToken.length; k++) {
					nChar = _input.read();
					if (nChar != buffToken[k]) {
						_input.reset();
						return false;
					}
				}
				return true;
			}
		}

		if ((item.getFixType() & 0x40) != 0) {
			_input.reset();
			buffToken = item.getFixValue("_key_att_fix_rec_pre_");
			if ((nChar = _input.read()) == -1) {
				throw new IndexOutOfBoundsException();
			}
			if (nChar == buffToken[0]) {
				for (int k = 1; k < buffToken.length; k++) {
					nChar = _input.read();
					if (nChar != buffToken[k]) {
						_input.reset();
						return false;
					}
				}
				return true;
			}
		}
		_input.reset();
		return false;
	}

	/**
	 * getFixType() == 0 인 필드들에 대한 쿼리
	 */
	protected byte[] getNextValue(JexDataIMO data, DataItemForIMO item) throws IOException {
		// Bytes available are taken up front so the error message can report them after a failed
		// read.
		int n = getInputBuffer().available();
		byte[] result = null;
		try {
			// For a BYTE item with a target, the length is the target value converted by
			// JexUtil.toInt, with -1 as the fallback.
			if (item.getFieldType() == JexDataFieldType.BYTE && StringUtil.isBlank(item.getTarget()) == false) {
				// BYTE 형속성이면서 target 이 있는 경우 target 값을 읽어서 
				// 그만큼의 길이 값만 가져온후 return
				return StreamUtil.loadStream(getInputBuffer(), JexUtil.toInt(getTargetValue(data, item.getTarget()), -1));
			}
			// A length below 1 takes every byte left in the input.
			if (item.getLength() < 1) {
				result = StreamUtil.loadStream(getInputBuffer(), getInputBuffer().available());
			} else {
				result = StreamUtil.loadStream(getInputBuffer(), item.getLength());
			}
		} catch (IOException ie) {
			// Read failures become ArrayIndexOutOfBoundsException, which makeJexData turns into
			// JEXN3000002 or a quiet stop when the data is flagged as an error.
			throw new ArrayIndexOutOfBoundsException("Field : " + item + ", Length : " + item.getLength() + ", Available size :" + n);
		}
		return result;
	}

	public void makeJexDataList(JexDataList<JexDataIMO> reault, String id, JexIOType ioType, byte[] buff)	throws IOException {
	}

}
