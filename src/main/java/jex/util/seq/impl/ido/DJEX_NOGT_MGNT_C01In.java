package jex.util.seq.impl.ido;

import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;

/**
 * [IDO] JEX_NOGT_MGNT 에 채번 정보를 INSERT 하기 위한 입력 IDO.
 */
public class DJEX_NOGT_MGNT_C01In
	extends JexDataInIDO {

	private static final long serialVersionUID = 1L;

	private static DataItemForIDO[] ITEMS = new DataItemForIDO[] {
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"typeIdo\":\"String\"}"),
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"typeIdo\":\"String\"}"),
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_TM\",\"id\":\"NOGT_TM\",\"typeIdo\":\"String\"}"),
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ_NO\",\"id\":\"NOGT_SEQ_NO\",\"typeIdo\":\"Int\"}")
	};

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
	 * @return the nogtTm
	 */
	public String getNogtTm() {
		return (String)_get("NOGT_TM", false);
	}

    /**
	 * @return the nogtSeqNo
	 */
	public String getNogtSeqNo() {
		return (String)_get("NOGT_SEQ_NO", false);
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
		
    /**
	 * @param nogtTm the nogtTm to set
	 */
	public void setNogtTm(String nogtTm) {
		_put("NOGT_TM", nogtTm, false);
	}

    /**
	 * @param nogtSeqNo the nogtSeqNo to set
	 */
	public void setNogtSeqNo(String nogtSeqNo) {
		_put("NOGT_SEQ_NO", nogtSeqNo, false);
	}
	
	@Override
	public String _getSQL() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO JEX_NOGT_MGNT(NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ_NO) \n");
		sb.append(" VALUES ( ?, ?, ?, ?)\n");		
		return sb.toString();
	}
	
	@Override
	public String _getId() {
		return "JEX_NOGT_MGNT_C01";
	}
	
	@Override
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}

	@Override
	public SQLType _getSQLType() {
		return SQLType.INSERT;
	}
	
	public DJEX_NOGT_MGNT_C01Out createReverseDataImpl() {
		return new DJEX_NOGT_MGNT_C01Out(_getTarget(),0);
	}
	
}
