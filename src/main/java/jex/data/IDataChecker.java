/*
 * Lets each site decide whether a single record or a list result is an error, and supply its error
 * code and message.
 */
package jex.data;

/**
 * 사이트별 데이터 오류 판단 기능
 */
public interface IDataChecker {

	public boolean isError(JexData data);

	public boolean isError(JexDataList<?> data);

	public String getErrorCode(JexData data);

	public String getErrorCode(JexDataList<?> data);

	public String getErrorMessage(JexData data);

	public String getErrorMessage(JexDataList<?> data);
}
