/*
 * Checks that lookups by code are answered from the built-in system error codes: JexMessage puts
 * the code in brackets before the text, and ErrorManager fills the argument into the message.
 */
package jex.start;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jex.sys.ErrorManager;
import jex.util.message.JexMessage;

/**
 * 시스템 오류 코드 (jex/doc/JexSystemErrorCode.xml, RSPS_CD): 코드 경로(codes/path) 설정 없이도 읽힌다.
 */
class SystemErrorCodeTest {
	@Test
	void messagesComeFromTheSystemErrorCodes() {
		assertEquals("[C008]서비스 정보를 읽는 중 오류가 발생하였습니다. x.xml", JexMessage.getMessage(getClass(), "C008", "x.xml"));
		assertEquals("코드 그룹을 찾을 수 없습니다. [G1]", ErrorManager.getErrorMessage("JEXU3000005", null, "G1"));
	}
}
