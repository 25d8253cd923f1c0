/*
 * Runs the BCS task ADD three times with X = N and Y = 1, 2 and 3: once synchronously, taking SUM
 * from the returned data, and once each through the async and sync-pool calls, taking SUM from the
 * input attribute that ADD sets. waitRunSubContext(0) is called before those attribute reads,
 * which depend on the background runs having set SUM. With N = 10 the reply holds SYNC 11, ASYNC
 * 12 and POOL 13; a missing N becomes 0, giving 1, 2 and 3.
 */
package jex.demo.a.svc;

import jex.JexContext;
import jex.data.JexData;
import jex.task.ITask;
import jex.util.JexUtil;
import jex.util.biz.JexCommonUtil;

/** 테스트 서비스 SVC.ASYNC : BCS.ADD(N, 1..3) 를 동기, 비동기, Pool 로 수행하고 각 결과를 돌려준다. */
public class ASYNC implements ITask {

	public JexData execute(JexData input) throws Exception {
		JexContext context = JexContext.getContext();
		JexCommonUtil util = context.getCommonUtil();
		int n = JexUtil.toInt(input.get("N"), 0);
		JexData sync = util.executeBCS(add(util, n, 1), true);
		JexData async = add(util, n, 2);
		util.executeASyncBCS(async);
		JexData pool = add(util, n, 3);
		util.executeSyncPoolBCS(pool);
		context.waitRunSubContext(0);
		JexData result = input.createReverseData();
		result.put("SYNC", sync.get("SUM"));
		result.put("ASYNC", async.getAttribute("SUM"));
		result.put("POOL", pool.getAttribute("SUM"));
		return result;
	}

	private JexData add(JexCommonUtil util, int x, int y) throws Exception {
		JexData data = util.createBCSData("ADD");
		data.put("X", x);
		data.put("Y", y);
		return data;
	}
}
