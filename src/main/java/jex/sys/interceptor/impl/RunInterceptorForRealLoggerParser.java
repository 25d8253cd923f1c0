/*
 * Produces a readable text trace of an IMO data object by running the inherited parser over each
 * item and collecting its per-item callbacks as indented rows in a StringBuilder, and optionally
 * the raw byte dump as well. Constructor flags decide whether the text trace and the byte dump are
 * written. Fields flagged by the item or listed in the mask list appear as asterisks or an MD5
 * tag. makeIMOLog drives everything and clears the buffer for each IMO object, so callers must
 * read getLogBuffer before the next call.
 */
package jex.sys.interceptor.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jex.data.JexData;
import jex.data.impl.imo.JexDataIMO;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIMO;
import jex.resource.cci.imo.parser.JexParserConfig;
import jex.resource.cci.imo.parser.impl.JexIMOParser;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;

public class RunInterceptorForRealLoggerParser extends JexIMOParser {

	/**
	 * Built from an empty map and shared by every instance.
	 */
	private final static JexParserConfig CONFIG = JexParserConfig.parserConfig(new HashMap());

	private StringBuilder _sbLog = new StringBuilder();

	private boolean _bInputLog = true;
	private boolean _bDumpLog = true;

	private List<String> _listMaskList = null;

	private boolean _bMD5 = false;

	public RunInterceptorForRealLoggerParser(List<String> maskList, boolean inputLog, boolean dumpLog, boolean md5Enc) {
		super(CONFIG);

		_bInputLog = inputLog;
		_bDumpLog = dumpLog;
		_listMaskList = maskList;
		_bMD5 = md5Enc;
	}

	public boolean isDumpLog() {
		return this._bDumpLog;
	}

	public boolean isInputLog() {
		return this._bInputLog;
	}

	protected void addMatchLog(int depth, DataItemForIMO item, String matchValue) {
		if (!isInputLog()) {
			return ;
		}
		if (depth > 0) {
			// Each depth level adds one leading bar, so depth 2 puts three bars before the id
			// column.
			for (int i =0 ; i < depth ; i++) {
				this.appendLog("|");
			}
		}
		this.appendLog(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	protected void addRecordLog(int depth, DataItemForIMO item, int count) {
		if (!isInputLog()) {
			return ;
		}
		if (depth > 0) {
			for (int i =0 ; i < depth ; i++) {
				this.appendLog("|");
			}
		}
		// A count of -1 writes no row, but the depth bars above have already been appended.
		if (count != -1) {
			this.appendLog(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		}
	}

	protected void addGroupLog(int depth, DataItemForIMO item) {
		if (!isInputLog()) {
			return ;
		}
		if (depth > 0) {
			for (int i =0 ; i < depth ; i++) {
				this.appendLog("|");
			}
		}
		
		this.appendLog(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	protected void addFieldLog(int depth, DataItemForIMO item, String orgValue, String setValue) {
		if (!isInputLog()) {
			return ;
		}
		if (depth > 0) {
			for (int i =0 ; i < depth ; i++) {
				this.appendLog("|");
			}
		}
		
		// Only orgValue is shown; setValue is never written to the log.
		String strSetValue = StringUtil.null2void(orgValue);
		if (strSetValue != null && isMasking(item)) {
			if (_bMD5) {
				strSetValue = 	new StringBuilder("{ENC:MD5:")
									.append(JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, strSetValue))
									.append("}")
									.toString();
				
			} else {
				// The star count follows the byte length in the default charset, so "abc" gives
				// three stars but multibyte characters give more.
				strSetValue = StringUtil.setMask("",  strSetValue.getBytes().length, '*', 'L');
			}
		}
		this.appendLog(String.format("|%-20s|%s|%5d|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(), strSetValue));
	}

	protected boolean isMasking(DataItem item) {
		// The mask list must not be null, because indexOf is called on it directly.
		if (item.isMasking() || _listMaskList.indexOf(item.getId()) != -1) {
			return true;
		}
		return false;
	}

	public void makeIMOLog(String uuid, String type, JexData data, boolean send) {
		if (data == null) {
			return ;
		}
		// Marks where the banner begins so it can be copied out before the buffer is reset.
		int nHeaderStart = this.getLogBuffer().length();
		if (isInputLog()) {
			this.appendLog("\n================================================================================\n");
			this.appendLog(String.format("UUId : %s type : %s   [%s]  %-40s", uuid, type, send ? "send":"receive", data._getId()));
			this.appendLog("\n================================================================================\n");
		}
		try {
			if (data instanceof JexDataIMO) {
				JexDataIMO imoData = (JexDataIMO)data;
				// initOutputBuffers clears the log, so the banner is saved here and appended
				// again; without this the header would be lost.
				String strHeader = this.getLogBuffer().substring(nHeaderStart);
				this.initOutputBuffers(imoData);
				this.appendLog(strHeader);
				int nMax = imoData._getItemSize();
				for (int i = 0 ; i < nMax ; i++) {
					// Top-level items start at depth 0, so their rows have no leading bars.
					this.parseInputDataItem(imoData, imoData._getDataItem(i), 0);
				}
				return ;
			}
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
		} finally {
			if (isInputLog()) {
				this.appendLog("================================================================================\n");
			}
		}
	}

	private void appendLog(String s) {
		this.getLogBuffer().append(s);
	}

	public StringBuilder getLogBuffer() {
		return this._sbLog;
	}

	protected void initOutputBuffers(JexDataIMO data) {
		// The text log is cleared even when the byte dump is turned off.
		this.getLogBuffer().setLength(0);
		if (!isDumpLog()) {
			return ;
		}

		super.initOutputBuffers(data);
	}

	protected void appendBytes(DataItemForIMO item, byte[] buff) throws IOException {
		if (!isDumpLog()) {
			return ;
		}

		super.appendBytes(item, buff);
	}

	protected void appendBytes(DataItemForIMO item, byte buff) throws IOException {
		if (!isDumpLog()) {
			return ;
		}

		super.appendBytes(item, buff);
	}

	public ByteArrayOutputStream getOutputBuffers() {
		return super.getOutputBuffers();
	}

	/**
	 * Always reports debug logging as on, whatever the constructor flags say.
	 */
	protected boolean isDebugLog() {
		return true;
	}

	protected byte[] getFunctionValue(JexDataIMO data, DataItemForIMO item, Object userValue) throws IOException {
		byte[] result = super.getFunctionValue(data, item, userValue);
		if (result != null && isMasking(item)) {
			// Masked function values are swapped for asterisk bytes of the same length, so the
			// byte dump hides them too.
			return StringUtil.setMaskString(null, result.length, (byte)'*', 'L');
		}
		return result;
	}
}
