package jex.data.ido;

/**
 * IDO SQL 문 종류
 */
public enum SQLType {

	SELECT, INSERT, UPDATE, DELETE, EXECUTE, STORED_PROCEDURE;

}
