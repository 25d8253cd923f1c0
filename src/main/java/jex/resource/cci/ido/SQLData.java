/*
 * Turns an IDO data object's SQL text into executable SQL by replacing each ":id" placeholder with
 * a "?" bind marker, an inlined SQL fragment for dynamic items, or an expanded marker list for
 * arrays, and caches the result. The constructor reads the paging and next-page settings through
 * getAttribute, which checks the data's attributes before the resource spec's.
 * createPreparedStatement records whether a scrollable statement was obtained, and
 * postMaxResultCount relies on that flag to count rows by jumping to the last one. movePage skips
 * the rows of earlier pages, and toString builds a debug report that puts literal values in place
 * of the markers.
 */
package jex.resource.cci.ido;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.JexDataList;
import jex.data.ido.IDOArray;
import jex.data.impl.ido.IDODynamic;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.impl.ido.JexDataInIDODynamic;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIDO;
import jex.resource.ResourceSpec;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;

/**
 * SQL 시퀀스 데이터.
 * 
 */
public class SQLData {

	/** 자원 스펙. */
	protected ResourceSpec _spec = null;

	/** 데이터. */
	protected JexDataInIDO _data = null;

	/** sql. */
	protected String _strSQL = null;

	/** 페이지 번호. */
	private int _nPageNo;

	/** 페이지 사이즈. */
	private int _nPageSize;

	/** 다음페이지 조회 여부. */
	private boolean _bGetNexPage;

	/** scroll ResultSet 여부 - CURSOR 타입 */
	private boolean _bSensiteveMode = false;

	/**
	 * 생성자.
	 * 
	 * @param data
	 *            JexData
	 */
	public SQLData(final JexDataInIDO data) {
		// Passes a null spec, so getAttribute can only find settings on the data object.
		this(data, null);
	}

	/**
	 * 생성자.
	 * 
	 * @param data
	 *            JexData
	 * @param spec
	 *            ResourceSpec
	 */
	public SQLData(final JexDataInIDO data, final ResourceSpec spec) {
		// Both fields must be set before the lookups below, because getAttribute reads them
		// through getJexData and getSpec.
		_data = data;
		_spec = spec;
		// 0 is the fallback, and movePage treats a page number or size of 0 as paging switched
		// off.
		_nPageNo = StringUtil.toInt(getAttribute("IDO_PAGE_NUM"), 0);
		_nPageSize = StringUtil.toInt(getAttribute("IDO_PAGE_SIZE"), 0);
		// When the attribute is absent, the next page is fetched by default.
		_bGetNexPage = JexUtil.toBoolean(getAttribute("IDO_GET_NEXT"), true);
	}

	/**
	 * get resource spec.
	 * 
	 * @return ResourceSpec
	 */
	protected ResourceSpec getSpec() {
		return _spec;
	}

	/**
	 * 다음 페이지 조회 여부.
	 * 
	 * @return boolean
	 */
	public boolean isGetNexPage() {
		return _bGetNexPage;
	}

	/**
	 * 민감도 있는 객체 여부.
	 * 
	 * @return boolean
	 */
	public boolean isSensiteveMode() {
		return _bSensiteveMode;
	}

	/**
	 * 데이터.
	 * 
	 * @return JexData
	 */
	protected JexDataInIDO getJexData() {
		return _data;
	}

	/**
	 * 페이지 번호.
	 * 
	 * @return int
	 */
	public int getPageNo() {
		return _nPageNo;
	}

	/**
	 * 페이지 사이즈.
	 * 
	 * @return int
	 */
	public int getPageSize() {
		return _nPageSize;
	}

	/**
	 * SQL.
	 * 
	 * @return sql
	 */
	public String getSQL() {
		// The SQL is parsed once on first use and then reused, so changes to the data after that
		// are not reflected.
		if (_strSQL == null) {
			_strSQL = getParseSQL();
		}
		return _strSQL;
	}

	/**
	 * SQL.
	 * 
	 * @return sql
	 */
	protected String getParseSQL() {
		return parseSQL(_data);
	}

