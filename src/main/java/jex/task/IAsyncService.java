/*
 * Empty interface with no members, so implementers owe no methods.
 */
package jex.task;

public interface IAsyncService {
    
}
