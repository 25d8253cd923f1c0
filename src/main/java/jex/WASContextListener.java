/*
 * Servlet-container entry point. On startup it stores the servlet context, copies the group and
 * JEX ids into JexConst, and loads the parameter file. It then applies the common properties and
 * the id-specific ones, fills in path and name defaults, checks the license, and starts
 * JexContextManager. Finally it passes the servlet context to each perform object. Container
 * shutdown is forwarded to JexContextManager.eventContextDestroyed.
 */
package jex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jex.sys.license.LincenseManager;
import jex.sys.perform.IPerform;
import jex.sys.perform.PerformManager;
import jex.util.JexProperties;
import jex.util.StringUtil;

public class WASContextListener implements ServletContextListener {
	public static final String JEX_INIT_PARAMETER = "JEX.init.parameter.file";

	/**
	 * Set by the constructor, so it holds the most recently constructed listener and is null until
	 * the container creates one.
	 */
	private static WASContextListener _instance = null;

	private ServletContext _servletContext = null;

	public static WASContextListener getInstance() {
		return _instance;
	}

	public WASContextListener() {
		_instance = this;
	}

	public void contextDestroyed(ServletContextEvent event) {
		JexContextManager.eventContextDestroyed();
	}

	public void contextInitialized(ServletContextEvent event) {
		System.out.println("JexWASContextListener contextInitialized "
				+ event + "::" + event.getServletContext());
		setServletContext(event.getServletContext());
		if (getServletContext() != null) {
			if (!StringUtil.isBlank(this.getValue("JEX.group.id"))) {
				JexConst.setProperty("JEX.group.id", this
						.getValue("JEX.group.id"));
			}
			if (getJexId() != null) {
				JexConst.setProperty("JEX.id", getJexId());
			}
			this.initContext();
		}
	}

	/**
	 * A non-blank system property wins over the servlet init parameter; without a servlet context
	 * the result is the empty string.
	 */
	protected String getValue(String key) {
		if (!StringUtil.isBlank(System.getProperty(key))) {
			return StringUtil.null2void(System.getProperty(key));
		}
		return getServletContext() != null ? StringUtil
				.null2void(getServletContext().getInitParameter(key)) : "";
	}

	protected void setServletContext(ServletContext context) {
		_servletContext = context;
	}

	public ServletContext getServletContext() {
		return _servletContext;
	}

	/**
	 * Order is the servlet init parameter, then the system property, then "jex.prop"; with neither
	 * set the result is "jex.prop".
	 */
	protected String getParameterFile() {
		String strFileName = null;
		if (getServletContext() != null) {
			strFileName = getServletContext().getInitParameter(
					JEX_INIT_PARAMETER);
		}
		if (StringUtil.isBlank(strFileName)) {
			strFileName = System.getProperty(JEX_INIT_PARAMETER,
					"jex.prop");
		}
		return strFileName;
	}

	/**
	 * A value already in JexConst takes precedence over system properties and init parameters.
	 */
	protected String getJexId() {
		String result = JexConst.getProperty("JEX.id");
		if (StringUtil.isBlank(result)) {
			result = this.getValue("JEX.id");
		}
		return result;
	}

