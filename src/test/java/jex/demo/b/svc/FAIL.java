package jex.demo.b.svc;

import java.io.IOException;

import jex.data.JexData;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.task.ITask;

/** 테스트 서비스 SVC.FAIL : 항상 오류 (NAME 이 io 이면 IOException, 아니면 TEST0001) */
public class FAIL implements ITask {

	public JexData execute(JexData input) throws JexException {
		if ("io".equals(input.getString("NAME"))) {
			throw new JexRuntimeException(new IOException("io"));
		}
		throw new JexException("TEST0001", input.getString("NAME"));
	}
}
