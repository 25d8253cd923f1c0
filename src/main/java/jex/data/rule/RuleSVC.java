/*
 * Plain rule whose items are base DataItem objects and whose RECORD and DATA sub rules are again
 * RuleSVC.
 */
package jex.data.rule;

import jex.data.item.DataItem;

/**
 * SVC 데이터 규칙
 */
public class RuleSVC extends AbstractRule {

	private static final long serialVersionUID = 1L;

	@Override
	protected DataItem createItem() {
		return new DataItem();
	}

	@Override
	protected DataItem[] createItems() {
		return new DataItem[0];
	}

	@Override
	protected AbstractRule createRule() {
		return new RuleSVC();
	}
}
