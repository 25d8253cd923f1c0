/*
 * Keeps a per-spec pool of resources obtained through subclass hooks, hands them out through
 * getResource, and commits or rolls back every pooled JexConnection. A manager without a parent
 * lazily creates one child through makeSubResourceManager and forwards SUB-type specs to it.
 * Lookups try the cache hook first, then the creation hook, and register newly created resources
 * in the pool so processTransaction and freeResource can reach them. freeResource releases the
 * child, frees or closes each pooled resource, empties the task-state stack and finally calls
 * destroy; the pool and the state list are null afterwards.
 */
package jex.resource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexResourceManagerType;
import jex.enums.JexTransactionState;
import jex.enums.JexTransactionType;
import jex.exception.JexResourceNotFoundException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionAdapter;
import jex.sys.JexSystem;
import jex.util.JexUtil;

/**
 * <pre>
 * 리소스를 관리하는 클래스 JEXConnection 을 생성하는 ResourceFactory 와
 * 생성된 JEXConnectionFactory 를 Spec 단위로 관리하는 역할을 한다.
 *
</pre>
 */
public abstract class ResourceManager {

    /**
     * One logger shared by every instance; processTransaction reports connection failures through
     * it.
     */
    protected static JexLogger LOG = JexLogFactory.getLogger("system", ResourceManager.class);

    /**
     * Spec to registered resources; as a Hashtable it rejects null keys and values. freeResource
     * replaces it with null, and removeResouceCache checks for that and returns false.
     */
    private Map<ResourceSpec, List<Object>> _mapResourcePool = new Hashtable<ResourceSpec, List<Object>>();

    /**
     * Epoch milliseconds at construction, returned by getCreateTime.
     */
    private long _lCreateTime = System.currentTimeMillis();

    /**
     * A null parent marks a top-level manager; only the two-argument constructor sets it, and
     * freeResource clears it.
     */
    protected ResourceManager _parentManager;
    /**
     * Assigned by getChildResourceManager only on a manager without a parent.
     */
    protected ResourceManager _childManager;

    /**
     * Lazily built adapters, one of each kind per manager, reused on later calls.
     */
    private JexConnection _idoConnection = null;
    private JexConnection _idoBCSConnection = null;
    private JexConnection _idoCCSConnection = null;

    /**
     * Stack of states: addTaskState pushes, endLastState pops, getTransactionState reads the top.
     */
    private LinkedList<JexTransactionState> _listTaskState = new LinkedList<JexTransactionState>();

    private JexTransactionType _transactionManager = null;

    /**
     * Captured when freeResource starts so addResouce can print where the release happened if it
     * later fails.
     */
    Throwable _tFree = null;

    /**
     * Sets nothing, so the transaction type stays null and the state stack starts empty.
     */
    public ResourceManager(JexContext context) {

    }

    /**
     * Built on the first call with a null second argument; later calls return the same instance.
     */
    public JexConnection getIDOConnection() {
        if (_idoConnection == null) {
            _idoConnection = new JexConnectionAdapter(null, null);
        }
        return _idoConnection;
    }

    /**
     * Same lazy pattern as getIDOConnection, with "_BCS" as the second argument.
     */
    public JexConnection getBCSIDOConnection() {
        if (_idoBCSConnection == null) {
            _idoBCSConnection = new JexConnectionAdapter(null, "_BCS");
        }
        return _idoBCSConnection;
    }

    public JexConnection getCCSIDOConnection() {
        if (_idoCCSConnection == null) {
            _idoCCSConnection = new JexConnectionAdapter(null, "_CCS");
        }

        return _idoCCSConnection;
    }

    /**
     * Returns a new adapter on each call, neither stored nor pooled, unlike the IDO getters.
     */
    public JexConnection createIMOConnection() {
        return new JexConnectionAdapter(null, null);
    }

    public JexConnection createBIZConnection() {
        return new JexConnectionAdapter(null, null);
    }