	protected void initContext() {
		System.out.println("Context NameSpace :: " + this.getJexId()
				+ ":: Property File :: " + this.getParameterFile());
		if (!StringUtil.isBlank(this.getParameterFile())) {
			JexProperties prop = new JexProperties();
			File file = null;
			InputStream in = null;
			try {
				// Only paths starting with "/" or the platform separator are tried as plain files;
				// "jex.prop" skips straight to the resource lookup.
				if (this.getParameterFile().startsWith("/")
						|| this.getParameterFile().startsWith(File.separator)) {
					file = new File(this.getParameterFile());
				}
				if (file != null && file.exists()) {
					in = new FileInputStream(file);
					System.out.println("다음 경로에서 찾았습니다. ["
							+ file.getAbsolutePath() + "][" + in + "]");
				} else {
					try {
						in = getServletContext().getResourceAsStream(
								this.getParameterFile());
					} catch (Throwable e) {

					}
					System.out
							.println("다음 경로에서 파일을 찾습니다. [ServletContext.getResourceAsStream("
									+ this.getParameterFile() + ")]");
					if (in == null) {

						String strRealPath = getServletContext().getRealPath(
								"");
						if (strRealPath != null) {
							file = new File(getServletContext().getRealPath(""),
									"WEB-INF" + File.separator
											+ this.getParameterFile());
							System.out.println("다음 경로에서 파일을 찾습니다. ["
									+ file.getAbsolutePath() + "]");
							if (file.exists()) {
								in = new FileInputStream(file);
							} else {
								System.out.println("설정 파일을 찾을수 없습니다. ["
										+ this.getParameterFile() + "]");
							}
						} else {
							System.out.println("servletContext.getRealPath() == null");
						}
					} else {
						System.out
								.println("다음 경로에서 찾았습니다. [servletContext.getResourceAsStream("
										+ this.getParameterFile() + ")[" + in
										+ "]");
					}
				}
				if (in != null) {
					prop.load(in);
					System.out.println("설정내용 :: " + prop);

					System.out.println("공통 옵션 설정을 합니다.");
					// Common entries go first and the id's namespace second, so an id-specific
					// value overwrites a shared key of the same name.
					setProperty(prop, null);
					if (!StringUtil.isBlank(this.getJexId())) {
						System.out.println("개별 옵션 설정을 설정합니다. .["
								+ this.getJexId() + "]");
						setProperty(prop, this.getJexId());
					}
				}
			} catch (Throwable t) {
				// Load failures are only printed; path defaults, the license check and startup
				// still run.
				t.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			System.out.println("JexPropertie Null");
		}
		// JEX 경로 설정
		if (getServletContext() != null) {
			// Jex context 홈 디렉토리
			if (JexConst.getProperty("JEX_CONTEXT_HOME") == null
					|| "".equals(JexConst.getProperty(
							"JEX_CONTEXT_HOME").trim())) {
				// Set only when JEX_CONTEXT_HOME is unset or blank, so a value from the property
				// file or earlier setup is kept.
				String strContextPath = getServletContext().getRealPath("");
				if (strContextPath != null) {
					JexConst.setProperty("JEX_CONTEXT_HOME",
							strContextPath.trim());
				}
			}
			// Jex 홈 디렉토리
			if (JexConst.getProperty("JEX_HOME") == null
					|| "".equals(JexConst.getProperty("JEX_HOME").trim())) {
				// Defaults to <context home>/APP-INF/jex when APP-INF is a directory, otherwise
				// <context home>/WEB-INF/jex; if the context home is null, File resolves the child
				// against the working directory.
				File file = new File(JexConst.getProperty(
						"JEX_CONTEXT_HOME"), "APP-INF");
				if (file.isDirectory() && file.exists()) {
					// APP-INF 하위 처리
					file = new File(file, "jex");
				} else {
					file = new File(JexConst.getProperty(
							"JEX_CONTEXT_HOME"), "WEB-INF"
							+ File.separator + "jex");
				}
				JexConst.setProperty("JEX_HOME", file.getAbsolutePath());
			}
		} else {
			System.out.println("ServletContext Null");
		}
		// The agent id and context name fall back to the JEX id only when each is still blank.
		if (!StringUtil.isBlank(this.getJexId())) {
			if (StringUtil.isBlank(JexConst.getProperty("jex.agent.id"))) {
				JexConst.setProperty("jex.agent.id", this.getJexId());
			}
			if (StringUtil.isBlank(JexConst
					.getProperty("JEX_CONTEXT_NAME"))) {
				JexConst
						.setProperty("JEX_CONTEXT_NAME", this.getJexId());
			}
		}
		System.out.println("JEX_HOME :: "
				+ JexConst.getProperty("JEX_HOME"));
		System.out.println("JEX_CONTEXT_NAME :: "
				+ JexConst.getProperty("JEX_CONTEXT_NAME"));
		LincenseManager.getInstance().checkLicense();
		// Runs after every JexConst property above is set, so listeners see the final values.
		JexContextManager.eventContextInitialized();

		initPerfrom();
	}

	/**
	 * Each perform exposing a public setServletContext(ServletContext) receives the context; a
	 * missing method is ignored, and other errors are printed before the loop continues.
	 */
	protected void initPerfrom() {
		Set<String> keys = PerformManager.getInstance().keys();
		if (keys != null) {
			Iterator<String> ite = keys.iterator();
			String strId = null;
			IPerform perfrom = null;
			Method method = null;
			while (ite.hasNext()) {
				strId = ite.next();
				perfrom = PerformManager.getPerform(strId);
				try {
					method = perfrom.getClass().getMethod("setServletContext",
							ServletContext.class);
					if (method != null) {
						method.invoke(perfrom, this.getServletContext());
					}
				} catch (NoSuchMethodException e) {
					// Ignore
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null namespace selects the common entries; null keys and null values are skipped, and each
	 * remaining pair is written to JexConst and logged.
	 */
	protected void setProperty(JexProperties prop, String nameSpace) {
		Iterator<String> ite = prop.getItemKey(nameSpace);
		if (ite != null) {
			String strKey = null;
			String strValue = null;
			while (ite.hasNext()) {
				strKey = ite.next();
				if (strKey == null) {
					continue;
				}
				strValue = prop.getProperty(nameSpace, strKey, null);
				if (strValue == null) {
					continue;
				}
				JexConst.setProperty(strKey, strValue);
				System.out.println("JEX_CONTEXT_MODE:"
						+ JexConst.isContextMode() + ":JexSystem.setProperty(\""
						+ strKey + "\", \"" + strValue + "\");");
			}
		}
	}
}
