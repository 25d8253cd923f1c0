package jex.util.seq.impl.ido;

import jex.data.ido.SQLType;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.item.DataItemForIDO;

/**
 * <pre>
 * jex.util.seq.impl.ido
 * DUMMY Class 
 * </pre>
 *
 * @ClassName   : DDummyIn
 */
public class DDummyIn extends JexDataInIDO {

	private static final long serialVersionUID = 1L;
	private static final DataItemForIDO[] ITEMS = new DataItemForIDO[0];

	String _strSql = null;			// SQL String
	SQLType _sqlType = SQLType.SELECT;

	/**
	 * DDummyIn Constructor
	 */
	public DDummyIn() {
		super._setId("DUMMY");
		return;
	}
	
	/**
	 * _setSQL
	 * @param sql
	 */
	public void _setSQL(String sql) {
		_strSql  = sql;
		return;
	}

	/**
	 * _getSQL
	 * @return
	 */
	public String _getSQL() {
		return _strSql;
	}

	/**
	 * _getSQLType 
	 * @return SQLType
	 */
	public SQLType _getSQLType() {
		return _sqlType;
	}

	/**
	 * _setSQLType
	 * @param sqlType
	 */
	public void _setSQLType(SQLType sqlType) {
		_sqlType = sqlType;
		return;
	}
			
	/**
	 * _getDataItems 
	 * @return DataItemForIDO[]
	 */
	public DataItemForIDO[] _getDataItems() {
		return ITEMS;
	}

	/**
	 * createReverseDataImpl
	 * @return DDummyOut
	 */
	@Override
	protected DDummyOut createReverseDataImpl() {
		return new DDummyOut();
	}
}
