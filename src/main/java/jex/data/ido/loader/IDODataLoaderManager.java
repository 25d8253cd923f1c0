package jex.data.ido.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexRuntimeException;
import jex.resource.ResourceSpec;
import jex.sys.BIZClassManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.util.StringUtil;

/**
 * DB 자원(target)별 IIDODataLoader.<br>
 * 자원 스펙 속성 dataLoader(BIZClassManager.KEY_IDO_DATA_LOADER)에 클래스가 설정된 경우에만 만들며
 * (스펙 속성으로 initiation), 없으면 null 로 BIZClassManager 의 기본 로더를 쓰게 한다.
 */
public class IDODataLoaderManager {

	private static final Map<String, IIDODataLoader> _mapLoader = new ConcurrentHashMap<String, IIDODataLoader>();

	/**
	 * @param target 자원 스펙 아이디
	 * @return 설정된 로더, 없으면 null
	 */
	public static IIDODataLoader get(String target) {
		if (StringUtil.isBlank(target) || !JexSystem.hasResourceSpec(target)) {
			return null;
		}
		IIDODataLoader loader = _mapLoader.get(target);
		if (loader == null) {
			ResourceSpec spec = JexSystem.getResourceSpec(target);
			if (!StringUtil.isBlank(spec.getAttribute(BIZClassManager.KEY_IDO_DATA_LOADER))) {
				synchronized (_mapLoader) {
					loader = _mapLoader.get(target);
					if (loader == null) {
						loader = createLoader(spec);
						_mapLoader.put(target, loader);
					}
				}
			}
		}
		return loader;
	}

	private static IIDODataLoader createLoader(ResourceSpec spec) {
		try {
			String strClass = spec.getAttribute(BIZClassManager.KEY_IDO_DATA_LOADER).trim();
			IIDODataLoader loader = (IIDODataLoader) JexSystemClassManager.getClass(strClass).newInstance();
			loader.initiation(spec.getAttribute());
			return loader;
		} catch (Exception e) {
			throw new JexRuntimeException(e);
		}
	}
}