    /**
     * Top-level constructor: no parent and, unlike the child constructor, no initial NEW state.
     */
    public ResourceManager(JexTransactionType type) {
        setTransactionType(type);
    }

    /**
     * Does not set parent._childManager; getChildResourceManager stores the instance that
     * makeSubResourceManager returns.
     */
    public ResourceManager(ResourceManager parent, JexTransactionType type) {
        _parentManager = parent;

        setTransactionType(type);

        // Pushes NEW with an empty message so getTransactionState has a value from the start.
        addTaskState(JexTransactionState.NEW, "");
    }

    public JexTransactionType getTransactionType() {
        return _transactionManager;
    }

    protected void setTransactionType(JexTransactionType trType) {
        _transactionManager = trType;
    }

    /**
     * @return ResourceManager 생성 시간
     */
    public long getCreateTime() {
        return _lCreateTime;
    }

    /**
     * <pre>
     * Resource 반환하는 메소드
     * 파라메터에 해당하는 Resource가 없는 경우 JexResourceNotFoundException 발생
     *
     &#064;param spec Resource Spec ID
     &#064;return Resource
     * @throws JexResourceNotFoundException
     </pre>
     */
    public final Object getResource(String spec) throws JexResourceNotFoundException {
        // The id is resolved through JexSystem first, which can throw not-found before any lookup.
        return getResource(getResourceSpec(spec));
    }

    /**
     * <pre>
     * Resource 반환하는 메소드
     * 파라메터에 해당하는 Resource가 없는 경우 JexResourceNotFoundException 발생
     *
     &#064;param spec Resource Spec
     &#064;return Resource
     * @throws JexResourceNotFoundException
     </pre>
     */
    public final Object getResource(ResourceSpec spec) throws JexResourceNotFoundException {

        // Passes a null default so a missing resource shows up as null and is reported as not
        // found.
        Object obj = getResource(spec, null);
        if (obj == null) {
            throw new JexResourceNotFoundException(spec.toString());
        }
        return obj;
    }

    public Object getResource(ResourceSpec spec, Object def) {

        // A top-level manager hands SUB specs entirely to its child, so they are pooled, committed
        // and freed there; a child handles them itself because its parent is set.
        if (spec.getManagerType() == JexResourceManagerType.SUB && _parentManager == null) {
            return getChildResourceManager().getResource(spec, def);
        }

        // 자원 Cache 에서 받는다.
        Object obj = getCacheResourceImpl(spec, null);
        if (obj != null) {
            return obj;
        }

        // The hook gets a null default; the caller's def is applied only when nothing is created.
        obj = getResourceImpl(spec, null);
        if (obj != null) {

            // 관리 Pool 에 관리되도록 한다.
            addResouce(spec, obj);

        } else {
            obj = def;
        }

        return obj;
    }

