/*
 * Reads resource definitions from the "resource/spec" config section and indexes them by id. Each
 * entry must have non-blank "single" and "type" attributes. Its type is mapped to a
 * JexResourceType, an optional dataChecker class is instantiated, and its parameters are merged
 * over its attributes. A database entry also yields three derived specs with the suffixes _BCS,
 * _CCS and _SYSTEM. Bad entries are logged and skipped; lookups then go through hasResourceSpec,
 * getResourceSpec and getResourceSpecKeys.
 */
package jex.sys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.data.IDataChecker;
import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.util.StringUtil;
import jex.util.message.JexMessage;

public class DefaultResourceLoader implements IResourceLoader {
	/**
	 * Derived ids share this map, so a database key "main" yields "main", "main_BCS", "main_CCS"
	 * and "main_SYSTEM". A later put with an existing id replaces the earlier spec.
	 */
	private Map<String, ResourceSpec> _poolSpec = new HashMap<String, ResourceSpec>();

	/**
	 * 초기화 작업
	 */
	public void initiation() {

		List<String> list = JexSystemConfig.keys("resource/spec");

		// With no keys configured the map stays empty, and every getResourceSpec call will throw.
		if (list == null)
			return;
		Iterator<String> ite = list.iterator();

		String strKey = null;
		String strSingle = null;
		String strType = null;
		String strVendor = null;
		String strResource = null;
		String strDataChecker = null;
		// One-based position of the entry, passed to each warning so the offending entry can be
		// located.
		int nCount = 0;
		ResourceSpec spec = null;
		ResourceSpec subspec = null;
		JexResourceType rtype = null;
		IDataChecker dataChecker = null;
		final JexLogger LOG = JexSystem.getInstance().LOG;
		while (ite.hasNext()) {
			// Each entry has its own try, so one failure, such as an unknown dataChecker class, is
			// logged as C005 and the loop moves on.
			try {
				strKey = ite.next();
				nCount++;
				if (StringUtil.isBlank(strKey)) {
					LOG.warn(nCount, JexMessage.getMessage(this.getClass(), "C001"));
					continue;
				}

				Map<String, String> attribute = JexSystemConfig.getAttributes("resource/spec/" + strKey);

				strSingle = attribute.get("single");
				if (StringUtil.isBlank(strSingle)) {
					LOG.warn(nCount, JexMessage.getMessage(this.getClass(), "C002"));
					continue;
				}

				strType = attribute.get("type");
				if (StringUtil.isBlank(strType)) {
					LOG.warn(nCount, JexMessage.getMessage(this.getClass(), "C003"));
					continue;
				}

				strResource = attribute.get("resource");

				// The type is matched ignoring case, "biz" and "jex" both map to BIZ, and any
				// other value is skipped with warning C004 carrying the value.
				if ("database".equalsIgnoreCase(strType)) {
					rtype = JexResourceType.DATABASE;
				} else if ("net".equalsIgnoreCase(strType)) {
					rtype = JexResourceType.NET;
				} else if ("file".equalsIgnoreCase(strType)) {
					rtype = JexResourceType.FILE;
				} else if ("stream".equalsIgnoreCase(strType)) {
					rtype = JexResourceType.STREAM;
				} else if ("biz".equalsIgnoreCase(strType) || "jex".equalsIgnoreCase(strType)) {
					rtype = JexResourceType.BIZ;
				} else {
					LOG.warn(nCount, JexMessage.getMessage(this.getClass(), "C004", strType));
					continue;
				}

				// The vendor is read from the "vander" attribute and may be null.
				strVendor = attribute.get("vander");

				strDataChecker = attribute.get("dataChecker");
				// Reset for each entry so a checker from the previous entry is not carried over.
				dataChecker = null;
				if (!StringUtil.isBlank(strDataChecker)) {
					Class<IDataChecker> clazzDataChecker = (Class<IDataChecker>) JexSystemClassManager.getClass(strDataChecker.trim());
					dataChecker = clazzDataChecker.newInstance();
				}
				Map<String, String> attribute2 = JexSystemConfig.getParameters("resource/spec/" + strKey);

				// putAll runs after the attributes were read, so a parameter with the same name
				// overrides the attribute in the stored map.
				attribute.putAll(attribute2);

				// "single" is true only for "true" in any case, so a value such as "yes" gives
				// false.
				spec = new ResourceSpec(strKey, "true".equalsIgnoreCase(strSingle), strResource, strVendor, rtype, JexResourceManagerType.ROOT, attribute, dataChecker);

				_poolSpec.put(strKey, spec);
				// database는 사용자 transaction, trusted connection, system
				// 관리를
				// 위해 sub pool을 추가 생성한다.
				if (spec.getResourceType() == JexResourceType.DATABASE) {
					subspec = new ResourceSpec(new StringBuilder(strKey).append("_BCS").toString(), false, strResource, strVendor,
							JexResourceType.DATABASE, JexResourceManagerType.SUB, attribute, dataChecker);
					_poolSpec.put(subspec.getId(), subspec);

					subspec = new ResourceSpec(new StringBuilder(strKey).append("_CCS").toString(), false, strResource, strVendor,
							JexResourceType.DATABASE, JexResourceManagerType.SUB, attribute, dataChecker);
					_poolSpec.put(subspec.getId(), subspec);

					subspec = new ResourceSpec(new StringBuilder(strKey).append("_SYSTEM").toString(), false, strResource, strVendor,
							JexResourceType.DATABASE, JexResourceManagerType.ROOT, attribute, dataChecker);
					_poolSpec.put(subspec.getId(), subspec);

				}

				if (LOG.isInfo()) {
					LOG.info(new StringBuilder("create resouce :").append(spec).toString());
				}
			} catch (Throwable t) {
				if (LOG.isError()) {
					LOG.error(JexMessage.getMessage(this.getClass(), "C005"), t);
				}
			}
		}

		if (LOG.isInfo()) {
			LOG.info(new StringBuilder("System Resouce :").append(_poolSpec).toString());
		}

	}

	public boolean hasResourceSpec(String id) {
		// Unknown ids give false rather than an exception.
		if (_poolSpec.get(id) != null)
			return true;
		return false;
	}

	public ResourceSpec getResourceSpec(String id) throws JexResourceNotFoundException {
		ResourceSpec resource = _poolSpec.get(id);
		// Throws JEXR0000002 with the id instead of returning null.
		if (resource == null)
			throw new JexResourceNotFoundException("JEXR0000002", id);
		return resource;
	}

	public Set<String> getResourceSpecKeys() {
		// Returns the map's own key-set view, not a copy.
		return _poolSpec.keySet();
	}

}
