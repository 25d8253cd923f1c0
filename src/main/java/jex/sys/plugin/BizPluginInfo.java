/*
 * Pairs a plugin instance with the id and name from its PluginForBiz annotation, storing them
 * through ServiceInfo's setters.
 */
package jex.sys.plugin;

import jex.sys.info.impl.ServiceInfo;

public class BizPluginInfo extends ServiceInfo {
    private static final long serialVersionUID = -1012524397214149955L;

    private IBizPlugin _plugin = null;

    public BizPluginInfo(String id, String name, IBizPlugin plugin) {
        setId(id);
        setName(name);
        _plugin = plugin;
    }

    public IBizPlugin getBizPlugin() {
        return _plugin;
    }
}
