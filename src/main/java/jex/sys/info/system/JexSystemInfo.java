/*
 * Gathers facts about the running host, operating system and JVM process, plus configured identity
 * values, into one shared instance. A static initializer tries implementation classes named by the
 * version tags in order and keeps the first that loads and instantiates. The base constructor
 * fills the fields from the local host lookup, the operating system MX bean and the runtime MX
 * bean name, then takes ids from configuration properties. Subclasses answer MAC and local IP
 * queries, and getMacAddressString turns the first into text.
 */
package jex.sys.info.system;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;

import jex.JexConst;
import jex.util.StringUtil;

abstract public class JexSystemInfo
{
	//
	// 支持的JDK版本
	//
	private static final String[]	VALUE_VERSION				= new String[] { "v19", "v18", "v17", "v16", "v15" };
	//------
	public static final String		KEY_SYS_JEX_DEBUG_MODE		= "JEX.debug";
	public static final String		KEY_SYS_JEX_ID				= "JEX.id";
	public static final String		KEY_SYS_JEX_GROUP_ID		= "JEX.group.id";
	/**
	 * 工程ID
	 */
	public static final String		KEY_SYS_PRJ_ID				= "JEX.project.id";
	public static final String		KEY_SYS_JEX_BIZ_MSG			= "JEX.biz.msg";

	private static JexSystemInfo	_localInfo					= null;

	/**
	 * Earlier tags win because the loop breaks on the first success. tt keeps only the latest
	 * failure, so when every tag fails the wrapped cause is the error from the last tag tried, and
	 * the exception escapes class initialization.
	 */
	static
	{
		Throwable tt = null;
		for ( String version : VALUE_VERSION )
		{
			try
			{
				_localInfo = (JexSystemInfo) Class.forName( "jex.sys.info.system." + version + ".JexSystemInfoImpl" )
						.newInstance();
				break;
			}
			catch ( Throwable t )
			{
				tt = t;
			}
		}
		if ( _localInfo == null )
		{
			throw new RuntimeException( tt );
		}
	}

	/**
	 * 获取当前系统信息
	 * @return
	 */
	public static JexSystemInfo getLocalJexSystemInfo()
	{
		return _localInfo;
	}

	//------------------------------------
	// JexSystemInfo定义
	//------------------------------------

	private int		_nCpuCount		= -1;

	private String	_strProcessId	= null;

	private String	_strHostName	= null;

	private String	_strOSName		= null;

	private String	_strOSVersion	= null;

	private String	_strOSArch		= null;

	private String	_strGroupId		= null;

	private String	_strId			= null;

	private String	_strProjectId	= null;

	/**
	 * Read each time an instance is built. An unset property falls back to "false", so debug mode
	 * is off by default, while the business message flag below defaults to on.
	 */
	private boolean	_bDebugMode		= StringUtil.toBoolean( JexConst.getProperty( KEY_SYS_JEX_DEBUG_MODE, "false" ) );

	private boolean	_bBizMsg		= StringUtil.toBoolean( JexConst.getProperty( KEY_SYS_JEX_BIZ_MSG, "true" ) );

	/**
	 * 构造函数
	 */
	protected JexSystemInfo()
	{
		// A failed lookup only prints a stack trace and leaves the host name null, which then
		// becomes the fallback for the id and group id below.
		try
		{
			InetAddress inet = InetAddress.getLocalHost();
			_strHostName = inet.getHostName();
		}
		catch ( Throwable e )
		{
			// 无任何影响, 打印错误
			e.printStackTrace();
		}

		try
		{
			// The getters share one try, so a failure skips the rest: if getName throws, the CPU
			// count stays at -1 and the version stays null.
			OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
			_strOSArch = bean.getArch();
			_strOSName = bean.getName();
			_nCpuCount = bean.getAvailableProcessors();
			_strOSVersion = bean.getVersion();
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}

		// The runtime name is split at the first '@'. For "4321@node1" the process id becomes
		// "4321", and "node1" is stored as the OS name only when the MX bean gave none. Without an
		// '@', the whole name is the process id.
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		String strTmp = rt.getName();
		if ( strTmp != null )
		{
			int nIndex = strTmp.indexOf( "@" );
			if ( nIndex != -1 )
			{
				if ( _strOSName == null )
				{
					_strOSName = strTmp.substring( nIndex + 1 );
				}
				_strProcessId = strTmp.substring( 0, nIndex );
			}
			else
			{
				_strProcessId = strTmp;
			}
		}

		// Configured values come first. The host name is passed as the fallback for both id and
		// group id, and an empty string for the project id.
		_strId = StringUtil.null2void( JexConst.getProperty( KEY_SYS_JEX_ID ), _strHostName );
		_strGroupId = StringUtil.null2void( JexConst.getProperty( KEY_SYS_JEX_GROUP_ID ), _strHostName );
		_strProjectId = StringUtil.null2void( JexConst.getProperty( KEY_SYS_PRJ_ID ), "" );
	}

	/**
	 * 获取当前唯一ID
	 * @return
	 */
	public String getId()
	{
		return _strId;
	}

	/**
	 * 获取当前工程ID
	 * @return
	 */
	public String getProjectId()
	{
		return _strProjectId;
	}

	/**
	 * 获取当前GroupId
	 * @return
	 */
	public String getGroupId()
	{
		return _strGroupId;
	}

	/**
	 * 获取系统运行环境
	 * @return
	 */
	public String getArch()
	{
		return _strOSArch;
	}

	/**
	 * 获取操作系统名称
	 * @return
	 */
	public String getOSName()
	{
		return _strOSName;
	}

	/**
	 * 获取系统版本
	 * @return
	 */
	public String getOSVersion()
	{
		return _strOSVersion;
	}

	/**
	 * 获取系统CPU个数
	 * @return
	 */
	public int getSystemProcessCount()
	{
		return _nCpuCount;
	}

	/**
	 * 获取当前进程ID
	 * @return
	 */
	public String getProcessId()
	{
		return _strProcessId;
	}

	/**
	 * 获取当前系统名
	 * @return
	 */
	public String getSystemName()
	{
		return _strHostName;
	}

	/**
	 * 获取指定IP的MAC地址
	 * @param ip
	 * @return
	 */
	abstract public byte[] getMacAddress( String ip );

	/**
	 * 获取所有本地IP地址
	 * @return
	 */
	abstract public String[] getLocalIP();

	/**
	 * 获取MAC地址(以"-"分割)
	 * @param ip
	 * @return
	 */
	public String getMacAddressString( String ip )
	{
		// Each byte becomes two uppercase hex digits, negative bytes included, and a dash goes
		// before every byte after the first: bytes 0x0A, 0xB1 give "0A-B1". A null array yields
		// null, and an empty one yields an empty string.
		byte[] addr = getMacAddress( ip );
		if ( addr != null )
		{
			StringBuilder sb = new StringBuilder();
			for ( byte bb : addr )
			{
				if ( sb.length() > 0 )
				{
					sb.append( "-" );
				}
				sb.append( String.format( "%02X", Byte.valueOf( bb ) ) );
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 获取是否调试模式
	 * @return
	 */
	public boolean isDebugMode()
	{
		return _bDebugMode;
	}

	/**
	 * 获取是否显示业务错误消息
	 * @return
	 */
	public boolean isViewBizErrorMsg()
	{
		return _bBizMsg;
	}
}
