package jex.demo.a.bcs;

import jex.data.JexData;
import jex.task.ITask;
import jex.util.JexUtil;

/** 테스트 BCS.ADD : SUM = X + Y (비동기 수행을 위해 입력의 속성 SUM 에도 남긴다) */
public class ADD implements ITask {

	public JexData execute(JexData input) {
		int nSum = JexUtil.toInt(input.get("X"), 0) + JexUtil.toInt(input.get("Y"), 0);
		// The caller of an asynchronous run keeps only the input data. The sum is therefore also
		// left there as an attribute.
		input.setAttribute("SUM", nSum);
		JexData result = input.createReverseData();
		result.put("SUM", nSum);
		return result;
	}
}
