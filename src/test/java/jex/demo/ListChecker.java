package jex.demo;

import jex.data.JexDataList;
import jex.sys.BIZClassManager;

/** 자원 스펙 CHECKDB 의 DataChecker : 목록은 항상 오류 */
public class ListChecker extends BIZClassManager {

	public boolean isError(JexDataList<?> data) {
		return true;
	}

	public String getErrorCode(JexDataList<?> data) {
		return "TEST0003";
	}

	public String getErrorMessage(JexDataList<?> data) {
		return "목록 오류";
	}
}