	/** create PreparedStatement. */
	protected PreparedStatement createPreparedStatement(Connection conn, boolean sensitiveMode, final String sql) throws SQLException {
		// In sensitive mode a scroll-sensitive, read-only statement is tried first, and the flag
		// records whether it succeeded.
		if (sensitiveMode) {
			try {
				_bSensiteveMode = true;
				// The flag is set before the attempt. If the driver throws anything, the catch
				// clears the flag and execution falls through to a plain statement.
				return conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			} catch (Throwable se) {
				_bSensiteveMode = false;
			}
		}
		// Either sensitive mode was not requested or the scrollable attempt failed.
		return conn.prepareStatement(sql);
	}

	/** pre process -> maxResultCount. */
	protected void preMaxResultCount(final ResultSet resultSet, final JexDataList<?> result) throws SQLException {

	}

	/** post process -> maxResultCount. */
	protected void postMaxResultCount(final ResultSet resultSet, final JexDataList<?> result) throws SQLException {
		// Counting works only on a scrollable result. last() moves the cursor to the final row and
		// getRow gives its number, so 42 rows store 42. The cursor is left on the last row.
		if (isSensiteveMode()) {
			resultSet.last();
			int nMax = resultSet.getRow();
			result.setAttribute("_MAX_RESULT_COUNT_", nMax);
		}
	}

	/**
	 * SQL Parsing.
	 * 
	 * @param data
	 *            JexData
	 * @return String
	 */
	protected String parseSQL(final JexDataInIDO data) {
		// Starts from the raw SQL that still holds ":id" placeholders, then rewrites it once for
		// each item, in item order.
		String result = data._getSQL();
		int nMax = data._getItemSize();
		DataItemForIDO item = null;
		Object objValue = null;
		String strSQL = null;
		for (int i = 0; i < nMax; i++) {
			item = data._getDataItem(i);
			objValue = DomainUtil.getValue(data, item);
			// For a dynamic item, a nested JexDataInIDODynamic is parsed recursively with its own
			// items, and an IDODynamic supplies its SQL directly. Any other value, including null,
			// leaves the fragment null, which becomes an empty string.
			if (item.getIDODataType() == IDOType.DYNAMIC) {
				strSQL = null;
				objValue = DomainUtil.getValue(data, item);
				if (objValue instanceof JexDataInIDODynamic) {
					JexDataInIDODynamic dynamic = (JexDataInIDODynamic) objValue;
					strSQL = parseSQL(dynamic);
				} else if (objValue instanceof IDODynamic) {
					strSQL = ((IDODynamic) objValue).getSQL();
				}
				// The placeholder is first turned into "??" and then "??" is replaced by the
				// fragment text.
				result = StringUtil.replace(result, new StringBuilder(":").append(item.getId()).toString(), "??", false);
				result = StringUtil.replace(result, "??", StringUtil.null2void(strSQL), false);
			} else if (objValue instanceof IDOArray) {
				// Array values expand to the array's own SQL, so one placeholder can become
				// several markers, as in IN (?,?).
				result = parseArray(result, item, (IDOArray<?>) objValue);
			} else {
				// A scalar item becomes a single bind marker.
				result = StringUtil.replace(result, new StringBuilder(":").append(item.getId()).toString(), "?", false);
			}
		} // end for()

		// 불필요한 공백 제거.
		result = StringUtil.trimLine(result);

		return result;
	}

	/** x1 IN (?) -> x1 IN (?,?). */
	protected String parseArray(final String sql, final DataItem item, final IDOArray<?> arrayList) {
		// The text that replaces the placeholder comes entirely from the array's toSQL.
		return StringUtil.replace(sql, new StringBuilder(":").append(item.getId()).toString(), arrayList.toSQL(), true);
	}

