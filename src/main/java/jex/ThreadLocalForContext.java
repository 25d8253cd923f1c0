/*
 * ThreadLocal subtype that holds one JexContext per thread.
 */
package jex;

class ThreadLocalForContext extends ThreadLocal<JexContext> {
}
