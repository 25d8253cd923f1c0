-- JEX 채번 스키마 (H2, MODE=Oracle). 여러 번 수행해도 된다.
--   SeqForDBNotFunction (type="dbnf") : 테이블 JEX_NOGT_MGNT 를 DJEX_NOGT_MGNT_R01/C01/U01 로 조회/등록/갱신
--   SeqForDBFunction (type="db")      : 함수 JEX_NGMG_P_A_F 를 DJEX_NGMG_P_A_FIn 으로 호출

CREATE TABLE IF NOT EXISTS JEX_NOGT_MGNT (
	NOGT_ID     VARCHAR(100) NOT NULL,
	NOGT_DT     VARCHAR(14)  NOT NULL,
	NOGT_TM     VARCHAR(14),
	NOGT_SEQ_NO NUMBER(18)   NOT NULL,
	PRIMARY KEY (NOGT_ID, NOGT_DT)
);

-- JEX_NGMG_P_A_F(NOGT_ID, NOGT_DT, NOGT_TM, NOGT_UPDATE) : (NOGT_ID, NOGT_DT) 의 번호를 올려 반환한다 (처음은 1).
--   NOGT_DT, NOGT_TM 이 NULL 이면 DB 의 현재 일자(YYYYMMDD), 시간(HH24MISS). NOGT_UPDATE 가 0 이면 올리지 않는다.
CREATE ALIAS IF NOT EXISTS JEX_NGMG_P_A_F AS $$
long nogt(java.sql.Connection con, String id, String dt, String tm, Integer update) throws java.sql.SQLException {
	java.util.Date now = new java.util.Date();
	String strDt = dt != null ? dt : new java.text.SimpleDateFormat("yyyyMMdd").format(now);
	String strTm = tm != null ? tm : new java.text.SimpleDateFormat("HHmmss").format(now);
	int nAdd = (update != null && update.intValue() == 0) ? 0 : 1;
	java.sql.PreparedStatement ps = con.prepareStatement("UPDATE JEX_NOGT_MGNT SET NOGT_SEQ_NO = NOGT_SEQ_NO + ?, NOGT_TM = ? WHERE NOGT_ID = ? AND NOGT_DT = ?");
	try {
		ps.setInt(1, nAdd);
		ps.setString(2, strTm);
		ps.setString(3, id);
		ps.setString(4, strDt);
		if (ps.executeUpdate() == 0) {
			java.sql.PreparedStatement ins = con.prepareStatement("INSERT INTO JEX_NOGT_MGNT (NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ_NO) VALUES (?, ?, ?, ?)");
			try {
				ins.setString(1, id);
				ins.setString(2, strDt);
				ins.setString(3, strTm);
				ins.setInt(4, nAdd);
				ins.executeUpdate();
			} finally {
				ins.close();
			}
			return nAdd;
		}
	} finally {
		ps.close();
	}
	ps = con.prepareStatement("SELECT NOGT_SEQ_NO FROM JEX_NOGT_MGNT WHERE NOGT_ID = ? AND NOGT_DT = ?");
	try {
		ps.setString(1, id);
		ps.setString(2, strDt);
		java.sql.ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getLong(1);
	} finally {
		ps.close();
	}
}
$$;
