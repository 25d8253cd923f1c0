/*
 * Holds the NOGT_SEQ_NO column read by DJEX_NOGT_MGNT_R01In, returned as a String by getNogtSeqNo;
 * the item id matches the selected column name.
 */
package jex.util.seq.impl.ido;

import jex.data.impl.ido.JexDataOutIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;

/**
 * {@link DJEX_NOGT_MGNT_R01In} 조회 결과(NOGT_SEQ_NO)를 담는 출력 IDO.
 */
public class DJEX_NOGT_MGNT_R01Out
	extends JexDataOutIDO {

	private static final long serialVersionUID = 1L;

	private static DataItemForIDO[] ITEMS = new DataItemForIDO[] {
		(DataItemForIDO) DomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ_NO\",\"id\":\"NOGT_SEQ_NO\",\"typeIdo\":\"String\"}")		
	};
	
	/**
	 * The target is copied from the input object, so both objects report the same target.
	 */
	public DJEX_NOGT_MGNT_R01Out(String target) {
		_setTarget(target);
	}

	/**
	 * @return the nogtSeqNo
	 */
	public String getNogtSeqNo() {
		return (String)_get("NOGT_SEQ_NO", false);
	}

	protected void setNogtSeqNo(String nogtSeqNo) {
		_put("NOGT_SEQ_NO",nogtSeqNo,false);
	}

	public String _getId() {
		return "JEX_NOGT_MGNT_R01";
	}

	@Override
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}

	/**
	 * The reverse input is built with its default query and no bound values.
	 */
	@Override
	protected DJEX_NOGT_MGNT_R01In createReverseDataImpl() {
		return new DJEX_NOGT_MGNT_R01In();
	}
}
