/*
 * Describes a call to the stored function JEX_NGMG_P_A_F. It supplies the SQL text, the statement
 * type, the ordered items to bind and the output object for the result. By default the call
 * returns one value into NOGT_SEQ and takes NOGT_ID, NOGT_DT, NOGT_TM and NOGT_UPDATE as its
 * inputs. The constructor lets a caller substitute the SQL, the type and both item lists. Values
 * are stored and read by item id through the inherited _get and _put.
 */
package jex.util.seq.impl.ido;

import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;
import jex.util.DomainUtil;
import jex.util.StringUtil;

public class DJEX_NGMG_P_A_FIn extends JexDataInIDO {
        
	private static final long serialVersionUID = 6268230091405198112L;

	/**
	 * JDBC escape syntax for a function call: the leading ? receives the return value and the
	 * other four are arguments, five placeholders in all, matching the five default items.
	 */
	private static final String DEFAULT_SQL = "{? = call JEX_NGMG_P_A_F(?, ?, ?, ?)}";

    /**
     * Items are listed in placeholder order, and only NOGT_SEQ is marked callableResult, which
     * lines it up with the return slot.
     */
    private static final DataItemForIDO[] ITEMS = new DataItemForIDO[] {
        (DataItemForIDO) DomainUtil.parseIDODataItem("{\"id\":\"NOGT_SEQ\",\"name\":\"번호\",\"callableResult\":\"true\", \"typeIdo\":\"int\",\"length\":0}"),
        (DataItemForIDO) DomainUtil.parseIDODataItem("{\"id\":\"NOGT_ID\",\"name\":\"채번 ID\",\"typeIdo\":\"String\",\"length\":0}"),
        (DataItemForIDO) DomainUtil.parseIDODataItem("{\"id\":\"NOGT_DT\",\"name\":\"채번 일자\",\"typeIdo\":\"String\",\"length\":0}"),
        (DataItemForIDO) DomainUtil.parseIDODataItem("{\"id\":\"NOGT_TM\",\"name\":\"채번 시간\",\"typeIdo\":\"String\",\"length\":0}"),
        (DataItemForIDO) DomainUtil.parseIDODataItem("{\"id\":\"NOGT_UPDATE\",\"name\":\"채번 갱신여부\",\"typeIdo\":\"Int\",\"length\":0}")         
    };
    
    private String _strSQL = null;

    private DataItemForIDO[] _items = ITEMS;
        
    private DataItemForIDO[] _itemsOut = null;
    
    private SQLType _sqlType = SQLType.STORED_PROCEDURE;

    /**
     * A blank sql keeps every default and ignores the other three arguments, so ("", SELECT, x, y)
     * still runs DEFAULT_SQL as a stored procedure with ITEMS. A non-blank sql takes sqlType as
     * given and takes itemInputs only when it is non-null. It stores itemOutputs even when null.
     */
    public DJEX_NGMG_P_A_FIn(String sql, SQLType sqlType, DataItemForIDO[] itemInputs, DataItemForIDO[] itemOutputs) {
        if (StringUtil.isBlank(sql)) {
            _strSQL = DEFAULT_SQL;
        } else {
            this._strSQL = sql;
            this._sqlType = sqlType;
            if (itemInputs != null) {
                this._items = itemInputs;
            }
            this._itemsOut = itemOutputs;
        }
    }

    /**
     * @return the nogtSeq
     */
    public String getNogtSeq() {
        return (String)_get("NOGT_SEQ", false);
    }
    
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
     * @return the nogtUpdate
     */
    public String getNogtUpdate() {
        return (String)_get("NOGT_UPDATE", false);
    }
        
    /**
     * @param nogtId the nogtId to set
     */
    public void setNogtSeq(String nogtId) {
        _put("NOGT_SEQ",nogtId,false);
    }

    /**
     * @param nogtseq the nogtseq to set
     */
    public void setNogtId(String nogtseq) {
        _put("NOGT_ID",nogtseq,false);
    }
    
    /**
     * @param nogtDt the nogtDt to set
     */
    public void setNogtDt(String nogtDt) {
        _put("NOGT_DT",nogtDt,false);
    }

    /**
     * @param nogtTm the nogtTm to set
     */
    public void settNogtTm(String nogtTm) {
        _put("NOGT_TM",nogtTm,false);
    }

    /**
     * @param nogtUpdate the nogtUpdate to set
     */
    public void setNogtUpdate(String nogtUpdate) {
        _put("NOGT_UPDATE",nogtUpdate,false);
    }
    
    @Override
    public String _getSQL() {
        return _strSQL;
    }

    public String _getCreator() {
        return "sampleuser";
    }

    @Override
    public String _getId() {
        return "JEX_NGMG_P_A_F";
    }

    @Override
    public SQLType _getSQLType() {
        return _sqlType;
    }

    @Override
    public DataItemForIDO[] _getDataItems() {
        return _items != null ? _items : ITEMS;
    }

    /**
     * A null _itemsOut makes the output object fall back to its default single NOGT_SEQ item.
     */
    @Override
    public DJEX_NGMG_P_A_FOut createReverseDataImpl() {
        return new DJEX_NGMG_P_A_FOut(this._itemsOut);
    }
}
