package jex.data.impl.imo;

import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.item.DataItemForIMO;
import jex.data.loader.JexDataCreator;
import jex.data.rule.RuleIMO;
import jex.enums.JexIOType;
import jex.exception.JexRuntimeException;

/**
 * IMO(고정길이 전문) 데이터 공통 : 전문 원문(byte[]), charset, 하위(RECORD / DATA / MATCH / COMMON) 데이터 생성.
 */
public abstract class JexDataIMO extends AbstractJexData {

	private static final long serialVersionUID = 1L;

	/** 전문 원문 */
	private byte[] _buffData = null;

	protected JexDataIMO(RuleIMO rule) {
		super(rule);
	}

	/** 입력 / 출력 / 공통부 구분 */
	public abstract JexIOType _getIOType();

	@Override
	public RuleIMO _getRule() {
		return (RuleIMO) super._getRule();
	}

	@Override
	public DataItemForIMO _getDataItem(int index) {
		return (DataItemForIMO) super._getDataItem(index);
	}

	/** 전문 charset : 규칙에 없으면 상위 데이터의 charset (null 이면 parser 기본값 사용) */
	public String _getCharSet() {
		String strCharSet = _getRule() != null ? _getRule().getCharSet() : null;
		if (strCharSet == null && _getParentData() instanceof JexDataIMO) {
			return ((JexDataIMO) _getParentData())._getCharSet();
		}
		return strCharSet;
	}

	/** 전문 원문 설정 */
	public void _setData(byte[] data) {
		_buffData = data;
	}

	public void _setParent(JexDataIMO parent) {
		_setParentData(parent);
	}

	@Override
	public JexDataIMO createSubData(String id) {
		return (JexDataIMO) super.createSubData(id);
	}

	/** RECORD / DATA 항목의 빈 하위 데이터 */
	public JexDataIMO createSubData(DataItemForIMO item) {
		return createSubData(item.getId());
	}

	/**
	 * MATCH 항목의 하위 데이터 : MATCH 항목 아래에서 id 가 matchValue 인 DATA 항목의 규칙으로 만들고, id 는 MATCH 항목 id 로 한다.
	 */
	public JexDataIMO createSubData(DataItemForIMO item, String matchValue) {
		RuleIMO match = _getRule() != null ? _getRule().getSubRuleIMO(item.getId()) : null;
		RuleIMO rule = match != null && matchValue != null ? match.getSubRuleIMO(matchValue.trim()) : null;
		if (rule == null) {
			throw new JexRuntimeException("JEXS3000004", _getId(), item.getId() + ":" + matchValue);
		}
		JexDataIMO result = (JexDataIMO) createDataImpl(rule);
		result._setId(item.getId());
		result._setParent(this);
		return result;
	}

	/** COMMON 항목의 데이터 (id 의 CMO 설정) */
	public JexDataIMO createCMOData(String id) {
		JexDataIMO result = JexDataCreator.createCMOData(id);
		result._setParent(this);
		return result;
	}

	@Override
	protected JexData createReverseDataImpl() {
		return createDataImpl(getReverseRule());
	}
}
