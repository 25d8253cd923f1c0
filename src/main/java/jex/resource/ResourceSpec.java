/*
 * Holds the settings of one managed resource: an id, a single-instance flag, a resource type, a
 * manager type, a vendor, attributes and an optional data checker. The constructors chain to the
 * full one, which copies the attributes and splits the resource string into a target and an id.
 * When the target is "user", it also loads the named class.
 */
package jex.resource;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import jex.data.IDataChecker;
import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.exception.JexRuntimeException;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.util.CamelCaseMap;

/**
 * <pre>
 * 관리되는 자원의 정보를 가지고 있다.
 *
</pre>
 */
public class ResourceSpec {
    public static final String KEY_DEFAULT_TYPE = "default";

    private JexResourceManagerType _type = JexResourceManagerType.ROOT;

    private String _strId = "";

    private boolean _bSingleInstance = false;

    private JexResourceType _specType = null;

    private String _strResource = null;

    private String _strResourceTarget = null;
    private String _strResourceId = null;

    private Map<String, String> _mapAttribute = null;

    private String _strVander = null;

    private Class<?> _userClass = null;

    private IDataChecker _dataChecker = null;

    public ResourceSpec() {
        // Without an explicit id, a random long from SecureRandom becomes the id, so unnamed specs
        // are unlikely to share a key.
        this(String.valueOf(new SecureRandom().nextLong()));
    }

    public ResourceSpec(String id) {
        // Defaults: single-instance, empty resource and vendor, type ETC, manager ROOT, no
        // attributes.
        this(id, true, "", "", JexResourceType.ETC, JexResourceManagerType.ROOT, null);
    }

    public ResourceSpec(String id, boolean single, String resource, String vander, JexResourceType specType, JexResourceManagerType mtype, Map<String, String> att) {
        this(id, single, resource, vander, specType, mtype, att, null);
    }

    public ResourceSpec(String id, boolean single, String resource, String vander, JexResourceType specType, JexResourceManagerType mtype, Map<String, String> att, IDataChecker dataChecker) {
        _strId = id;
        _bSingleInstance = single;
        _strResource = resource;
        _specType = specType;
        if (att != null) {
            // Attributes are copied into a new map, so later changes to att do not reach this
            // spec; a null att leaves _mapAttribute null.
            _mapAttribute = new CamelCaseMap<>();
            _mapAttribute.putAll(att);
        }
        _type = mtype;
        _strVander = vander;
        _dataChecker = dataChecker;

        // The resource must not be null. It is split at the first slash, so "user/a.B" gives
        // target "user" and id "a.B"; without a slash both stay null.
        int nIndex = _strResource.indexOf("/");
        if (nIndex != -1) {
            _strResourceTarget = _strResource.substring(0, nIndex);
            _strResourceId = _strResource.substring(nIndex + 1);

            if ("user".equalsIgnoreCase(_strResourceTarget)) {
                // A class-lookup failure is rethrown as JexRuntimeException, so construction
                // fails.
                try {
                    _userClass = JexSystemClassManager.getClass(_strResourceId);
                } catch (Exception e) {
                    throw new JexRuntimeException(e);
                }
            }
        }
    }

    /**
     * @deprecated use {@link #getVendor()}
     */
    @Deprecated
    public String getVander() {
        return getVendor();
    }

    public String getVendor() {
        return _strVander;
    }

    public String getResourceTarget() {
        return _strResourceTarget;
    }

    public String getResourceId() {
        return _strResourceId;
    }

    public JexResourceManagerType getManagerType() {
        return _type;
    }

    public String getId() {
        return _strId;
    }

    public boolean isSingleInstance() {
        return _bSingleInstance;
    }

    public JexResourceType getResourceType() {
        return _specType;
    }

    public String getResource() {
        return _strResource;
    }

    public Class<?> getUserClass() {
        return _userClass;
    }

    public IDataChecker getDataChecker() {

        if (_dataChecker != null)
            return _dataChecker;

        // Falls back to the system class manager's checker, and returns null when neither exists.
        return JexSystem.getClassManager() != null && JexSystem.getClassManager().getDataChecker() != null ? JexSystem.getClassManager().getDataChecker() : null;
    }

    public Map<String, String> getAttribute() {
        // Returns a fresh copy, or an empty map when there are no attributes, so callers cannot
        // change the spec through it.
        Map<String, String> result = new CamelCaseMap<>();
        if (_mapAttribute != null) {
            result.putAll(_mapAttribute);
        }
        return result;
    }

    public String getAttribute(String key) {
        return _mapAttribute != null ? _mapAttribute.get(key) : null;
    }

    public Set<String> getAttributeKeys() {
        // Hands out the stored map's key set itself rather than a copy, and null when no
        // attributes were given.
        return _mapAttribute != null ? _mapAttribute.keySet() : null;
    }

    public String toString() {
        // A spec with id "EXT", type ETC and no slash or attributes prints as
        // "EXT::ETC::null::null".
        return getId() + "::" + getResourceType() + "::" + getResourceTarget() + "::" + _mapAttribute;
    }
}
