package jex.data.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.loader.IIDODataLoader;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.ido.JexDataOutIDO;
import jex.data.util.JexDataUtil;
import jex.exception.JexRuntimeException;
import jex.json.JSONArray;
import jex.resource.ResourceSpec;
import jex.util.JexUtil;

/**
 * 열린 ResultSet 을 한 행씩 읽는 JexDataList (BATCH 트랜잭션 조회).<br>
 * 처음으로 되돌릴 수 없으며, 끝까지 읽으면(또는 오류시) ResultSet 과 Statement 를 닫고
 * 읽은 건수를 결과 건수 속성(_RESULT_COUNT_)에 설정한다.
 * 페이지 크기가 있으면 그 건수까지만 읽고 남은 행 여부를 _NEXT_DATA_ 에 설정한다.
 */
public class JexDataListResultSet implements JexDataList<JexData> {

	private final JexDataInIDO _input;

	private final PreparedStatement _state;

	private final ResultSet _resultSet;

	private final IIDODataLoader _loader;

	private final int _nPageSize;

	private final Map<String, Object> _mapAttribute = new HashMap<String, Object>();

	private JexData _current = null;

	/** 읽은 행 수 */
	private int _nCount = 0;

	/** ResultSet 이 아직 읽지 않은 행에 있는지 여부 */
	private boolean _bFetched = false;

	private boolean _bClosed = false;

	/**
	 * @param input 조회 입력 (출력 데이터는 input.createReverseData())
	 * @param state 닫을 Statement
	 * @param resultSet 열린 ResultSet
	 * @param loader 값 조회기
	 * @param pageSize 읽을 최대 건수 (0 이하이면 전체)
	 */
	public JexDataListResultSet(JexDataInIDO input, PreparedStatement state, ResultSet resultSet, IIDODataLoader loader, int pageSize) {
		_input = input;
		_state = state;
		_resultSet = resultSet;
		_loader = loader;
		_nPageSize = pageSize;
		_mapAttribute.put(JexDataUtil.KEY_HAS_NEXT_DATA, false);
	}

	/** 읽기 전용 목록 */
	public void add(JexData data) {
		throw new UnsupportedOperationException("JexDataListResultSet is read only");
	}

	/** 아직 읽지 않은 경우만 가능 (되돌릴 수 없다) */
	public void beforeFirst() {
		if (!isBeforeFirst()) {
			throw new UnsupportedOperationException("JexDataListResultSet can not move to first");
		}
	}

	public boolean isBeforeFirst() {
		return _nCount == 0;
	}

	public boolean hasNext() {
		if (!_bFetched && !_bClosed) {
			try {
				_bFetched = fetch();
			} catch (SQLException e) {
				close();
				throw new JexRuntimeException(e);
			}
			if (!_bFetched) {
				close();
			}
		}
		return _bFetched;
	}

	public boolean next() {
		if (!hasNext()) {
			_current = null;
			return false;
		}
		try {
			JexDataOutIDO data = (JexDataOutIDO) _input.createReverseData();
			data.loadData(_resultSet, _loader);
			_current = data;
		} catch (SQLException e) {
			close();
			throw new JexRuntimeException(e);
		} catch (RuntimeException e) {
			close();
			throw e;
		}
		_bFetched = false;
		_nCount++;
		return true;
	}

	public JexData get() {
		return _current;
	}

	public boolean isSupportPrevious() {
		return false;
	}

	public boolean isMarkSupported() {
		return false;
	}

	public void mark() {
		throw new UnsupportedOperationException("JexDataListResultSet does not support mark");
	}

	public void reset() {
		throw new UnsupportedOperationException("JexDataListResultSet does not support reset");
	}

	public ResourceSpec _getSpec() {
		return _input._getSpec();
	}

	public Object getAttribute(String key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(String key, Object value) {
		_mapAttribute.put(key, value);
	}

	/** 남은 행을 모두 읽어 변환한다. */
	public JSONArray toJSON() {
		JSONArray result = new JSONArray();
		while (next()) {
			result.add(_current.toJSON());
		}
		return result;
	}

	/** 다음 행으로 이동, 페이지 크기만큼 읽었으면 남은 행 여부만 기록하고 false */
	private boolean fetch() throws SQLException {
		if (_nPageSize > 0 && _nCount >= _nPageSize) {
			_mapAttribute.put(JexDataUtil.KEY_HAS_NEXT_DATA, _resultSet.next());
			return false;
		}
		return _resultSet.next();
	}

	private void close() {
		_bClosed = true;
		_bFetched = false;
		_mapAttribute.put(JexDataUtil.KEY_RESULT_COUNT, _nCount);
		JexUtil.close(_resultSet);
		JexUtil.close(_state);
	}
}
