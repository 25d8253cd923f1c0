/*
 * Callback pair a component implements to hear of context initialization and destruction.
 */
package jex;

public interface IContextListener {
    public void contextInitialized();
    public void contextDestroyed();
}
