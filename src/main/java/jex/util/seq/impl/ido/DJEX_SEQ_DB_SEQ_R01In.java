/*
 * Builds a SELECT that reads one value from a database sequence under the column alias SEQ, which
 * DJEX_SEQ_DB_SEQ_R01Out reads back. The public constructor fills the three %...% tokens of the
 * template. With no data items, the statement has no bind parameters.
 */
package jex.util.seq.impl.ido;

import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;
import jex.util.StringUtil;

/**
 * <pre>
 * DB SEQUENCE 생성.
 * </pre>
 *
 */
public class DJEX_SEQ_DB_SEQ_R01In extends JexDataInIDO {

	private static final long serialVersionUID = 1L;
	private static DataItemForIDO[] ITEMS = new DataItemForIDO[0];

	/**
	 * For example, ("ORDER_SEQ", "NEXTVAL", "DUAL") turns this into "Select ORDER_SEQ.NEXTVAL SEQ
	 * \n From DUAL".
	 */
	private String _strSEQ = "Select %SEQ_NM%.%FUN_NM% SEQ \n From %TABLE%";

	/**
	 * DJEX_SEQ_DB_SEQ_R01In Constructor
	 */
	protected DJEX_SEQ_DB_SEQ_R01In(){
		// Leaves the tokens in place, so the SQL still contains %SEQ_NM%, %FUN_NM% and %TABLE%.
		super();
	}

	/**
	 * DJEX_SEQ_DB_SEQ_R01In Constructor
	 * @param seqName
	 * @param functionName
	 * @param tableName
	 */
	public DJEX_SEQ_DB_SEQ_R01In(String seqName, String functionName, String tableName){
		_strSEQ = StringUtil.replace(_strSEQ,"%SEQ_NM%", seqName);
		_strSEQ = StringUtil.replace(_strSEQ,"%FUN_NM%", functionName);
		_strSEQ = StringUtil.replace(_strSEQ,"%TABLE%", tableName);
	}

	/**
	 * _getId
	 * @return
	 */
	@Override
	public String _getId() {
		return "JEX_SEQ_DB_SEQ_R01";
	}

	/**
	 * _getDataItems
	 * @return
	 */
	@Override
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}
	
	/**
	 * _getSQL
	 * @return
	 */
	@Override
	public String _getSQL() {
		return _strSEQ;
	}
	
	/**
	 * _getSQLType
	 * @return
	 */
	@Override
	public SQLType _getSQLType() {
		return SQLType.SELECT;      
	}

    /**
     * createReverseDataImpl
     * @return
     */
	@Override
	protected DJEX_SEQ_DB_SEQ_R01Out createReverseDataImpl() {
		return new DJEX_SEQ_DB_SEQ_R01Out();
	}
}
