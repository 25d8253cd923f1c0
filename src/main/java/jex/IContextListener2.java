/*
 * Extends the context listener with an initialization hook receiving environment values.
 */
package jex;

import java.util.Map;

public interface IContextListener2 extends IContextListener {
    void initContext(Map<String, String> mapEnv);
}
