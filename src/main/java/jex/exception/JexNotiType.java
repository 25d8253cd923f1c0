package jex.exception;

/**
 * 통지 유형
 */
public enum JexNotiType {

	/**
	 * 에러 메시지
	 */
	ERROR,

	/**
	 * 경고 메시지
	 */
	WARNING,

	/**
	 * 일반 메시지
	 */
	MESSAGE;
}
