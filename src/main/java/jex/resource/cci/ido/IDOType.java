package jex.resource.cci.ido;

/**
 * IDO 항목(컬럼) 유형 : 바인딩/조회 방법을 정한다.<br>
 * DYNAMIC 은 SQL 조각(IDODynamic, JexDataInIDODynamic)을 값으로 가지는 항목이다.
 */
public enum IDOType {

	CHAR, VARCHAR, STRING, CLOB, DATE, TIMESTAMP, INT, DYNAMIC;

}
