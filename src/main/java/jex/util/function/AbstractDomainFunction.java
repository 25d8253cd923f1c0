/*
 * Base for domain functions that keeps the attribute map given to initialize and turns every other
 * hook into a pass-through: beforeFunction returns its input, afterFunction its buffer, toJSON and
 * toJexData their value, and startFunction and endFunction do nothing.
 */
package jex.util.function;

import java.util.Map;

import jex.data.item.DataItem;
import jex.data.item.DataItemForIMO;

public abstract class AbstractDomainFunction implements IDomainFunction2{
	
	private Map<String, String> _attribute = null;

	@Override
	public void initialize(Map<String, String> att) {
		_attribute = att;
	}

	public void startFunction(Object obj) {
	}

	/**
	 * @return Returns the attribute.
	 */
	protected Map<String, String> getAttribute() {
		return _attribute;
	}

	@Override
	public Object beforeFunction(int offset, DataItemForIMO item, Object input) {
		return input;
	}

	@Override
	public byte[] afterFunction(byte[] buff) {
		return buff;
	}

	@Override
	public Object toJSON(DataItem item, String id, Object value) {
		return value;
	}

	@Override
	public Object toJexData(DataItem item, String id, Object value) {
		return value;
	}

	public void endFunction(Object obj) {
	}

}