	/**
	 * 페이지 이동.
	 * 
	 * @param resultSet
	 *            ResultSet
	 * 
	 * @exception SQLException
	 *                sql excetpion
	 */
	protected void movePage(final ResultSet resultSet) throws SQLException {
		// Paging applies only when both the page number and the page size are positive. Page 3
		// with size 20 skips 40 rows, so the next read returns row 41. Page 1 skips nothing.
		if (getPageNo() > 0 && getPageSize() > 0) {
			int nNextSize = (getPageNo() - 1) * getPageSize();
			if (nNextSize > 0) {
				for (int i = 0; i < nNextSize; i++) {
					// Stops early when the result runs out of rows before reaching the requested
					// page.
					if (!resultSet.next()) {
						break;
					}
				}
			}
		}
	}

	/**
	 * 문자열 속성 값.
	 * 
	 * @param id
	 *            속성 아이디
	 * @return value
	 */
	protected String getAttributeString(final String id) {
		// Returns null when neither the data nor the spec has the attribute.
		Object result = getAttribute(id);
		return (result != null) ? result.toString() : null;
	}

	/**
	 * 속성 값.
	 * 
	 * @param id
	 *            속성 아이디 -> JexData/ResourceSpec에서 속성값을 구한다.
	 * @return 속성값
	 */
	protected Object getAttribute(final String id) {
		// Data attributes take precedence, and the spec is consulted only when the data yields
		// null.
		Object result = null;

		if (getJexData() != null) {
			result = getJexData().getAttribute(id);
		}

		if (result == null && getSpec() != null) {
			result = getSpec().getAttribute(id);
		}

		return result;
	}

	/**
	 * 출력용 foramt.
	 * 
	 * @param idoType
	 *            IDOType
	 * @param value
	 *            value
	 * @return value
	 */
	protected String toValue(final IDOType idoType, final Object value) {
		// String-like types are wrapped in single quotes, and a null value becomes an empty quoted
		// literal.
		if (idoType == IDOType.VARCHAR || idoType == IDOType.CHAR || idoType == IDOType.CLOB || idoType == IDOType.STRING) {
			return (value == null) ? "''" : new StringBuilder("'").append(value).append("'").toString();
		} else if ((idoType == IDOType.DATE || idoType == IDOType.TIMESTAMP) && value != null) {
			// for OracleSQL
			String strObj = (String) value;
			// A 13-character value is read as a millisecond count. Any other length is parsed into
			// a calendar first, and both paths are formatted with the same pattern.
			if (strObj.length() == 13) {
				return new StringBuilder("'").append(DateTime.getInstance().getDate(JexUtil.toLong(value), "yyyy/mm/dd hh24:mi:ss")).append("'").toString();
			} else {
				return new StringBuilder("'").append(DateTime.getInstance().getDate(DateTime.getInstance().getCalendar(String.valueOf(value)).getTimeInMillis(), "yyyy/mm/dd hh24:mi:ss")).append("'").toString();
			}
		}

		// Other types, and null dates, go through String.valueOf, so a null is printed as "null".
		return String.valueOf(value);
	}

	/**
	 * String value.
	 * 
	 * @return string value
	 */
	@Override
	public String toString() {
		JexDataInIDO data = _data;
		if (data == null) {
			return "";
		}
		// The report shows a header with the SQL id, the raw SQL and its dynamic fragments when
		// any exist, the parsed SQL, a parameter table, and finally the SQL with literals
		// substituted.
		StringBuffer buff = new StringBuffer("\n");
		buff.append("================================================================================").append(JexUtil.getLineSeparator());
		buff.append(String.format(" SQL id : %-50s ", data._getId())).append(JexUtil.getLineSeparator());
		buff.append("================================================================================").append(JexUtil.getLineSeparator());
		if (data.hasDynamicField()) {
			buff.append(data._getSQL()).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());

			int nMax = _data._getItemSize();
			DataItemForIDO item = null;
			Object objValue = null;
			for (int i = 0; i < nMax; i++) {
				item = _data._getDataItem(i);
				if (item.getIDODataType() == IDOType.DYNAMIC) {
					objValue = DomainUtil.getValue(_data, item);
					if (objValue instanceof JexDataInIDODynamic) {
						buff.append(((JexDataInIDODynamic) objValue).toDebugString(item.getId())).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
					} else if (objValue instanceof IDODynamic) {
						IDODynamic dynamic = (IDODynamic) objValue;
						buff.append(dynamic.toDebugString(item.getId())).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
					}
				}
			} // end for() - item

			buff.append("================================================================================").append(JexUtil.getLineSeparator());

		}

