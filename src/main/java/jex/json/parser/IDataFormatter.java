package jex.json.parser;

/**
 * JSON &lt;-&gt; JexData 변환 시 값의 형식을 지정하는 Formatter (형식 지정용 타입)
 */
public interface IDataFormatter
{
}
