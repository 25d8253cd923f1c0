package jex.demo.a.svc;

import jex.data.JexData;
import jex.task.ITask;

/** 테스트 서비스 SVC.HELLO : MSG = "Hello " + NAME */
public class HELLO implements ITask {

	public JexData execute(JexData input) {
		JexData result = input.createReverseData();
		// With NAME "Kim", MSG is "Hello Kim".
		result.put("MSG", "Hello " + input.getString("NAME"));
		return result;
	}
}