    protected void addResouce(ResourceSpec spec, Object resouce) {
        try {
            List<Object> list = getResourcePool().get(spec);
            if (list == null) {
                // The lock is class-wide and so shared by every manager instance.
                synchronized (ResourceManager.class) {
                    list = new ArrayList<Object>();
                    getResourcePool().put(spec, list);
                }
            }

            // An object already present by equals is stored once, so one connection is not
            // committed twice.
            if (list.indexOf(resouce) == -1) {
                list.add(resouce);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (_tFree != null) {
                _tFree.printStackTrace();
            }
            throw new JexRuntimeException(t);
        }
    }

    /**
     * Only drops the bookkeeping entry and does not close the resource; false if the pool is
     * released, the spec is unknown or the object is absent.
     */
    public boolean removeResouceCache(ResourceSpec spec, Object resouce) {
        if (getResourcePool() == null)
            return false;

        List<Object> list = getResourcePool().get(spec);
        if (list != null) {
            return list.remove(resouce);
        }

        return false;
    }

    /**
     * <pre>
     * Resource 갯수 반환 메소드
     *
     * 등록된 Resource 갯수를 반환한다.
     *
     &#064;return Resource 갯수
     </pre>
     */
    public int getResourceCount() {
        // Adds up the list sizes of all specs; spec A holding 2 and spec B holding 1 gives 3.
        int nSize = 0;
        Iterator<ResourceSpec> ite = getResourcePool().keySet().iterator();
        while (ite.hasNext()) {
            nSize += getResourcePool().get(ite.next()).size();
        }
        return nSize;
    }

    /**
     * <pre>
     * Resource 갯수 반환 메소드
     *
     * 등록된 Resource 중 KEY 와 일치하는 Resource 의 갯수
     * SingleTone 인 경우라면 1 or 0 이 된다.
     *
     &#064;param spec Resource Spec ID
     &#064;return Resource 갯수
     </pre>
     */
    public int getResourceCount(String spec) {
        try {
            // An unknown id counts as 0 instead of throwing.
            return getResourceCount(getResourceSpec(spec));
        } catch (JexResourceNotFoundException e) {
            return 0;
        }
    }

    public int getResourceCount(ResourceSpec spec) {
        List<Object> list = null;
        list = getResourcePool().get(spec);

        return list != null ? list.size() : 0;
    }

    public void rollback() {
        processTransaction(true);
    }

    public void commit() {
        processTransaction(false);
    }

    public void childRollback() {
        if (_childManager != null)
            _childManager.processTransaction(true);
    }

    public void childCommit() {
        if (_childManager != null)
            _childManager.processTransaction(false);
    }

    /**
     * Walks every pooled entry and commits or rolls back each JexConnection whose isTransaction is
     * true; other objects are skipped.
     */
    private void processTransaction(boolean rollback) {

        Iterator<ResourceSpec> ite = getResourcePool().keySet().iterator();
        Iterator<Object> ite2 = null;
        if (ite == null)
            return;

        List<Object> list = null;
        ResourceSpec spec = null;
        Object resource = null;
        JexConnection conn = null;
        Throwable failure = null;
        while (ite.hasNext()) {
            spec = ite.next();
            list = getResourcePool().get(spec);

            ite2 = list.iterator();
            if (ite2 == null)
                continue;

            while (ite2.hasNext()) {

                resource = ite2.next();

                if (resource instanceof JexConnection) {

                    conn = (JexConnection) resource;
                    try {
                        if (conn.isTransaction() == false) {
                            continue;
                        }
                        if (rollback)
                            conn.rollback();
                        else
                            conn.commit();

                    } catch (Throwable t) {
                        // Logged so the loop goes on with the remaining connections; only the
                        // first failure is kept.
                        LOG.error("rollback exception", t);
                        if (failure == null)
                            failure = t;
                    }
                }
            }
        }
        // Only a commit propagates the failure; rollback errors are just logged.
        if (failure != null && !rollback)
            throw new JexRuntimeException(failure);
    }

    protected abstract ResourceManager makeSubResourceManager(ResourceManager manager);

    public int getChildResourceCount() {
        return _childManager == null ? 0 : _childManager.getResourceCount();
    }

    public int getChildResourceCount(String spec) {
        try {
            return getChildResourceCount(getResourceSpec(spec));
        } catch (JexResourceNotFoundException e) {
            return 0;
        }
    }

    public int getChildResourceCount(ResourceSpec spec) {
        return _childManager == null ? 0 : _childManager.getResourceCount(spec);
    }

    protected final ResourceManager getParentResourceManager() {
        return _parentManager;
    }

    protected final ResourceManager getChildResourceManager() {
        // On a manager that has a parent, this returns the existing _childManager unchanged, which
        // may be null.
        if (_childManager == null && _parentManager == null) {
            _childManager = makeSubResourceManager(this);
        }
        return _childManager;
    }

    private final Map<ResourceSpec, List<Object>> getResourcePool() {
        return _mapResourcePool;
    }

    public void freeSubResource() {
        if (_childManager != null) {
            _childManager.freeResource();
        }
    }

    /**
     * 하위 ResourceManager 와 등록된 모든 Resource 를 해제하고
     * 관리 정보를 정리한다. 실패 시 최대 5회까지 다시 시도한다.
     */
    public void freeResource() {
        // Records where the release was called, for addResouce's diagnostic output.
        _tFree = new Throwable("freeResource");

        // Detaches from the parent first, so the parent's childCommit, childRollback and
        // freeSubResource no longer reach this manager.
        if (_parentManager != null) {
            _parentManager._childManager = null;
            _parentManager = null;
        }

        freeSubResource();

        if (getResourcePool() == null) {
            return;
        }
        Map<ResourceSpec, List<Object>> mapTmp = getResourcePool();
        // The pool is taken out before freeing, so later addResouce calls fail into their
        // diagnostic path.
        _mapResourcePool = null;
        synchronized (this) {
            Object[] objResouces = null;
            List<Object> list = null;
            int nCount = 0;
            // Up to five passes; a pass that throws outside the per-resource catch is retried, and
            // after the fifth the loop ends silently.
            while (true) {
                if (nCount >= 5) {
                    break;
                }

                nCount++;

                try {
                    Iterator<ResourceSpec> ite = mapTmp.keySet().iterator();
                    while (ite.hasNext()) {
                        ResourceSpec specInfo = ite.next();
                        list = mapTmp.get(specInfo);
                        // Copies then clears the list so each resource is freed from a snapshot.
                        objResouces = new Object[list.size()];
                        list.toArray(objResouces);
                        list.clear();

                        for (int i = 0; i < objResouces.length; i++) {
                            try {
                                Object obj = objResouces[i];
                                // The subclass hook goes first; false means it did not handle the
                                // object, and JexUtil.close is applied. Errors from either are
                                // swallowed per resource.
                                if (obj != null && !freeResource(obj)) {
                                    JexUtil.close(obj);
                                }
                            } catch (Throwable t) {
                            }
                        }
                    }
                    mapTmp.clear();
                    break;
                } catch (Throwable e) {
                    continue;
                }
            }
        }
        mapTmp = null;
        _listTaskState.clear();
        _listTaskState = null;

        // Runs last, after the child and all pooled resources are released.
        destroy();
    }

    /**
     * 자원 정리
     */
    protected abstract void destroy();

    /**
     * Resource 생성
     *
     &#064;param spec
     &#064;param def
     &#064;return
     */
    protected abstract Object getResourceImpl(ResourceSpec spec, Object def);

    /**
     * Cache 에서 Resource 반환
     *
     &#064;param spec
     &#064;param def
     &#064;return
     */
    protected abstract Object getCacheResourceImpl(ResourceSpec spec, Object def);

    /**
     * <pre>
     * 관리 리소스를 해제 시킨다.
     *
     &#064;param obj
     &#064;throws Throwable
     </pre>
     */
    protected abstract boolean freeResource(Object obj) throws Throwable;

    public JexTransactionState getTransactionState() {
        // LinkedList.getLast throws NoSuchElementException on an empty stack.
        return _listTaskState.getLast();
    }

    public void endLastState() {
        // Pops only when something is there, so extra calls do nothing.
        if (_listTaskState.size() > 0)
            _listTaskState.removeLast();
    }

    public void addTaskState(JexTransactionState state, String msg) {
        // Null states are ignored; createState builds the entry from the state and the message.
        if (state != null) {
            _listTaskState.add(JexTransactionState.createState(state, msg));
        }
    }

    public ResourceSpec getResourceSpec(String id) throws JexResourceNotFoundException {
        // Delegates to the global JexSystem registry, so every manager resolves an id the same
        // way.
        return JexSystem.getResourceSpec(id);
    }

    public abstract void addExtResource(Object resouce);

    public abstract void removeExtResouce(Object resouce);

    public abstract ResourceManager createNewIntance(JexTransactionType type);

}
