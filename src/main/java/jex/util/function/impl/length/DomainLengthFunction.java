/*
 * Writes a message's total length into a length field after the message bytes are built.
 * beforeFunction records the field's offset and item, and afterFunction measures from that offset
 * to the end of the buffer, then overwrites the field with a zero-padded number. The two calls
 * must therefore happen in that order on one instance. Formats are cached per field length in a
 * static pool shared by all instances.
 */
package jex.util.function.impl.length;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexData;
import jex.data.item.DataItemForIMO;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.function.AbstractDomainFunction;

/**
 * Id 로 입력된 요소의 길이값을 헤더에서 설정하기 위한 function
 *
 */
public class DomainLengthFunction extends AbstractDomainFunction {
	
	public static final String KEY_CHECK_VALUE = "checkValue";
	
	protected static JexLogger LOG = JexLogFactory.getLogger(DomainLengthFunction.class);

	private static Map<Integer, DecimalFormat> POOL = new ConcurrentHashMap<Integer, DecimalFormat>();
	
	private int _nOffSet = -1;
	private int _nCheckValue = 0;
	private boolean _bLengthPlus = false;
	
	private DataItemForIMO _item = null;
	
	private JexData _data = null;
	
	
	@Override
	public void initialize(Map<String, String> att) {
		if(att != null){
			// When true, the length field's own bytes count toward the written length.
			_bLengthPlus = JexUtil.toBoolean(att.get("length_plus") , true);
			_nCheckValue = JexUtil.toInt(att.get(KEY_CHECK_VALUE));
		}
	}
	
	
	
	
	
	/**
	 * @return the _nCheckValue
	 */
	private int getCheckValue() {
		return _nCheckValue;
	}



	@Override
	public void startFunction(Object obj) {
		if(obj instanceof JexData){
			_data = (JexData)obj;
			_data = _data._getRootData();
		}
	}

	
	/**
	 * @return the _data
	 */
	protected JexData getJexData() {
		return _data;
	}

	/**
	 * @return the _nOffSet
	 */
	protected int getOffSet() {
		return _nOffSet;
	}

	/**
	 * @return the _item
	 */
	protected DataItemForIMO getItem() {
		return _item;
	}

	/**
	 * @return the _bLengthPlus
	 */
	protected boolean isLengthPlus() {
		return _bLengthPlus;
	}

	/**
	 * function 시작
	 * @param offset
	 * @param item
	 * @param input
	 * @return
	 */
	public Object beforeFunction(int offset, DataItemForIMO item, Object input){
		_nOffSet = offset;
		_item = item;
		return input;
	}
	
	
	/**
	 * function 끝
	 * @param buff
	 * @return
	 */
	public byte[] afterFunction(byte[] buff){
		// Items with a length below one leave the buffer unchanged.
		if(getItem().getLength() < 1) return buff;
		int nLength = buff.length - getOffSet();
		// With buffer 100, offset 10 and field length 4, the value goes from 90 to 86 when the
		// field excludes itself.
		if(!isLengthPlus()) nLength = nLength - getItem().getLength();
		if(getCheckValue() != 0) nLength = nLength + getCheckValue();

		DecimalFormat format = getDecimalFormat(getItem().getLength());
		
		// Writes exactly the field's length in bytes, e.g. "0090" for 90 in a four-byte field.
		System.arraycopy(format.format(nLength).getBytes() , 0, buff, getOffSet(), getItem().getLength());
		return buff;
	}
	
	/**
	 * 패턴에 대한 DecimalFormat 을 가져온다.<br>
	 * @param length
	 * @return
	 */
	protected DecimalFormat getDecimalFormat(int length){
		DecimalFormat format = POOL.get(length);
		if(format == null){
			synchronized(this){
				StringBuilder sb = new StringBuilder();
				for(int i = 0 ; i < length ; i++){
					sb.append("0");
				}
				format = new DecimalFormat(sb.toString());
				POOL.put(length, format);
				return (DecimalFormat) format.clone();
			}
		}
		// A clone is returned because DecimalFormat is not thread-safe, and the pooled instance
		// stays shared.
		return (DecimalFormat) format.clone();
	}

}
