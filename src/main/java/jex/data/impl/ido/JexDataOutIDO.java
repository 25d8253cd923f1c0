package jex.data.impl.ido;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.AbstractJexData;
import jex.data.ido.loader.IIDODataLoader;
import jex.data.item.DataItemForIDO;
import jex.data.rule.AbstractRule;
import jex.data.rule.RuleIDO;

/**
 * IDO 출력 데이터 : ResultSet 의 현재 행 또는 CallableStatement 의 결과(OUT) 파라미터로 값을 채운다.
 */
public class JexDataOutIDO extends JexDataIDO {

	private static final long serialVersionUID = 1L;

	public JexDataOutIDO() {
	}

	protected JexDataOutIDO(RuleIDO rule) {
		super(rule);
	}

	/** ResultSet 현재 행의 컬럼(항목 id)으로 값 설정 */
	public void loadData(ResultSet resultSet, IIDODataLoader loader) throws SQLException {
		for (DataItemForIDO item : _getDataItems()) {
			if (item.isUse()) {
				put(item.getId(), loader.getIDOValue(resultSet, item));
			}
		}
	}

	/** callable 결과 항목의 값을 OUT 파라미터에서 설정 */
	public void loadData(CallableStatement statement, IIDODataLoader loader) throws SQLException {
		for (DataItemForIDO item : _getDataItems()) {
			if (item.isUse() && item.isCallableResult()) {
				put(item.getId(), loader.getIDOValue(statement, item));
			}
		}
	}

	/** 이후 값 변경 불가 */
	public void lockData() {
		_bLockData = true;
	}

	@Override
	protected AbstractJexData createDataImpl(AbstractRule rule) {
		return new JexDataOutIDO((RuleIDO) rule);
	}

	/** 입력 규칙의 입력 데이터 */
	@Override
	protected JexDataInIDO createReverseDataImpl() {
		return new JexDataInIDO((RuleIDO) getReverseRule());
	}
}
