/*
 * Checks that, with dynamicLoad on, the per-service DEBUG rule under <dynamic> is read again after
 * the config file changes. The static block writes a config that names LOGSVC as DEBUG and points
 * JEX.config.file at it before any logger or context exists. The test logs once inside a LOGSVC
 * context, then rewrites the file to name OTHER. It then reopens contexts until isDebug turns
 * false and logs again. Only the first debug line may reach dynamic.log.
 */
package logtest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.enums.JexServiceType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.info.impl.ServiceInfo;

/**
 * &lt;logs dynamicLoad="true"&gt; : 설정 파일의 &lt;dynamic&gt; 규칙을 읽고, 파일을 바꾸면 그 규칙도 다시 읽는다.
 */
class LogDynamicLoadTest {
	static final File _CONF = new File(System.getProperty("JEX_WORK"), "dynamic/jex.xml");

	static void write(String service) throws Exception {
		// The base rule is INFO, so debug lines pass only through the dynamic service rule. The
		// pattern "%p %g%n" produces lines such as "DEBUG one" in dynamic.log next to the config.
		String strXml = "<jex><class><svc package.prefix=\"logtest\" package.suffix=\"svc\"/></class><logs dynamicLoad=\"true\"><rule><dyn level=\"INFO\" pattern=\"%p %g%n\" handler=\"f\"/></rule>"
			+ "<handlers><f class=\"jex.log.handler.file.SyncFileHandler\" filePath=\"" + _CONF.getParent() + "\" fileName=\"dynamic\"/></handlers>"
			+ "<dynamic><service><DEBUG>" + service + "</DEBUG></service></dynamic></logs></jex>";
		Files.write(_CONF.toPath(), strXml.getBytes("UTF-8"));
	}

	static {
		try {
			_CONF.getParentFile().mkdirs();
			// Removes the log from an earlier run, so the assertion sees only this run's lines.
			new File(_CONF.getParent(), "dynamic.log").delete();
			write("LOGSVC");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// JEX.config.file 은 ${JEX_HOME}/config 기준
		System.setProperty("JEX.config.file", Paths.get(System.getProperty("JEX_HOME"), "config").relativize(_CONF.toPath()) + ",jex.xml");
	}

	@Test
	void serviceRuleFollowsReload() throws Exception {
		JexLogger log = JexLogFactory.getLogger("dyn", LogDynamicLoadTest.class);
		ServiceInfo info = (ServiceInfo) JexSystem.getServiceInfo(JexServiceType.SVC, "LOGSVC");
		// Opening a context for the LOGSVC service is what makes the dynamic DEBUG rule apply.
		JexContext.getContext(info);
		log.debug("one");
		write("OTHER");
		for (int i = 0; i < 100 && log.isDebug(); i++) { // 요청(Context)마다 동적 규칙을 다시 본다
			Thread.sleep(100);
			// Polls for up to 100 × 100 ms, about 10 s, closing and reopening the context each
			// time so the new rule is picked up.
			JexContext.closeJexContext();
			JexContext.getContext(info);
		}
		log.debug("two");
		// Appending "|" gives "DEBUG one|" for the expected single line. If "two" had also been
		// written, the result would be "DEBUG one|DEBUG two|".
		assertEquals("DEBUG one|", String.join("|", Files.readAllLines(new File(_CONF.getParent(), "dynamic.log").toPath())) + "|");
	}
}
