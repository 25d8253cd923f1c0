/*
 * Binds IDO input values to JDBC statement parameters and reads query results or OUT parameters
 * back according to each item's IDO type. setIDOValue handles one item and returns the next free
 * parameter index, so callers chain it across items; arrays, dynamic fragments and nested dynamic
 * data each consume one index per value. For callable results it registers an OUT parameter and
 * records its index per statement in _mapOutIndex, which the CallableStatement form of getIDOValue
 * consumes and removes. That map is shared by every statement using this loader and has weak keys,
 * so entries for unreachable statements can be dropped.
 */
package jex.data.ido.loader.impl;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import jex.data.ido.IDOArray;
import jex.data.ido.loader.IIDODataLoader;
import jex.data.impl.ido.IDODynamic;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.ido.JexDataInIDODynamic;
import jex.data.item.DataItemForIDO;
import jex.resource.cci.ido.IDOType;
import jex.util.StringUtil;
import jex.util.date.DateTime;

/**
 * 표준 JDBC 로 IDO 값을 바인딩/조회한다.
 * <ul>
 * <li>CHAR/VARCHAR/STRING : setString, CLOB : setCharacterStream, INT : setInt, DATE : setDate, TIMESTAMP : setTimestamp</li>
 * <li>DATE/TIMESTAMP 값 : java.util.Date, Calendar, 밀리초(숫자 또는 13자리 문자열), 날짜 문자열(DateTime.getCalendar)</li>
 * <li>IDOArray 는 값마다, IDODynamic 은 파라미터마다, JexDataInIDODynamic 은 그 항목마다 바인딩한다.</li>
 * <li>CallableStatement 의 callable 결과 항목은 OUT 파라미터로 등록하고 getIDOValue(CallableStatement, ..) 로 읽는다.</li>
 * </ul>
 */
public class DefaultIDODataloader implements IIDODataLoader {

	/** statement 별 OUT 파라미터 위치 (항목 id -> index) */
	private final Map<Statement, Map<String, Integer>> _mapOutIndex = Collections.synchronizedMap(new WeakHashMap<Statement, Map<String, Integer>>());

	/** 등록된 OUT 파라미터 정보를 비운다. */
	public void initiation(Map<String, String> config) {
		// Clearing drops any OUT indexes still pending from earlier statements.
		_mapOutIndex.clear();
	}

	public int setIDOValue(Connection conn, PreparedStatement state, int index, JexDataInIDO data, DataItemForIDO item) throws SQLException {
		// Only callable-result items on a CallableStatement become OUT parameters; on a plain
		// PreparedStatement the same item is bound as an ordinary input value.
		if (item.isCallableResult() && state instanceof CallableStatement) {
			((CallableStatement) state).registerOutParameter(index, toSQLType(item.getIDODataType()));
			getOutIndex(state, true).put(item.getId(), index);
			return index + 1;
		}

		int nIndex = index;
		Object value = data.get(item.getId());
		// A nested JexDataInIDODynamic recurses item by item, threading the index through; an
		// IDODynamic binds each parameter with its own type. Any other value in a DYNAMIC item
		// binds nothing and returns the index unchanged.
		if (item.getIDODataType() == IDOType.DYNAMIC) {
			if (value instanceof JexDataInIDODynamic) {
				JexDataInIDODynamic dynamic = (JexDataInIDODynamic) value;
				for (int i = 0; i < dynamic._getItemSize(); i++) {
					nIndex = setIDOValue(conn, state, nIndex, dynamic, dynamic._getDataItem(i));
				}
			} else if (value instanceof IDODynamic) {
				IDODynamic dynamic = (IDODynamic) value;
				for (int i = 0; i < dynamic.size(); i++) {
					setValue(state, nIndex++, dynamic.getParameterType(i), dynamic.getParameter(i));
				}
			}
		} else if (value instanceof IDOArray) {
			// An IDOArray of three values starting at index 4 binds 4, 5 and 6 and returns 7,
			// matching the three ? from IDOArray.toSQL; an empty array binds nothing and returns
			// 4.
			for (Object obj : (IDOArray<?>) value) {
				setValue(state, nIndex++, item.getIDODataType(), obj);
			}
		} else {
			setValue(state, nIndex++, item.getIDODataType(), value);
		}
		return nIndex;
	}

	public Object getIDOValue(ResultSet resultSet, DataItemForIDO item) throws SQLException {
		// The column is found by item id as its label; findColumn throws if it is absent.
		int nColumn = resultSet.findColumn(item.getId());
		Object result;
		switch (item.getIDODataType()) {
		case INT:
			result = Integer.valueOf(resultSet.getInt(nColumn));
			break;
		case DATE:
			result = resultSet.getDate(nColumn);
			break;
		case TIMESTAMP:
			result = resultSet.getTimestamp(nColumn);
			break;
		case CLOB:
			// CLOB and text values return directly because a null from getClob or getString
			// already means SQL NULL; only INT, DATE and TIMESTAMP need the wasNull check.
			return toString(resultSet.getClob(nColumn));
		default:
			return resultSet.getString(nColumn);
		}
		// getInt gives 0 for SQL NULL, so wasNull turns that case back into null.
		return resultSet.wasNull() ? null : result;
	}

