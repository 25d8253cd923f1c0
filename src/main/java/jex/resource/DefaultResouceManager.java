/*
 * Builds and tracks connections for a ResourceManager, keyed by ResourceSpec. getResourceImpl
 * picks a connection class from the spec's resource type. addResouce also keeps single-instance
 * resources in a map by spec id, and getCacheResourceImpl reads them back from that map.
 * freeResource commits and ends any open transaction before closing a connection. destroy empties
 * the map and records where it was called, so a later cache lookup prints that stack instead of
 * returning a cached resource.
 */
package jex.resource;

import java.util.HashMap;
import java.util.Map;

import jex.enums.JexResourceType;
import jex.enums.JexTransactionType;
import jex.resource.cci.AbstractJexConnection;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.IDOConnection;
import jex.resource.cci.ido.remote.IDOConnectionClient;
import jex.resource.cci.imo.IMOConnection;
import jex.resource.cci.imo.biz.BIZConnection;

/**
 * <pre>
 * 리소스를 관리하는 클래스 JEXConnection 을 생성하는 ResourceFactory 와
 * 생성된 JEXConnectionFactory 를 Spec 단위로 관리하는 역할을 한다.
 *
</pre>
 */
public class DefaultResouceManager extends ResourceManager {
    /**
     * Shared spec under which external objects are added and removed; addResouce never puts it in
     * the id map.
     */
    private static final ResourceSpec _extspec = new ResourceSpec("EXT");

    private Map<String, Object> _poolConn = new HashMap<String, Object>();

    /**
     * Stack captured when destroy runs; null until then.
     */
    private Throwable _destroy = null;

    public DefaultResouceManager(JexTransactionType type) {
        super(type);
    }

    public DefaultResouceManager(ResourceManager parent, JexTransactionType trtype) {
        super(parent, trtype);
    }

    public void addExtResource(Object resouce) {
        addResouce(_extspec, resouce);
    }

    public void setTransactionType(JexTransactionType trType) {
        super.setTransactionType(trType);
    }

    public void removeExtResouce(Object resouce) {
        removeResouceCache(_extspec, resouce);
    }

    protected void destroy() {
        try {
            _poolConn.clear();
        } catch (Exception ex) {
        }
        _poolConn = null;
        // This Throwable holds the destroy call's stack so getCacheResourceImpl can print it
        // later.
        _destroy = new Throwable();
    }

    protected void addResouce(ResourceSpec spec, Object resouce) {
        super.addResouce(spec, resouce);
        // After destroy the map is null, so resources still go to the parent but are no longer
        // cached by id.
        if (spec.isSingleInstance() && spec != _extspec && _poolConn != null)
            _poolConn.put(spec.getId(), resouce);
    }

    protected boolean freeResource(Object obj) throws Throwable {
        // connection 이 있는 경우

        if (obj instanceof JexConnection) {

            JexConnection conn = (JexConnection) obj;

            // 트랜잭션 중이면 commit 후 트랜잭션을 종료한다. 오류는 무시한다.
            if (conn.isTransaction()) {
                try {
                    conn.commit();
                } catch (Throwable t) {
                }

                try {
                    conn.endTransaction();
                } catch (Throwable t) {
                }
            }

            if (conn instanceof AbstractJexConnection)
                ((AbstractJexConnection) conn).close(true);
            else
                conn.close();

            // true means the object was a connection and has been closed; any other object returns
            // false.
            return true;
        }
        return false;
    }

    protected Object getCacheResourceImpl(ResourceSpec spec, Object def) {
        if (spec.isSingleInstance()) {

            // Before destroy the map lookup is used; after destroy both checks fail, so the
            // captured stack and the spec are printed and def is returned.
            if (_poolConn != null || _destroy == null) {
                return _poolConn.get(spec.getId());
            }

            System.out.println("==================================");
            _destroy.printStackTrace();
            _destroy.printStackTrace(System.out);
            System.out.println("spec :: " + spec);
            System.out.println("==================================");

        }
        return def;
    }

    protected Object getResourceImpl(ResourceSpec spec, Object def) {
        if (spec == null)
            return def;

        // ido datasouce 사용시
        if (spec.getResourceType() == JexResourceType.DATABASE) {
            // A spec carrying the adapter attribute gets the remote client, otherwise a direct
            // IDOConnection; both take this manager's transaction type.
            return spec.getAttribute(IDOConnectionClient.KEY_ADAPTER) != null ? new IDOConnectionClient(spec, getTransactionType()) : new IDOConnection(spec, getTransactionType());

        // IMO client 사용시
        } else if (spec.getResourceType() == JexResourceType.NET) {
            return IMOConnection.createInstance(spec, getTransactionType());
        } else if (spec.getResourceType() == JexResourceType.BIZ) {
            return BIZConnection.createInstance(spec, getTransactionType());
        }
        // Resource types other than DATABASE, NET and BIZ fall back to def.
        return def;
    }

    protected ResourceManager makeSubResourceManager(ResourceManager manager) {
        // The child manager takes this manager's current transaction type.
        return new DefaultResouceManager(manager, getTransactionType());
    }

    @Override
    public ResourceManager createNewIntance(JexTransactionType transactionType) {
        // A null type defaults to USER, and the new manager has no parent.
        return new DefaultResouceManager(transactionType != null ? transactionType : JexTransactionType.USER);
    }
}