		// Parsing SQL
		String strSql = getSQL();

		// The parsed SQL is printed before the literals are substituted into its copy below.
		buff.append(strSql).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());

		// parameter
		if (data._getItemSize() > 0) {
			buff.append("================================================================================").append(JexUtil.getLineSeparator());

			DataItemForIDO item = null;
			// Walks the items in the same order as parseSQL and replaces markers with literal
			// values one item at a time. Array items consume one marker per element.
			for (int nCount = 0; nCount < data._getItemSize(); nCount++) {
				item = data._getDataItem(nCount);
				if (item.getIDODataType() == IDOType.DYNAMIC) {
					Object objValue = DomainUtil.getValue(data, item);
					if (objValue != null) {
						if (objValue instanceof JexDataInIDODynamic) {
							JexDataInIDODynamic dynamic = (JexDataInIDODynamic) objValue;
							// The nested items of a dynamic value are substituted and listed as if
							// they were top-level parameters.
							for (int nDynamic = 0; nDynamic < dynamic._getItemSize(); nDynamic++) {
								DataItemForIDO item2 = dynamic._getDataItem(nDynamic);
								objValue = DomainUtil.getValue(dynamic, item2);
								if (objValue instanceof IDOArray) {
									IDOArray<?> array = (IDOArray<?>) objValue;
									for (Object obj : array) {
										strSql = StringUtil.replace(strSql, "?", toValue(item2.getIDODataType(), obj), false);
									}
								} else {
									strSql = StringUtil.replace(strSql, "?", toValue(item2.getIDODataType(), objValue), false);
								}
								// objValue now holds the nested item's value, because the inner
								// loop reassigned it.
								buff.append(String.format("| %-20s | %-20s | %s", item2.getId(), item2.getIDODataType(), objValue)).append(JexUtil.getLineSeparator());
							} // end for()

						} else if (objValue instanceof IDODynamic) {
							IDODynamic dynamic = (IDODynamic) objValue;
							// IDODynamic parameters are read by index, each with its own declared
							// type for formatting.
							for (int i = 0; i < dynamic.size(); i++) {
								objValue = dynamic.getParameter(i);
								strSql = StringUtil.replace(strSql, "?", toValue(dynamic.getParameterType(i), dynamic.getParameter(i)), false);
								buff.append(String.format("| %-20s | %-20s | %s", "DYNAMIC", dynamic.getParameterType(i), objValue == null ? "" : objValue)).append(JexUtil.getLineSeparator());
							}

						}
					}
				} else {

					// callable 결과 파라미터는 값이 없다.
					if (item.isCallableResult()) {
						// A callable result parameter has no input value, so an empty quoted
						// literal fills its marker.
						strSql = StringUtil.replace(strSql, "?", "''", false);
						buff.append(String.format("| %-20s | %-20s | %s", item.getId(), item.getIDODataType(), "callable result")).append(JexUtil.getLineSeparator());
					} else {
						Object objValue = DomainUtil.getValue(data, item);
						if (objValue instanceof IDOArray) {
							IDOArray<?> array = (IDOArray<?>) objValue;
							for (Object obj : array) {
								strSql = StringUtil.replace(strSql, "?", toValue(item.getIDODataType(), obj), false);
							}
						} else {
							strSql = StringUtil.replace(strSql, "?", toValue(item.getIDODataType(), objValue), false);
						}
						// Each row of the table shows the item id, its IDO type and its raw value.
						buff.append(String.format("| %-20s | %-20s | %s", item.getId(), item.getIDODataType(), objValue)).append(JexUtil.getLineSeparator());
					}
				}
			} // end for() - item

			buff.append("================================================================================").append(JexUtil.getLineSeparator());

		}

		// Parsing SQL
		buff.append(strSql).append(JexUtil.getLineSeparator());
		buff.append("================================================================================").append(JexUtil.getLineSeparator());

		// The report ends with the fully substituted SQL and a closing rule.
		return buff.toString();
	}

}
