package jex.data.impl.ido;

import jex.data.AbstractJexData;
import jex.data.item.DataItem;
import jex.data.item.DataItemForIDO;
import jex.data.rule.RuleIDO;
import jex.enums.JexDataType;

/**
 * IDO(DB) 입출력 데이터 공통.<br>
 * 생성 클래스(DJEX_*)는 _getDataItems() 를 재정의하고 _get / _put 으로 값을 다룬다.
 */
public abstract class JexDataIDO extends AbstractJexData {

	private static final long serialVersionUID = 1L;

	private static final DataItemForIDO[] ZERO_ITEM = new DataItemForIDO[0];

	protected JexDataIDO() {
	}

	protected JexDataIDO(RuleIDO rule) {
		super(rule);
	}

	public JexDataType _getDataType() {
		return JexDataType.IDO;
	}

	/** 항목 정의 목록 (규칙이 없으면 빈 배열) */
	@Override
	public DataItemForIDO[] _getDataItems() {
		DataItem[] items = super._getDataItems();
		return items instanceof DataItemForIDO[] ? (DataItemForIDO[]) items : ZERO_ITEM;
	}

	@Override
	public DataItemForIDO _getDataItem(int index) {
		return _getDataItems()[index];
	}

	/**
	 * 항목 값
	 * @param raw true 이면 저장된 값 그대로, false 이면 문자열(String.valueOf)로 반환 (null 은 null)
	 */
	protected Object _get(String id, boolean raw) {
		Object value = get(id);
		return (raw || value == null) ? value : value.toString();
	}

	/**
	 * 항목 값 저장
	 * @param raw true 이면 값 그대로, false 이면 문자열(String.valueOf)로 저장 (null 은 null)
	 */
	protected void _put(String id, Object value, boolean raw) {
		put(id, (raw || value == null) ? value : value.toString());
	}

	/** 출력(입력이면 출력, 출력이면 입력) 데이터 생성 */
	@Override
	protected abstract JexDataIDO createReverseDataImpl();
}
