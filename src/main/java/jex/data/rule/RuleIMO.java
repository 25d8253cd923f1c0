package jex.data.rule;

import jex.data.item.DataItem;
import jex.data.item.DataItemForIMO;
import jex.enums.JexDataFieldType;
import jex.util.StringUtil;

/**
 * IMO / CMO 데이터 규칙 : 전문 charset, 요청별 socket timeout 과 MATCH 항목의 하위 규칙(경우별 DATA 항목)을 가진다.
 */
public class RuleIMO extends AbstractRule {

	private static final long serialVersionUID = 1L;

	private String _strCharSet = null;

	private int _nSoTimeout = -1;

	/** 하위(RECORD / DATA / MATCH) 규칙 */
	public RuleIMO() {
	}

	/**
	 * @param charSet 전문 charset (null 이면 parser 기본값)
	 * @param soTimeout socket timeout (-1 이면 연결 설정값)
	 */
	public RuleIMO(String charSet, int soTimeout) {
		_strCharSet = StringUtil.isBlank(charSet) ? null : charSet.trim();
		_nSoTimeout = soTimeout;
	}

	@Override
	protected DataItem createItem() {
		return new DataItemForIMO();
	}

	@Override
	protected DataItem[] createItems() {
		return new DataItemForIMO[0];
	}

	@Override
	protected AbstractRule createRule() {
		return new RuleIMO();
	}

	@Override
	protected boolean hasSubRule(DataItem item) {
		return super.hasSubRule(item) || item.getFieldType() == JexDataFieldType.MATCH;
	}

	/** RECORD / DATA / MATCH 항목의 하위 규칙 */
	public RuleIMO getSubRuleIMO(String id) {
		return (RuleIMO) getSubRule(id);
	}

	public String getCharSet() {
		return _strCharSet;
	}

	public int getSoTimeout() {
		return _nSoTimeout;
	}
}
