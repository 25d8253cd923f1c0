package jex.resource.cci.ido;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.JexDataList;
import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.resource.ResourceSpec;
import jex.util.DomainUtil;
import jex.util.StringUtil;

/**
 * SQL 시퀀스 데이터.
 * 
 */
public class SQLDataOraPage extends SQLData {

	/** 페이징 처리 타입. */
	public static final String KEY_PAGE_TP = "PAGE_TP";

	/** 페이징 처리 타입 - PAGE_NO. */
	public static final String VALUE_PAGE_TP_PAGE_NO = "PAGE_NO";

	/** 페이징 처리 타입 - NEXT_KEY. */
	public static final String VALUE_PAGE_TP_NEXT_KEY = "NEXT_KEY";

	/** 페이징 처리 타입 - CURSOR. */
	private static final int PAGE_TP_CURSOR = 0;

	/** 페이징 처리 타입 - PAGE_NO. */
	private static final int PAGE_TP_PAGE_NO = 1;

	/** 페이징 처리 타입 - NEXT_KEY. */
	private static final int PAGE_TP_NEXT_KEY = 2;

	/** 페이징 처리 타입. */
	private int _nPageType = PAGE_TP_CURSOR;

	/**
	 * 생성자.
	 * 
	 * @param data
	 *            JexData
	 * @param spec
	 *            ResourceSpec
	 */
	public SQLDataOraPage(final JexDataInIDO data, final ResourceSpec spec) {
		super(data, spec);

		// 페이징 처리 설정.
		String strPageType = getAttributeString(KEY_PAGE_TP);
		// The match ignores case. A missing or unknown PAGE_TP falls back to cursor paging.
		_nPageType = (VALUE_PAGE_TP_PAGE_NO.equalsIgnoreCase(strPageType)) ? PAGE_TP_PAGE_NO : (VALUE_PAGE_TP_NEXT_KEY.equalsIgnoreCase(strPageType)) ? PAGE_TP_NEXT_KEY : PAGE_TP_CURSOR;
	}

	/** 페이징 처리 타입. */
	protected int getPageType() {
		return _nPageType;
	}

	/** MAX PAGE 구현 여부. */
	protected boolean isGetMaxPage() {
		return DomainUtil.isIDOSensitiveMode(getJexData(), false);
	}

	/** create PreparedStatement. */
	@Override
	protected PreparedStatement createPreparedStatement(Connection conn, boolean sensitiveMode, final String sql) throws SQLException {
		if (isGetMaxPage()) {
			// In max-page mode the statement is prepared with driver defaults, and sensitiveMode
			// is not used.
			return conn.prepareStatement(sql);
		} else {
			return super.createPreparedStatement(conn, sensitiveMode, sql);
		}
	}

	/** pre process -> maxResultCount. */
	@Override
	protected void preMaxResultCount(final ResultSet resultSet, final JexDataList<?> result) throws SQLException {
		// 전체 건수를 SQL 결과(FW_MAXCNT)에서 구하는지 여부.
		if (isGetMaxPage() && getPageType() != PAGE_TP_CURSOR) {
			// FW_MAXCNT is read from the current row. For SELECT in max-page mode, getSQL adds it
			// as COUNT(*) OVER(), which counts every row before the ROWNUM filter.
			int nMax = StringUtil.toInt(Integer.valueOf(resultSet.getInt("FW_MAXCNT")), -1);
			if (nMax > -1) {
				result.setAttribute("_MAX_RESULT_COUNT_", nMax);
			}
		} else {
			super.preMaxResultCount(resultSet, result);
		}
	}

