/*
 * Caches service info by id in a Hashtable. clear replaces the map with a new empty one, then
 * empties the old map and ignores any error from doing so.
 */
package jex.sys;

import java.util.Hashtable;
import java.util.Map;

import jex.sys.info.IServiceInfo;

public class JexSystemServicePool {
    
    private Map<String, IServiceInfo> _pool = new Hashtable<String, IServiceInfo>();
    
    protected JexSystemServicePool() {}
    
    protected void put(String id, IServiceInfo info) {
        // The first info stored for an id wins; later puts for that id are ignored.
        if (_pool.get(id) == null) {
            _pool.put(id, info);
        }
    }
    
    protected IServiceInfo get(String id) {
        return _pool.get(id);
    }
    
    protected void clear() {
        Map<String, IServiceInfo> tmp = _pool;
        _pool = new Hashtable<String, IServiceInfo>();
        try {
            tmp.clear();
        } catch (Throwable e) {}
    }

}
