package jex.util.seq.impl.ido;

import jex.data.impl.ido.JexDataOutIDO;
import jex.data.item.DataItemForIDO;

/**
 * <pre>
 * jex.util.seq.impl.ido
 * DUMMY Class 
 * </pre>
 *
 * @ClassName   : DDummyOut
 */
public class DDummyOut extends JexDataOutIDO {

	private static final long serialVersionUID = 1L;
	private static final DataItemForIDO[] ITEMS = new DataItemForIDO[0];

	/**
	 * DDummyOut Constructor
	 */
	public DDummyOut() {
		super._setId("DDUMMY");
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
	 * @return DDummyIn
	 */
	@Override
	protected DDummyIn createReverseDataImpl() {
		return new DDummyIn();
	}
}
