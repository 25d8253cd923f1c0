/*
 * Converts between structured JexDataInIMO messages and flat byte arrays. makeBytes walks the
 * data's item list and sends each item, by field type, to abstract subclass hooks that write into
 * a shared output buffer. makeJexData loads bytes into an input stream and sends each item to
 * abstract read hooks that consume from it. Both directions share helpers for charset conversion,
 * padding, length-prefixed and token-delimited reads, and record-end detection. The buffers and
 * the debug log builder are instance state, so calls on one instance must not overlap, and each
 * direction flushes its log in a finally block.
 */
package jex.resource.cci.imo.parser.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.impl.imo.JexDataInIMO;
import jex.data.item.DataItemForIMO;
import jex.enums.JexDataFieldType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.resource.cci.imo.parser.IJexParser;
import jex.sys.JexSystem;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;

public abstract class AbstractJexParser implements IJexParser {

	protected static JexLogger LOG = JexLogFactory.getLogger(AbstractJexParser.class);

	/**
	 * When true, parseOutputDataItem stops the whole parse right after a DATA group if the data
	 * then reports an error.
	 */
	private boolean _bCheckErrorCode = false;
	
	/**
	 * When true, getFunctionValue rejects any encoded value longer than the item's declared
	 * length.
	 */
	private boolean _bCheckMaxSize = false;
	
	/**
	 * Enables the align-based padding strip in toStringField.
	 */
	private boolean _bRemovePadding = false;
	
	/**
	 * The target charset decodes incoming bytes in toStringField, and the source charset encodes
	 * outgoing values in getFunctionValue. A charset set on the data itself overrides either one,
	 * and when both are null the platform default is used.
	 */
	private String _strTargetCharset = null;
	private String _strSourceCharset = null;
	
	/**
	 * Created once and reset by initOutputBuffers on each makeBytes, so the previous message's
	 * bytes never leak into the next one.
	 */
	private ByteArrayOutputStream _output = null;
	
	/**
	 * Replaced on every makeJexData, and all read helpers consume from this shared stream in call
	 * order.
	 */
	private ByteArrayInputStream _input = null;
	
	/**
	 * Exists only if debug logging was on at construction. The add*Log helpers append to it
	 * directly, so subclasses should call them only under LOG.isDebug().
	 */
	private StringBuilder _sbLog = null;
	
	/**
	 * Lazily created cache of one DecimalFormat per pattern string, filled by getDecimalFormat.
	 */
	private Map<String, DecimalFormat> _mapFormat = null;
	
	public AbstractJexParser() {
		this(null, null);
	}

	public AbstractJexParser(String sourceCharset, String targetCharset) {
		this(sourceCharset, targetCharset, false, false);
	}

