/*
 * Single shared instance that parses the config of IMOInfo and IDOInfo objects through the
 * inherited loadConfig. Its extension hook builds a data rule from the service type's data type
 * and stores that rule on the info.
 */
package jex.sys.info.impl;

import jex.data.rule.IDataRule;
import jex.data.rule.parser.DataRuleParser;
import jex.util.config.Config;

class _MOParser extends AbstractServiceInfoParser {

	private static _MOParser _instance = new _MOParser();
	
	public static _MOParser getInstance() {
		return _instance;
	}
	
	public static void parser(IMOInfo info, Config config) {
		getInstance().loadConfig(info, config);
	}
	
	public static void parser(IDOInfo info, Config config) {
		getInstance().loadConfig(info, config);
	}
	
	protected _MOParser() {}
	
	@Override
	protected void loadExtensionData(AbstractServiceInfo info, Config config) {
		IDataRule dataRule = DataRuleParser.parser(info, info.getServiceType().getDataType(), config);
		// When the parser yields no rule, the info's existing rule is left unchanged.
		if(dataRule != null) {
			info.setRule(dataRule.getRule());
		}
	}
}
