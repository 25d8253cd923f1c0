package jex.data.rule;

/**
 * 데이터 규칙(항목 정의)
 */
public interface IRule {
}