	public Object getIDOValue(CallableStatement state, DataItemForIDO item) throws SQLException {
		Map<String, Integer> map = getOutIndex(state, false);
		// Removing the index makes each OUT value readable once per registration; a second read,
		// or a read of an unregistered item, throws SQLException.
		Integer index = map != null ? map.remove(item.getId()) : null;
		if (index == null) {
			throw new SQLException("callable result parameter is not registered : " + item.getId());
		}
		// The statement's entry is dropped once all its registered OUT values have been read.
		if (map.isEmpty()) {
			_mapOutIndex.remove(state);
		}
		int nIndex = index.intValue();
		Object result;
		switch (item.getIDODataType()) {
		case INT:
			result = Integer.valueOf(state.getInt(nIndex));
			break;
		case DATE:
			result = state.getDate(nIndex);
			break;
		case TIMESTAMP:
			result = state.getTimestamp(nIndex);
			break;
		case CLOB:
			return toString(state.getClob(nIndex));
		default:
			return state.getString(nIndex);
		}
		return state.wasNull() ? null : result;
	}

	/** 값 하나를 유형에 맞게 바인딩 (null, 빈 문자열의 숫자/날짜는 NULL) */
	private void setValue(PreparedStatement state, int index, IDOType type, Object value) throws SQLException {
		boolean bText = type == IDOType.CHAR || type == IDOType.VARCHAR || type == IDOType.STRING || type == IDOType.CLOB;
		// Text types keep blank strings, while blank values for other types bind SQL NULL; e.g. ""
		// for INT binds NULL instead of failing in parseInt.
		if (value == null || (!bText && StringUtil.isBlank(value))) {
			state.setNull(index, toSQLType(type));
			return;
		}
		switch (type) {
		case INT:
			// Non-number values are trimmed then parsed, so " 12 " binds 12; a non-numeric string
			// throws NumberFormatException.
			state.setInt(index, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
			break;
		case DATE:
			state.setDate(index, new java.sql.Date(toMillis(value)));
			break;
		case TIMESTAMP:
			state.setTimestamp(index, new Timestamp(toMillis(value)));
			break;
		case CLOB:
			String strValue = value.toString();
			state.setCharacterStream(index, new StringReader(strValue), strValue.length());
			break;
		case CHAR:
		case VARCHAR:
		case STRING:
			state.setString(index, value.toString());
			break;
		// Any other type is handed to setObject unchanged.
		default:
			state.setObject(index, value);
		}
	}

	/** 날짜 값의 밀리초 */
	private long toMillis(Object value) {
		if (value instanceof java.util.Date) {
			return ((java.util.Date) value).getTime();
		} else if (value instanceof Calendar) {
			return ((Calendar) value).getTimeInMillis();
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String strValue = value.toString().trim();
		// Exactly 13 digits is taken as milliseconds; any other string, including shorter digit
		// strings, goes through DateTime parsing.
		if (strValue.length() == 13 && strValue.matches("[0-9]+")) {
			return Long.parseLong(strValue);
		}
		return DateTime.getInstance().getCalendar(strValue).getTimeInMillis();
	}

	private int toSQLType(IDOType type) {
		switch (type) {
		case CHAR:
			return Types.CHAR;
		case CLOB:
			return Types.CLOB;
		case INT:
			return Types.INTEGER;
		case DATE:
			return Types.DATE;
		case TIMESTAMP:
			return Types.TIMESTAMP;
		case DYNAMIC:
			// DYNAMIC maps to Types.OTHER; VARCHAR, STRING and anything else unlisted map to
			// Types.VARCHAR.
			return Types.OTHER;
		default:
			return Types.VARCHAR;
		}
	}

	private Map<String, Integer> getOutIndex(Statement state, boolean create) {
		// Locking the synchronized map itself makes the get-then-put one atomic step across
		// threads.
		synchronized (_mapOutIndex) {
			Map<String, Integer> result = _mapOutIndex.get(state);
			if (result == null && create) {
				result = new HashMap<String, Integer>();
				_mapOutIndex.put(state, result);
			}
			return result;
		}
	}

	private String toString(Clob clob) throws SQLException {
		// JDBC CLOB positions start at 1, so this reads the whole value; the length is narrowed to
		// int.
		return clob == null ? null : clob.getSubString(1L, (int) clob.length());
	}
}
