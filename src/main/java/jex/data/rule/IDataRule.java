package jex.data.rule;

/**
 * DataRuleParser 결과
 */
public interface IDataRule {

	public IRule getRule();
}
