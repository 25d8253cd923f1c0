/*
 * BCS rule with the same item handling as SVC, but whose sub rules are RuleBCS.
 */
package jex.data.rule;

/**
 * BCS 데이터 규칙
 */
public class RuleBCS extends RuleSVC {

	private static final long serialVersionUID = 1L;

	@Override
	protected AbstractRule createRule() {
		return new RuleBCS();
	}
}
