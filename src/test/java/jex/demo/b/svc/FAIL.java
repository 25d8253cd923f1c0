package jex.demo.b.svc;

import jex.data.JexData;
import jex.exception.JexException;
import jex.task.ITask;

/** 테스트 서비스 SVC.FAIL : 항상 TEST0001 오류 */
public class FAIL implements ITask {

	public JexData execute(JexData input) throws JexException {
		// Always throws. NAME is passed along with code TEST0001.
		throw new JexException("TEST0001", input.getString("NAME"));
	}
}
