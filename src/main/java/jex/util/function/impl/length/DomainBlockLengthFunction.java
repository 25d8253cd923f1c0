/*
 * Fills a fixed-width length field with the offset distance between a start marker item and its
 * matching end marker item in a serialized buffer. End markers (start attribute false) register
 * themselves in a pool in beforeFunction, keyed by the item's function value or, if that is null,
 * by its id. Later, in afterFunction, the start marker removes the partner stored under its own
 * function value and writes the computed length at its own offset. The pool is an attribute of the
 * current JexData when one exists, otherwise a thread-local map; close and endFunction remove
 * both.
 */
package jex.util.function.impl.length;

import java.io.Closeable;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.data.JexData;
import jex.data.item.DataItemForIMO;
import jex.exception.JexRuntimeException;
import jex.util.JexUtil;

public class DomainBlockLengthFunction extends DomainLengthFunction implements Closeable{
	
	private static final String KEY_MAP_NAME = DomainBlockLengthFunction.class.getName();
	
	public static final String KEY_START = "start";
	public static final String KEY_CHECK_VALUE = "checkValue";
	
	/**
	 * Fallback pool per thread, used only when no JexData is available.
	 */
	private static ThreadLocal<Map<String, DomainBlockLengthFunction>> _LOCAL = new ThreadLocal<Map<String, DomainBlockLengthFunction>>();

	private boolean _bStartBlock = true;
	private int _nCheckValue = 0;
	
	
	@Override
	public void initialize(Map<String, String> att) {
		super.initialize(att);
		if(att != null) {
			_bStartBlock = JexUtil.toBoolean(att.get(KEY_START));
			_nCheckValue = JexUtil.toInt(att.get(KEY_CHECK_VALUE));
		}
	}
	
	/**
	 * @return the _nCheckValue
	 */
	private int getCheckValue() {
		return _nCheckValue;
	}

	
	private boolean isStartBlock(){
		return _bStartBlock;
	}
	
	public Map<String, DomainBlockLengthFunction> getPool(){
		Map<String, DomainBlockLengthFunction> result = null;
		if(getJexData() != null){
			result = (Map<String, DomainBlockLengthFunction>)getJexData().getAttribute(KEY_MAP_NAME);
			if(result == null) {
				result = new ConcurrentHashMap<String, DomainBlockLengthFunction>();
				getJexData().setAttribute(KEY_MAP_NAME, result);
			}
		}else{
			result = _LOCAL.get();
			if(result == null){
				if(JexContext.hasContext()){
					JexContext context = JexContext.getContext();
					// This Closeable instance is registered as an external resource of the current
					// context, and close clears the thread-local map.
					context.getResourceManager().addExtResource(this);
				}
				result = new ConcurrentHashMap<String, DomainBlockLengthFunction>();
				_LOCAL.set(result);
			}
		}
		return result;
	}	

	@Override
	public Object beforeFunction(int offset, DataItemForIMO item, Object input) {
		if(!isStartBlock()){
			if(item.getFunctionValue() != null){
				getPool().put(item.getFunctionValue(), this);
			}else{
				getPool().put(item.getId(), this);
			}
		}
		return super.beforeFunction(offset, item, input);
	}

	@Override
	public byte[] afterFunction(byte[] buff) {
		// Only start markers whose field is at least one byte wide write anything; end markers and
		// zero-width fields return the buffer untouched.
		if(isStartBlock() && getItem().getLength() >= 1){
			// A missing partner is an error, so the end marker must already have passed
			// beforeFunction under the same key.
			DomainBlockLengthFunction endFunction = getPool().remove(getItem().getFunctionValue());
			if(endFunction == null){
				if(LOG.isError()) LOG.error(new StringBuilder().append("BlockLengthFunction 의 짝이 맞지 않습니다. :: ").append(getItem().getId()).append("::").append(getItem().getFunctionValue()).toString() );
				throw new JexRuntimeException("JEXS0000004", new StringBuilder().append(getItem().getId()).append("::").append(getItem().getFunctionValue()).toString());
			}
			// Example: start at offset 10 with a 4-wide field, end at offset 50, neither side
			// adding its own length and no check values: 50 - 10 - 4 = 36. Both sides' check
			// values, and the end field's length when that side adds it, are added on top.
			int nLength = endFunction.getOffSet() - getOffSet();
			if(!isLengthPlus()) nLength = nLength - getItem().getLength();
			if(getCheckValue() != 0) nLength = nLength + getCheckValue();
			if(endFunction.isLengthPlus()) nLength = nLength + endFunction.getItem().getLength();
			if(endFunction.getCheckValue() != 0) nLength = nLength + endFunction.getCheckValue();

			DecimalFormat format = getDecimalFormat(getItem().getLength());
			
			// Copies exactly the field width of formatted bytes to the start item's offset, so it
			// relies on the format giving at least that many bytes.
			System.arraycopy(format.format(nLength).getBytes() , 0, buff, getOffSet(), getItem().getLength());
			return buff;
		}
		return buff;
	}

	public void close() throws IOException {
		if(getJexData() != null) getJexData().removeAttribute(KEY_MAP_NAME);
		_LOCAL.remove();
	}

	@Override
	public void endFunction(Object obj) {
		// A JexData passed in loses the pool attribute before close clears the stored data's
		// attribute and the thread-local map; errors from close are ignored.
		if(obj instanceof JexData){
			((JexData)obj).removeAttribute(KEY_MAP_NAME);
		}
		try{
			close();
		}catch(Throwable t){
		}
	}

}
