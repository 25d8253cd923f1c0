/*
 * Reads NOGT_SEQ_NO from JEX_NOGT_MGNT for one NOGT_ID and NOGT_DT pair with SELECT ... FOR
 * UPDATE, which holds a lock on the matched row until the surrounding transaction ends. The two
 * static items bind the setters' values to the two placeholders in list order. The row is returned
 * in a DJEX_NOGT_MGNT_R01Out that carries the same target.
 */
package jex.util.seq.impl.ido;

import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;

/**
 * [IDO] JEX_NOGT_MGNT 에서 채번 일련번호를 잠금(for update) 조회하기 위한 입력 IDO.
 */
public class DJEX_NOGT_MGNT_R01In
	extends JexDataInIDO {

	private static final long serialVersionUID = 1L;

	private static DataItemForIDO[] ITEMS = new DataItemForIDO[] {
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"typeIdo\":\"String\"}"),
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"typeIdo\":\"String\"}")		
	};

	private String _strSQL = "Select NOGT_SEQ_NO \n  From JEX_NOGT_MGNT \nWhere NOGT_ID = ?\n  And NOGT_DT = ?\n for update";

	/**
	 * @return the nogtId
	 */
	public String getNogtId() {
		return (String)_get("NOGT_ID", false);
	}
    
    /**
	 * @return the nogtDt
	 */
	public String getNogtDt() {
		return (String)_get("NOGT_DT", false);
	}
    	
    /**
	 * @param nogtId the nogtId to set
	 */
	public void setNogtId(String nogtId) {
		_put("NOGT_ID", nogtId, false);
	}

	/**
	 * @param nogtDt the nogtDt to set
	 */
	public void setNogtDt(String nogtDt) {
		_put("NOGT_DT", nogtDt, false);		
	}
		
	
	@Override
	public String _getSQL() {
		return _strSQL;	       
	}
	
	/**
	 * Replacement SQL is still bound with ITEMS, so it needs exactly two placeholders, NOGT_ID
	 * first and NOGT_DT second.
	 */
	public void _setSQL(String sql) {
		_strSQL = sql; 
	}
	
	@Override
	public String _getId() {
		return "JEX_NOGT_MGNT_R01";
	}
	
	@Override
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}
	
	@Override
	public SQLType _getSQLType() {
		return SQLType.SELECT;
	}

	@Override
	protected DJEX_NOGT_MGNT_R01Out createReverseDataImpl() {
		return new DJEX_NOGT_MGNT_R01Out(_getTarget());
	}
}
