/*
 * Implemented by a controller class that JexLogFactory instantiates by name and passes itself to.
 */
package jex.log;

public interface ILogController {
    public void setLogFactory(JexLogFactory logFactory);
}
