/*
 * Declares no methods; implementing it imposes no obligations on a class.
 */
package jex.task;

public interface ITask {
}