	public AbstractJexParser(String sourceCharset,	String targetCharset, boolean maxSizeCheck, boolean checkErrorCode) {
		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, false);
	}
	
	/**
	 * All shorter constructors chain here. The flags default to false, and the charsets to null,
	 * which means the platform default.
	 */
	public AbstractJexParser(String sourceCharset,	String targetCharset, boolean maxSizeCheck, boolean checkErrorCode, boolean resultTrim) {
		_bCheckErrorCode = checkErrorCode;
		_strSourceCharset = sourceCharset;
		_strTargetCharset = targetCharset;
		_bCheckMaxSize = maxSizeCheck;
		_bRemovePadding = resultTrim;
		
		if (LOG.isDebug()) {
			_sbLog = new StringBuilder();
		}
	}
	
	/**
	 * Each depth level adds one leading '|', so depth 2 writes "|||" before the id. Id and name
	 * are left-justified to 20 columns.
	 */
	protected void addMatchLog(int depth, DataItemForIMO item, String matchValue) {
		if (depth > 0) {
			for (int i = 0 ; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		
		_sbLog.append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}
	
	protected void addRecordsLog(int depth, DataItemForIMO item, int count) {
		if (depth > 0) {
			for (int i = 0 ; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		
		_sbLog.append(String.format("|%-20s|%-20s| Target : %s  Count : %d\n", item.getId(), item.getName(), item.getTarget(), count));
	}
	
	protected void addRecordLog(int depth, DataItemForIMO item, int count) {
		if (depth > 0) {
			for (int i = 0 ; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		
		// A count of -1 suppresses the line entirely.
		if (count != -1) {
			_sbLog.append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		}
	}
	
	protected void addGroupLog(int depth, DataItemForIMO item) {
		if (depth > 0) {
			for (int i = 0 ; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		
		_sbLog.append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}
	
	/**
	 * When orgValue is non-null, the raw and converted values are both logged. The name is padded
	 * or cut to 20 characters via StringUtil.setMaskString.
	 */
	protected void addFieldLog(int depth, DataItemForIMO item, String orgValue, String setValue) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		
		if (orgValue != null) {
			_sbLog.append(String.format("|%-20s|%s|%5d|%-20s|[%s]\n",
						item.getId(),
						StringUtil.setMaskString(item.getName(), 20, ' ', 'L'),
						item.getLength(),
						new StringBuilder("[").append(orgValue).append("]").toString(),
						setValue));
		} else {
			_sbLog.append(String.format("|%-20s|%s|%5d|[%s]\n",
					item.getId(),
					StringUtil.setMaskString(item.getName(), 20, ' ', 'L'),
					item.getLength(),
					setValue));
		}
	}

	
	/**
	 * Returns null for null data. Otherwise each top-level item is written at depth 0, and the
	 * whole output buffer is returned.
	 */
	public byte[] makeBytes(JexDataInIMO data) throws IOException {
		byte[] result = null;
		
		if (data == null) return result;
		
		// Clears bytes left over from a previous call before any item writes.
		initOutputBuffers();
		
		if (LOG.isDebug()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data._getId(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}
		
		try {
			int nMax = data._getItemSize();
			for (int i = 0; i < nMax; i++) {
				parseInputDataItem(data, data._getDataItem(i), 0);
			}
			
			// Runs after every item is written, so the hook can still append to or inspect the
			// complete output.
			processSuffixFunction();
			
			// The return happens inside try, so the finally block still writes and clears the
			// debug log.
			return getOutputBuffers().toByteArray();
			
		} finally {
			if (LOG.isDebug()) {
				getLogBuffer().append("================================================================================\n");
				LOG.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}
	
	protected StringBuilder getLogBuffer() {
		return _sbLog;
	}

	/**
	 * BYTE items use the same write hook as FIELD items. MATCH_FIELD writes nothing here, and any
	 * other type throws JEXS0000001.
	 */
	protected void parseInputDataItem(JexDataInIMO data,
			DataItemForIMO item, int depth) throws IOException {
		
		if (item.getFieldType() == JexDataFieldType.FIELD) {
			processInputDataItem(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {        // 레코드
			processInputDataRecord(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.DATA) {        // 그룹
			processInputDataGroup(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.MATCH) { // 매치
			 processInputDataMatch(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.BYTE) {
			processInputDataItem(data, item, depth);
		} else if (item.getFieldType() == JexDataFieldType.MATCH_FIELD) {
			
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getFieldType()));
		}
	}

	protected abstract void processInputDataItem(JexDataInIMO data, DataItemForIMO item, int depth) throws IOException ;

	protected abstract void processInputDataRecord(JexDataInIMO data, DataItemForIMO item, int depth) throws IOException ;

	protected abstract void processInputDataGroup(JexDataInIMO data, DataItemForIMO item, int depth) throws IOException ;

	protected abstract void processInputDataMatch(JexDataInIMO data, DataItemForIMO item, int depth) throws IOException ;

	/**
	 * Record 명이 존재하는 경우 그레코드 안에서 데이터 처리가 모두 진행된 후 마지막으로 처리한다.
	 */
	protected void processGroupSuffixFunction() {}
	
	/**
	 * 입력전문을 처리하고 난 이후 실행되는 함수
	 */
	protected void processSuffixFunction() {}
	
	/**
	 * With a null value, a required item throws JEXU3000003; otherwise the default value is used,
	 * or "" when there is none. A byte[] value is returned unchanged and skips full-width
	 * conversion and the size check. Strings are encoded, then checked against the length. For
	 * example, length 5 with "ABCDEF" in a single-byte charset gives 6 bytes and throws
	 * JEXU4000001.
	 */
	protected byte[] getFunctionValue(JexDataInIMO data,
			DataItemForIMO item, Object userValue) throws UnsupportedEncodingException {
		Object value = userValue;
		if (value == null) {
			if (item.isRequired()) {
				throw new JexRuntimeException("JEXU3000003", item.getId());
			}
			value = item.getDefaultValue() != null ? item.getDefaultValue() : "";
		} else {
			if (value instanceof byte[]) {
				return (byte[])value;
			}
			if (item.isFullChar()) {
				value = StringUtil.toFullChar(String.valueOf(value));
			}
		}
		
		byte[] buffResult = null;
		String strCharSet = data._getCharSet() != null ? data._getCharSet() : getSourceCharset();
		if (strCharSet != null) {
			buffResult = ((String)value).getBytes(strCharSet);
		} else {
			buffResult = ((String)value).getBytes();
		}
		
		// A length of zero or less means no limit, so the check is skipped.
		if (item.getLength() > 0 && isCheckMaxSize()) {
			if (item.getLength() < buffResult.length) {
				throw new JexRuntimeException("JEXU4000001", item.getId());
			}
		}
		return buffResult;
	}

	protected void setInputBuffer(byte[] buff) {
		_input = new ByteArrayInputStream(buff);
	}
	
	protected ByteArrayInputStream getInputBuffer() {
		return _input;
	}
	
	protected void initOutputBuffers() {
		if (_output != null) {
			_output.reset();
		} else {
			_output = new ByteArrayOutputStream(1024);
		}
	}
	
	protected ByteArrayOutputStream getOutputBuffers() {
		return _output;
	}
	
	protected int getOutputBuffSize() {
		return _output.size();
	}
	
	protected void appendBytes(byte[] buff) throws IOException {
		_output.write(buff);
	}
	
	protected void appendBytes(byte buff) throws IOException {
		_output.write(buff);
	}
	
	/**
	 * Repeated patterns reuse the same cached instance instead of building a new DecimalFormat
	 * each call.
	 */
	protected DecimalFormat getDecimalFormat(String format) {
		if (_mapFormat == null) {
			_mapFormat = new HashMap<String, DecimalFormat>();
		}
		DecimalFormat result = _mapFormat.get(format);
		if (result == null) {
			result = new DecimalFormat(format);
			_mapFormat.put(format, result);
		}
		return result;
	}
	
	/**
	 * Builds exactly length bytes of padding. In double-byte mode it uses length/2 full-width
	 * copies of c, plus one plain c when length is odd; length 5 gives two full-width chars and
	 * one c.
	 */
	protected byte[] getBytePaddingValue(boolean doublebyte, char c, int length) {
		int nCount = 0;
		char char2Byte = 0;
		
		if (doublebyte) {
			nCount = length / 2;
			char2Byte = StringUtil.toFullChar(c);
		} else {
			nCount = length;
			char2Byte = c;
		}
		
		StringBuffer sb = new StringBuffer();
		byte[] byteaRet = new byte[length];
		for (int i = 0 ; i < nCount ; i++) {
			sb.append(char2Byte);
		}
		if (doublebyte && length % 2 != 0) {
			sb.append(c);
		}
		
		// Encodes with the platform default charset and copies the first length bytes. The
		// encoding must yield at least length bytes, and any extra is dropped.
		System.arraycopy(sb.toString().getBytes(), 0, byteaRet, 0, length);
		return byteaRet;
	}
	
	public String getSourceCharset() {
		return _strSourceCharset;
	}
	
	public boolean isCheckMaxSize() {
		return _bCheckMaxSize;
	}
	
	/**
	 * Null data returns at once without touching the input buffer. Otherwise the bytes become the
	 * shared input, and each top-level item reads from it at depth 0 with parentUse true.
	 */
	public void makeJexData(JexDataInIMO data, byte[] buff) throws IOException {
		if (data == null) return;
		
		setInputBuffer(buff);
		
		if (LOG.isDebug()) {
			_sbLog.setLength(0);
			_sbLog.append("\n================================================================================\n");
			_sbLog.append(StringUtil.setMaskString(data._getId(), 80, ' ', 'C')).append("\n");
			_sbLog.append("================================================================================\n");
			}
		
		try {
			int nMax = data._getItemSize();
			for (int i = 0; i < nMax; i++) {
				parseOutputDataItem(data, data._getDataItem(i), 0, true);
			}
		} catch (IMOPsarserStopException e) {
		} catch (NumberFormatException ne) {
			// A number parse failure, such as an unreadable length header, is swallowed only when
			// data already reports an error. Otherwise it is rethrown.
			if (DomainUtil.isError(data)) {
				return;
			} else {
				throw ne;
			}
		} catch (ArrayIndexOutOfBoundsException ae) {
			// Overruns, including the one raised by getNextValueVariableLength, are rethrown only
			// when a data checker exists and says the data is not in error. Otherwise parsing
			// quietly ends.
			if (JexSystem.getClassManager().getDataChecker() != null) {
				if (JexSystem.getClassManager().getDataChecker().isError(data) == false) {
					throw ae;
				} else {
					return;
				}
			} else {
				return;
			}
		} finally {
			if (LOG.isDebug()) {
				_sbLog.append("================================================================================\n");
				LOG.debug(_sbLog.toString());
				_sbLog.setLength(0);
			}
		}
	}
	
	/**
	 * Mirrors parseInputDataItem for the read direction. The extra stop check after DATA groups is
	 * the only addition.
	 */
	protected void parseOutputDataItem(JexDataInIMO data,
			DataItemForIMO item, int depth, boolean parentUse) throws IOException {
		
		if (item.getFieldType() == JexDataFieldType.FIELD) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.RECORD) {        // 레코드
			processOutputDataRecord(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.DATA) {        // 그룹
			processOutputDataGroup(data, item, depth, parentUse);
			// The thrown exception unwinds through all nested hooks up to makeJexData, which
			// swallows it.
			if (_bCheckErrorCode && DomainUtil.isError(data)) {
				throw new IMOPsarserStopException();
			}
		} else if (item.getFieldType() == JexDataFieldType.MATCH) { // 매치
			 processOutputDataMatch(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.BYTE) { 
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getFieldType() == JexDataFieldType.MATCH_FIELD) { 
			
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getFieldType()));
		}
	}

	protected abstract void processOutputDataItem(JexDataInIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException ;

	protected abstract void processOutputDataRecord(JexDataInIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException ;

	protected abstract void processOutputDataGroup(JexDataInIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException ;

	protected abstract void processOutputDataMatch(JexDataInIMO data, DataItemForIMO item, int depth, boolean parentUse) throws IOException ;

	public boolean isRemovePadding() {
		return _bRemovePadding;
	}
	
	public void setRemovePadding(boolean b) {
		_bRemovePadding = b;
	}
	
	public boolean isCheckErrorCode() {
		return _bCheckErrorCode;
	}
	
	/**
	 * Decodes with the data charset, else the target charset, and String.trim removes leading and
	 * trailing characters at or below space. With padding removal on, align 0 strips the padding
	 * char from the right, so "12300" with '0' becomes "123". Align 1 strips from the left, so
	 * "00123" becomes "123". Other align values leave the string unchanged.
	 */
	protected String toStringField(JexDataInIMO data, DataItemForIMO item, byte[] buff) throws UnsupportedEncodingException {
		String strCharSet = data._getCharSet() != null ? data._getCharSet() : getTargetCharset();
		String strResult = null;
		if (strCharSet != null) {
			strResult = new String(buff, strCharSet).trim();
		} else {
			strResult = new String(buff).trim();
		}
		
		if (isRemovePadding() && !"".equals(strResult)) {
			char[] chars = strResult.toCharArray();
			int nIndex = -1;
			// align 0: padding on the right, align 1: padding on the left
			if (item.getAlign() == 0) {
				for (int i = chars.length - 1 ; i >= 0 ; i--) {
					if (chars[i] != item.getPaddingChar()) {
						nIndex = i;
						break;
					} 
				}
				// A value made only of padding collapses to one padding char instead of an empty
				// string, so "000" becomes "0".
				if (nIndex == -1) {
					strResult = String.valueOf(item.getPaddingChar());
				} else {
					strResult = new String(chars, 0, nIndex + 1);
				}
			} else if (item.getAlign() == 1) {
				for (int i = 0 ; i < chars.length ; i++) {
					if (chars[i] != item.getPaddingChar()) {
						nIndex = i;
						break;
					}	
				}
				if (nIndex == -1) {
					strResult = String.valueOf(item.getPaddingChar());
				} else {
					strResult = new String(chars, nIndex, chars.length - nIndex);
				}
			}
		}
		return strResult;
	}
	
	/**
	 * Reads one variable-length value in this order: skip the fix prefix (bit 2), read the length
	 * header (bit 4), skip the fix suffix (bit 8), then read the data. Without the header bit, the
	 * item's own length is used.
	 */
	protected byte[] getNextValueVariableLength(DataItemForIMO item) throws IOException {
		byte[] result = null;
		
		byte[] buffLength = null;
		
		if ((item.getFixType() & 2) != 0) { // fix_prefix
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}
		
		if ((item.getFixType() & 4) != 0) { // fix_length
			buffLength = new byte[item.getFixValue("_key_att_fix_length_").length];
			getInputBuffer().read(buffLength);
		}
		
		if ((item.getFixType() & 8) != 0) { // fix_suffix
			int nTmp = item.getFixValue("_key_att_fix_suf_").length;
			getInputBuffer().skip(nTmp);
		}
		
		int nDataLength = item.getLength();
		if (buffLength != null) {
			// A header like "005" reads 5 data bytes. A non-numeric header throws
			// NumberFormatException, which makeJexData handles.
			nDataLength = Integer.parseInt(new String(buffLength).trim());
			// A negative length, or one larger than the remaining input, becomes
			// ArrayIndexOutOfBoundsException so makeJexData can apply its error-data rule.
			if (nDataLength < 0 || nDataLength > getInputBuffer().available()) {
				throw new ArrayIndexOutOfBoundsException(nDataLength);
			}
		}
		
		result = new byte[nDataLength];
		
		getInputBuffer().read(result);
		
		return result;
	}
	
	/**
	 * Collects bytes until the fix-suffix token and returns them without the token, which is
	 * consumed. It needs fix-suffix bit 8 set, because the token is dereferenced unconditionally.
	 * If input ends first, everything gathered is returned.
	 */
	protected byte[] getNextValueVariable(DataItemForIMO item) {
		// A record boundary here means no value is present. The exception lets the record-level
		// caller end the record.
		if (isRecordEnd(item)) {
			// 레코드 엔드 토큰으로 인하여 의미있는 값을 추출할 수 없으므로 Exception 발생 이후
			// 상위 단계에서 catch 하여 레코드 처리 종료 작업을 수행한다.
			throw new RecordEndInterruptedException("");
		}
		
		byte[] result = null;
		
		int nChar = -1;
		byte[] buffToken = null;
		
		if ((item.getFixType() & 2) != 0) { // fix_prefix
			int nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}
		
		if ((item.getFixType() & 8) != 0) { // fix_suffix
			buffToken = item.getFixValue("_key_att_fix_suf_");
		}
		
		ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();
		
		while((nChar = getInputBuffer().read()) != -1) {
			
			if (isRecordEnd(item)) {
				// 레코드 엔드 토큰으로 인하여 의미있는 값을 추출할 수 없으므로 Exception 발생 이후
				// 상위 단계에서 catch 하여 레코드 처리 종료 작업을 수행한다.
				throw new RecordEndInterruptedException("");
			}
			
			// On a first-byte match, it records where the token would start and then compares the
			// remaining token bytes one at a time.
			if (nChar == buffToken[0]) {
				
				int nIndex = buffTmp.size();
				
				buffTmp.write(nChar);
				
				boolean bTokenfind = true;
				
				for (int k = 1; k < buffToken.length; k++) {
					byte b = buffToken[k];
					nChar = getInputBuffer().read();
					
					buffTmp.write(nChar);
					
					if (nChar != b) {
						bTokenfind = false;
						break;
					}
				}
				
				// For example, with token "||" and input "AB||", nIndex is 2, so "AB" is returned.
				// On a mismatch, the partial bytes stay in the value and scanning continues.
				if (bTokenfind) {
					result = new byte[nIndex];
					System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
					return result;
				} else {
					continue;
				}
			} else {
				buffTmp.write(nChar);
			}
		}
		
		return buffTmp.toByteArray();
	}
	
	/**
	 * Marks the current position, then tests the record suffix (bit 0x80) and then the record
	 * prefix (bit 0x40). On a match, the token's bytes stay consumed and it returns true. A
	 * partial match resets to the mark, and empty input throws IndexOutOfBoundsException.
	 */
	protected boolean isRecordEnd(DataItemForIMO item) {
		
		getInputBuffer().mark(0);
		
		// record suffix
		if ((item.getFixType() & 0x80) != 0) {
			int nChar = -1;
			
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_suf_");
			
			if ((nChar = getInputBuffer().read()) == -1) {
				throw new IndexOutOfBoundsException();
			}
			
			// For example, with suffix token "\r\n" next in the input, both bytes are read and the
			// method returns true with the stream past them.
			if (nChar == buffToken[0]) {
				for (int k = 1; k < buffToken.length; k++) {
					byte b = buffToken[k];
					nChar = getInputBuffer().read();

					if (nChar != b) {
						getInputBuffer().reset();
						return false;
					}
				}
				return true;
			}
		}
		
		// record prefix
		if ((item.getFixType() & 0x40) != 0) {
			// Rewinds first, because the suffix test may have consumed a byte whose first-byte
			// check failed.
			getInputBuffer().reset();
			int nChar = -1;
			
			byte[] buffToken = item.getFixValue("_key_att_fix_rec_pre_");
			
			if ((nChar = getInputBuffer().read()) == -1) {
				throw new IndexOutOfBoundsException();
			}
			
			if (nChar == buffToken[0]) {
				for (int k = 1; k < buffToken.length; k++) {
					byte b = buffToken[k];
					nChar = getInputBuffer().read();

					if (nChar != b) {
						getInputBuffer().reset();
						return false;
					}
				}
				return true;
			}
		}
		
		// Restores the position for the no-match paths that did not reset earlier.
		getInputBuffer().reset();
		
		return false;
	}
	
	
	/**
	 * A BYTE item with a target takes its length from another field's value in data, or -1 if that
	 * value is not an integer. A length below 1 reads all remaining input, and any other length
	 * reads exactly that many bytes.
	 */
	protected byte[] getNextValue(JexDataInIMO data, DataItemForIMO item) throws IOException {
		byte[] result = null;
		if (item.getFieldType() == JexDataFieldType.BYTE && !StringUtil.isBlank(item.getTarget())) {
			return StreamUtil.loadStream(getInputBuffer(), JexUtil.toInt(DomainUtil.getValue(data, item.getTarget()), -1));
		} else if (item.getLength() < 1) {
			result = StreamUtil.loadStream(getInputBuffer(), getInputBuffer().available());
		} else {
			result = StreamUtil.loadStream(getInputBuffer(), item.getLength());
		}
		return result;
	}

	public String getTargetCharset() {
		return _strTargetCharset;
	}

	/**
	 * The cast throws ClassCastException for any JexData that is not a JexDataInIMO.
	 */
	public byte[] makeBytes(JexData data) throws IOException {
		return makeBytes((JexDataInIMO)data);
	}

	public void makeJexData(JexData data, byte[] buff) throws IOException {
		makeJexData((JexDataInIMO)data, buff);
	}

	public void makeJexDataList(JexDataList reault, Class sourceClass, byte[] buff) throws IOException {
		
	}

	public void setMaxSizeCheck(boolean b) {
		_bCheckMaxSize = b;
	}

	public void setSourceCharset(String charset) throws IOException {
		_strSourceCharset = charset;
	}

	public void setTargetCharset(String charset) throws IOException {
		_strTargetCharset = charset;
	}

	public void setSpec(ResourceSpec spec) {
	}
}
