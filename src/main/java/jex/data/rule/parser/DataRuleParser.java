package jex.data.rule.parser;

import jex.data.ido.SQLType;
import jex.data.rule.AbstractRule;
import jex.data.rule.IDataRule;
import jex.data.rule.RuleBCS;
import jex.data.rule.RuleIDO;
import jex.data.rule.RuleIMO;
import jex.data.rule.RuleSVC;
import jex.enums.JexDataType;
import jex.enums.JexTransactionType;
import jex.sys.info.impl.AbstractServiceInfo;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.Config;
import jex.util.config.impl.XMLConfig;

/**
 * 서비스 설정(XML)의 항목 정의를 규칙으로 만든다.
 * <pre>
 * &lt;jex&gt;
 *   &lt;target&gt;자원 ID&lt;/target&gt;
 *   &lt;input&gt;&lt;item id="" name="" type="field|record|data" .../&gt;&lt;/input&gt;
 *   &lt;output&gt;&lt;item id="" .../&gt;&lt;/output&gt;  (없으면 input 과 같음)
 *   &lt;charset&gt;, &lt;timeout&gt;  (IMO / CMO : 전문 charset, 요청별 socket timeout)
 *   &lt;sql&gt;, &lt;sqlType&gt;, &lt;trTp&gt;, &lt;logOff&gt;  (IDO : SQL, SQLType(없으면 SQL 로 판단), CONTAINER|BATCH|USER, 로그 생략)
 * &lt;/jex&gt;
 * </pre>
 */
public class DataRuleParser {

	private static final String KEY_ROOT = "jex";

	private static final String KEY_INPUT = "jex/input";

	private static final String KEY_OUTPUT = "jex/output";

	public static IDataRule parser(AbstractServiceInfo info, JexDataType type, Config config) {
		XMLConfig xml = (XMLConfig) config;
		String strTarget = config.get(KEY_ROOT, "target");
		AbstractRule rule = createRule(type, config);
		rule.load(info, info.getId(), strTarget, xml, KEY_INPUT);
		if (xml.getXMLNode(KEY_OUTPUT) != null) {
			AbstractRule reverse = createRule(type, config);
			reverse.load(info, info.getId(), strTarget, xml, KEY_OUTPUT);
			reverse.setReverse(rule);
			rule.setReverse(reverse);
		}
		return rule;
	}

	private static AbstractRule createRule(JexDataType type, Config config) {
		switch (type) {
		case BCS:
			return new RuleBCS();
		case IMO:
		case CMO:
			return new RuleIMO(config.get(KEY_ROOT, "charset"), StringUtil.toInt(config.get(KEY_ROOT, "timeout"), -1));
		case IDO:
			return createRuleIDO(config);
		default:
			return new RuleSVC();
		}
	}

	private static RuleIDO createRuleIDO(Config config) {
		String strSQL = config.get(KEY_ROOT, "sql");
		String strType = config.get(KEY_ROOT, "sqlType");
		String strTrTp = config.get(KEY_ROOT, "trTp");
		SQLType sqlType = StringUtil.isBlank(strType) ? toSQLType(strSQL) : SQLType.valueOf(strType.trim().toUpperCase());
		JexTransactionType trType = StringUtil.isBlank(strTrTp) ? null : JexTransactionType.valueOf(strTrTp.trim().toUpperCase());
		return new RuleIDO(strSQL, sqlType, trType, JexUtil.toBoolean(config.get(KEY_ROOT, "logOff"), false));
	}

	/** SQL 첫 단어로 판단 : { 또는 CALL 은 STORED_PROCEDURE, WITH 는 SELECT, 알 수 없으면 EXECUTE */
	private static SQLType toSQLType(String sql) {
		String strSQL = StringUtil.null2void(sql).trim().toUpperCase();
		if (strSQL.startsWith("{") || strSQL.startsWith("CALL")) {
			return SQLType.STORED_PROCEDURE;
		} else if (strSQL.startsWith("WITH")) {
			return SQLType.SELECT;
		}
		for (SQLType type : new SQLType[] { SQLType.SELECT, SQLType.INSERT, SQLType.UPDATE, SQLType.DELETE }) {
			if (strSQL.startsWith(type.name())) {
				return type;
			}
		}
		return SQLType.EXECUTE;
	}
}