	/** post process -> maxResultCount. */
	@Override
	protected void postMaxResultCount(final ResultSet resultSet, final JexDataList<?> result) throws SQLException {
		// 전체 건수는 preMaxResultCount에서 이미 설정된다.
		if (isGetMaxPage() && getPageType() != PAGE_TP_CURSOR) {
			return;
		} else {
			super.postMaxResultCount(resultSet, result);
		}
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
	@Override
	protected void movePage(final ResultSet resultSet) throws SQLException {
		// 페이징 처리가 필요 없다.
		if (getPageType() != PAGE_TP_CURSOR) {
			// In PAGE_NO and NEXT_KEY modes getSQL already limits the rows with ROWNUM, so no
			// cursor positioning is done.
			return;
		} else {
			super.movePage(resultSet);
		}
	}

	/**
	 * SQL.
	 * 
	 * @return sql
	 */
	@Override
	public String getSQL() {
		// The rewritten SQL is built once and cached, so later changes to page number, size or
		// type do not alter it.
		if (_strSQL == null) {
			// 원본 SQL
			String strSQL = super.getSQL();

			// SQL로 페이징 처리가 필요한 경우.
			if (getPageType() != PAGE_TP_CURSOR && ((JexDataInIDO) getJexData())._getSQLType() == SQLType.SELECT && getPageNo() > 0 && getPageSize() > 0) {

				StringBuilder sb = new StringBuilder();
				// ROWNUM is assigned in an inner query and filtered outside it, because in Oracle
				// a ROWNUM > n condition at the same level returns no rows.
				if (getPageType() == PAGE_TP_PAGE_NO) {
					// select * from
					// (select A.*, ROWNUM RNUM from (SELECT * FROM ...) A)
					// where
					// RNUM > 10
					// and
					// RNUM <= 20

					sb.append(" SELECT * FROM \n").append(" ( \n").append("   SELECT FW_BIZ_RESULT_TABLE.*, ROWNUM FW_ROWNUM ");

					if (isGetMaxPage()) {
						sb.append(", COUNT(*) OVER() as FW_MAXCNT ");
					}

					// The range skips the earlier pages and takes one row past the page. Page 3
					// with size 10 gives FW_ROWNUM > 20 and <= 31.
					sb.append("\n").append("   FROM \n").append("   (  \n").append(strSQL).append("\n").append("    ) FW_BIZ_RESULT_TABLE \n").append(" ) FW_PAGEING_RESULT_TABLE \n").append(" WHERE FW_ROWNUM > ").append((getPageNo() - 1) * getPageSize()).append("\n").append("   AND FW_ROWNUM <= ").append((getPageNo() * getPageSize() + 1)).append("\n");

				} else {

					if (isGetMaxPage()) {
						sb.append(" SELECT * FROM \n").append(" ( \n").append("   SELECT FW_BIZ_RESULT_TABLE.*, ROWNUM FW_ROWNUM, COUNT(*) OVER() as FW_MAXCNT \n").append("   FROM \n").append("   (  \n").append(strSQL).append("\n").append("    ) FW_BIZ_RESULT_TABLE \n").append(" ) FW_PAGEING_RESULT_TABLE \n").append(" WHERE FW_ROWNUM <= ").append((getPageSize() + 1)).append("\n");
					} else {
						// NEXT_KEY applies no offset. It takes the first pageSize + 1 rows, for
						// example ROWNUM <= 11 for size 10.
						sb.append(" SELECT * FROM \n").append(" ( \n").append(strSQL).append("\n").append(" ) WHERE ROWNUM <= ").append((getPageSize() + 1)).append("\n");
					}

				}

				strSQL = sb.toString();

			} else if (isGetMaxPage() && ((JexDataInIDO) getJexData())._getSQLType() == SQLType.SELECT) {
				StringBuilder sb = new StringBuilder();
				// Without paging, the query is wrapped only to add the total count column.
				sb.append(" SELECT * FROM \n").append(" ( \n").append("   SELECT FW_BIZ_RESULT_TABLE.*, COUNT(*) OVER() as FW_MAXCNT \n").append("   FROM \n").append("   (  \n").append(strSQL).append("\n").append("    ) FW_BIZ_RESULT_TABLE \n").append(" ) \n");
				strSQL = sb.toString();
			}
			_strSQL = strSQL;

		}
		return _strSQL;
	}

}
