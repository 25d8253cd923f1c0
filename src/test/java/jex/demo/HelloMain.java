package jex.demo;

import java.util.HashMap;
import java.util.Map;

import jex.JexContextManager;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;

/**
 * README 의 예 : 단독 시작 후 SVC.HELLO 를 두 입력으로, SVC.FAIL 을 한 번 수행한다.
 */
public class HelloMain {

	public static void main(String[] args) {
		// JEX must be started standalone before performService can find HELLO or FAIL.
		JexContextManager.main(args);
		for (String strName : new String[] { "Kim", "Lee" }) {
			Map<String, Object> input = new HashMap<String, Object>();
			input.put("NAME", strName);
			System.out.println(TaskUtil.performService("HELLO", input).get("MSG"));
		}
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("NAME", "x");
		// FAIL returns no MSG, so the error code is read under the system error code key.
		System.out.println(TaskUtil.performService("FAIL", input).get(JexSystem.getErrorCodeKey()));
		// JEX 의 감시 Thread 가 남아 있으므로 끝낸다 (종료 처리는 shutdown hook)
		System.exit(0);
	}
}
