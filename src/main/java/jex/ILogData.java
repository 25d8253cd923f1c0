/*
 * Contract for objects that render themselves as a log string.
 */
package jex;

public interface ILogData {
	String toLog();
}
