package jex.demo.a.bcs;

import java.util.concurrent.atomic.AtomicInteger;

import jex.data.JexData;
import jex.task.ITask;
import jex.util.JexUtil;

/** 테스트 BCS.ADD : SUM = X + Y (TOTAL 에 누적) */
public class ADD implements ITask {

	public static final AtomicInteger TOTAL = new AtomicInteger();

	public JexData execute(JexData input) {
		int nSum = JexUtil.toInt(input.get("X"), 0) + JexUtil.toInt(input.get("Y"), 0);
		TOTAL.addAndGet(nSum);
		JexData result = input.createReverseData();
		result.put("SUM", nSum);
		return result;
	}
}
