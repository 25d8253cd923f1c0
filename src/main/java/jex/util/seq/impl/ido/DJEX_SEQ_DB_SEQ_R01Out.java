/*
 * Holds the SEQ column produced by DJEX_SEQ_DB_SEQ_R01In and returns it as a String through
 * getSeq.
 */
package jex.util.seq.impl.ido;

import jex.data.impl.ido.JexDataOutIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;

public class DJEX_SEQ_DB_SEQ_R01Out extends JexDataOutIDO {
	private static final long serialVersionUID = 1L;

	private static DataItemForIDO[] ITEMS = new DataItemForIDO[] {
		(DataItemForIDO)DomainUtil.parseIDODataItem("{\"id\":\"SEQ\",\"name\":\"SEQ\",\"typeIdo\":\"VARCHAR\"}")
	};

	@Override
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}
	
	public String getSeq() {
		return (String)_get("SEQ", false);
	}
	
	protected void setSeq(String seq) {
		_put("SEQ",seq,false);
	}
	
	/**
	 * Uses the protected constructor, so the returned input object keeps the template SQL with its
	 * tokens unreplaced.
	 */
	@Override
	protected DJEX_SEQ_DB_SEQ_R01In createReverseDataImpl() {
		return new DJEX_SEQ_DB_SEQ_R01In();
	}
}
