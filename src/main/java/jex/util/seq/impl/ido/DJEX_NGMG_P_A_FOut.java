/*
 * Holds the result of the JEX_NGMG_P_A_F call, by default the single NOGT_SEQ value; the
 * constructor can replace the item list with the one the input object was built with.
 */
package jex.util.seq.impl.ido;

import jex.data.impl.ido.JexDataOutIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;

public class DJEX_NGMG_P_A_FOut extends JexDataOutIDO {
	
    private static final long serialVersionUID = 1325463081328267218L;

    private static final DataItemForIDO[] ITEMS = new DataItemForIDO[] {
        (DataItemForIDO)DomainUtil.parseIDODataItem("{\"id\":\"NOGT_SEQ\",\"name\":\"번호\",\"callableResult\":\"true\",\"typeIdo\":\"int\",\"length\":0}")        
    };
    
    private DataItemForIDO[] _items = ITEMS;
            
    /**
     * A null items array keeps the default ITEMS, so the input object can pass its optional output
     * list straight through.
     */
    public DJEX_NGMG_P_A_FOut(DataItemForIDO[] items) {
        if (items != null) {
            this._items = items;
        }
    }
    
    public String getNogtSeq() {
        return (String)_get("NOGT_SEQ", false);
    }
    
    protected void setNogtSeq(String nogtSeq) {
        _put("NOGT_SEQ",nogtSeq,false);
    }

    public String _getId() {
        return "JEX_NOGT_MGNT_F";
    }

    @Override
    public DataItemForIDO[] _getDataItems() {
        return _items;
    }
    
    @Override
    protected DJEX_NGMG_P_A_FIn createReverseDataImpl() {
        return null;
    }
}
