// EJB 컨테이너의 JNDI InitialContextFactory 대체 stub : EJB 컨테이너는 여기서 구할 수 없으므로,
// 이 factory 의 Context 는 JVM 안의 이름표(bind/rebind 한 객체)만 lookup 으로 돌려준다.
// jex.xml 의 resource/net/ejb/<id>/java.naming.factory.initial 로 지정한다.
package jndi.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class StubInitialContextFactory implements InitialContextFactory {

	/** JVM 안의 이름표 */
	private static final Map<String, Object> _BINDINGS = new ConcurrentHashMap<String, Object>();

	public Context getInitialContext(final Hashtable<?, ?> environment) {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String strName = method.getName();
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				} else if ("lookup".equals(strName)) {
					Object obj = _BINDINGS.get(String.valueOf(args[0]));
					if (obj == null) {
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					return obj;
				} else if ("bind".equals(strName) || "rebind".equals(strName)) {
					// Here bind overwrites an existing name just as rebind does, whereas
					// javax.naming.Context.bind throws NameAlreadyBoundException. Names are also
					// kept as flat strings with no subcontexts.
					_BINDINGS.put(String.valueOf(args[0]), args[1]);
					return null;
				} else if ("unbind".equals(strName)) {
					_BINDINGS.remove(String.valueOf(args[0]));
					return null;
				} else if ("getEnvironment".equals(strName)) {
					return environment;
				} else if ("close".equals(strName)) {
					return null;
				}
				throw new OperationNotSupportedException(strName);
			}
		};
		return (Context) Proxy.newProxyInstance(StubInitialContextFactory.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}
}
