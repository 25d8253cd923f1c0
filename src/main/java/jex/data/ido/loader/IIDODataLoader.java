package jex.data.ido.loader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;

/**
 * IDO 값 바인딩/조회기 (DB 제품별로 교체 가능, BIZClassManager 의 dataLoader 또는 자원 스펙의 dataLoader 속성)
 */
public interface IIDODataLoader {

	/** 생성 후 한번 호출된다. */
	public void initiation(Map<String, String> config);

	/**
	 * 항목 값을 index 위치부터 바인딩한다. (CallableStatement 의 callable 결과 항목은 OUT 파라미터로 등록)
	 * @return 다음 파라미터 위치
	 */
	public int setIDOValue(Connection conn, PreparedStatement state, int index, JexDataInIDO data, DataItemForIDO item) throws SQLException;

	/** ResultSet 현재 행에서 항목 id 컬럼의 값 */
	public Object getIDOValue(ResultSet resultSet, DataItemForIDO item) throws SQLException;

	/** setIDOValue() 로 등록한 callable 결과(OUT) 파라미터의 값 */
	public Object getIDOValue(CallableStatement state, DataItemForIDO item) throws SQLException;
}
