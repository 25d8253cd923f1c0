package jex.sys.perform.impl;

import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.util.JSONUtil;
import jex.sys.JexSystem;
import jex.sys.info.impl.ServiceInfo;
import jex.sys.perform.IPerform;
import jex.util.DomainUtil;

/**
 * 원격 JEX 에 서비스 JSON {"서비스ID":{...}} 을 보내고 결과 JSON 을 받는 Perform 공통 (Perform_HTTP, Perform_EJB)<br>
 * 전송이 실패하면 연결 끊김으로 두고, checkConnection 이 다시 확인한다.
 */
abstract class AbstractRemotePerform implements IPerform {

	private String _strId = null;

	private String _strAdapter = null;

	private int _nSoTimeout = -1;

	private Map<String, String> _mapConfig = null;

	private volatile boolean _bConnection = true;

	/**
	 * 서비스 JSON 을 보내고 결과 JSON 을 받는다.
	 */
	protected abstract String send(String json) throws Exception;

	/**
	 * 상대에 연결할 수 있는지 확인한다.
	 */
	protected abstract boolean check();

	public void initiation(Map<String, String> config) throws Throwable {
		_mapConfig = config;
	}

	public void setSoTimeout(final int iSoTimeout) {
		_nSoTimeout = iSoTimeout;
	}

	public int getSoTimeout() {
		return _nSoTimeout;
	}

	public String getId() {
		return _strId;
	}

	public void setId(String id) {
		_strId = id;
	}

	public String getAdapter() {
		return _strAdapter;
	}

	public void setAdapter(final String adapter) {
		_strAdapter = adapter;
	}

	/**
	 * 전송하고 연결 상태를 기록한다.
	 */
	private String call(String id, Map<?, ?> map) {
		try {
			String strResult = send(JSONUtil.toServiceJSONString(id, map));
			_bConnection = true;
			return strResult;
		} catch (RuntimeException e) {
			_bConnection = false;
			throw e;
		} catch (Exception e) {
			_bConnection = false;
			throw new JexRuntimeException("JEXN0000001", e);
		}
	}

	/**
	 * 데이터 ID 의 서비스를 수행한다.
	 */
	public JexData performService(final JexData jdata) {
		return performService(null, jdata);
	}

	/**
	 * 서비스(없으면 데이터 ID)를 원격에서 수행하고 결과를 반대 데이터로 받는다.
	 */
	public JexData performService(final ServiceInfo info, final JexData jdata) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		DomainUtil.setJexData2Map(map, jdata);
		String strResult = call(info != null ? info.getId() : jdata._getId(), map);
		JexData result = jdata.createReverseData();
		DomainUtil.setJSON2JexData(result, strResult);
		return result;
	}

	/**
	 * 서비스 ID(method)를 Map 자료로 수행하고 결과를 Map 으로 반환한다.<br>
	 * 오류이면 오류 코드를 JexSystem.getErrorCodeKey() 에도 담는다.
	 */
	public Map<String, Object> performService(final String method, final Map<String, Object> params) {
		Map<String, Object> result = DomainUtil.toMap(call(method, params));
		if (DomainUtil.isError(result)) {
			result.put(JexSystem.getErrorCodeKey(), DomainUtil.getErrorCode(result));
		}
		return result;
	}

	public void close() {
		_mapConfig = null;
	}

	public boolean isConnection() {
		return _bConnection;
	}

	public boolean checkConnection() {
		_bConnection = check();
		return _bConnection;
	}
}
