/*
 * Holds the settings of one socket resource: framing by a length prefix or fixed length,
 * continuation checks, logging flags, timeout, charset, and pluggable crypto and polling. The
 * static parserConfig methods cache one instance per ResourceSpec or id in a shared pool, so
 * repeated lookups share settings. The constructor keeps the raw map and hands the instance to
 * JexSocketConfigParser.parseConfig, which can write the package-private fields directly. The
 * transaction id helpers delegate to the field manager, and the length helpers turn a body length
 * into a formatted prefix and read such a prefix back from a stream.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.ResourceSpec;
import jex.util.StreamUtil;
import jex.util.StringUtil;

public class JexSocketConfig
{
	protected static JexLogger LOG = JexLogFactory.getLogger(JexSocketConfig.class);
	/**
	 * Shared by all threads and keyed either by ResourceSpec or by id string; ConcurrentHashMap
	 * does not accept null keys.
	 */
	private static Map<Object, JexSocketConfig> _pool = new ConcurrentHashMap<Object, JexSocketConfig>();


	/**
	 * Cached per spec, so the spec's map is parsed only the first time a spec is seen and later
	 * changes to it are not picked up.
	 */
	public static JexSocketConfig parserConfig(ResourceSpec spec)
	{
		JexSocketConfig result = _pool.get(spec);
		if (result == null)
		{
			result = new JexSocketConfig(spec);
			_pool.put(spec, result);
		}
		return result;
	}

	/**
	 * A null id cannot be a pool key, so it always gets a fresh, uncached instance.
	 */
	public static JexSocketConfig parserConfig(String id, Map<?, ?> config)
	{
		JexSocketConfig result = null;
		if (id != null)
		{
			result = _pool.get(id);
			if (result == null)
			{
				result = new JexSocketConfig(id, config);
				if (id != null)
				{
					_pool.put(id, result);
				}
			}
		}
		else
		{
			result = new JexSocketConfig(id, config);
		}
		return result;
	}



	protected static Map<Object, JexSocketConfig> getPool()
	{
		return _pool;
	}


	public Object getAttribute(Object key)
	{
		return getConfig().get(key);
	}

	public Map<?, ?> getConfig()
	{
		return _config;
	}

	public String getId()
	{
		return _strId;
	}


	public String getCharset()
	{
		return _strCharset;
	}


	public JexSocketConfigFieldManager getFieldManager()
	{
		return _fieldManager;
	}

	public String getParserClass()
	{
		return _strParser;
	}

	public int getSkipBytes()
	{
		return _nSkipBytes;
	}

	public boolean isKeepAlive()
	{
		return _bKeepAlive;
	}

	public boolean isHexaDump()
	{
		return _bHexaDump;
	}

	public boolean isDataLog()
	{
		return _bDataLog;
	}

	public boolean isContSocket()
	{
		return _bContSocket;
	}

	public boolean isLengthPlus()
	{
		return _bLengthPlus;
	}

	public int getLengthPosition()
	{
		return _nLengthPosition;
	}

	public int getLengthMaskSize()
	{
		return _nLengthMaskSize;
	}


	public int getLengthSendCount()
	{
		return _nLengthSendCount;
	}


	public int getLengthReceiveCount()
	{
		return _nLengthReceiveCount;
	}


	public String getLengthMask()
	{
		return _strLengthMask;
	}

	public int getTimeout()
	{
		return _nTimeout;
	}

	public int getContinueCheckStart()
	{
		return _nContinueCheckStart;
	}

	public int getCutOffSet()
	{
		return _nCutOffSet;
	}

	public String getContinueCheckValue()
	{
		return _strContinueCheckValue;
	}

	public boolean getContinueCheckEnd()
	{
		return _bContinueCheckEnd;
	}

	public String getTRXId(byte[] buff)
	{
		return getFieldManager().getTRXId(buff);
	}


	/**
	 * A non-blank configured charset selects the charset overload; otherwise the field manager's
	 * single-argument form is used.
	 */
	public String toTRXId(byte[] buff)
	{
		if (!StringUtil.isBlank(getCharset()))
		{
			return getFieldManager().toTRXId(buff, getCharset());
		}
		else
		{
			return getFieldManager().toTRXId(buff);
		}
	}

	public String toTRXUUId(byte[] buff)
	{
		return getFieldManager().toTRXUUId(buff);
	}


	public String getTRXId(byte[] buff, String charset)
	{
		return getFieldManager().getTRXId(buff, charset);
	}


	public String toTRXId(byte[] buff, String charset)
	{
		return getFieldManager().toTRXId(buff, charset);
	}


	public String toTRXUUId(byte[] buff, String charset)
	{
		return getFieldManager().toTRXUUId(buff, charset);
	}


	public byte[] getTRXUUId(byte[] buff) throws IOException
	{
		return getFieldManager().getTRXUUId(buff);
	}


	/**
	 * Returns null when no length mask is configured; otherwise it requires _format to be set and
	 * formats the length from getTransactionLength, so a 4 digit format and a length of 104 give
	 * the bytes of "0104".
	 */
	public byte[] getLengthFormat(byte[] buff)
	{
		if (getLengthMaskSize() > 0)
		{
			int nLength = getTransactionLength(buff);
			if (LOG.isInfo())
			{
				LOG.info("ContentLength :: " + nLength);
			}
			return _format.format(nLength).getBytes();
		}
		return null;
	}


	/**
	 * With lengthPlus the prefix counts itself: mask size 4 and a 100 byte body give 104,
	 * otherwise 100; a mask size of zero or less gives -1 to mean no length prefix.
	 */
	public int getTransactionLength(byte[] buff)
	{
		if (getLengthMaskSize() > 0)
		{
			return ((isLengthPlus()) ? getLengthMaskSize() + buff.length : buff.length);
		}
		else
		{
			return -1;
		}
	}


	/**
	 * Reads exactly mask size bytes as the prefix and reverses getTransactionLength, so "0104"
	 * with lengthPlus and mask size 4 gives a body length of 100; -1 again means no prefix, and
	 * nothing is read from the stream.
	 */
	public int getTransactionLength(InputStream input) throws IOException
	{
		if (getLengthMaskSize() < 1)
		{
			return -1;
		}
		else
		{
			byte[] buffLength = StreamUtil.loadStream(input, getLengthMaskSize());
			// Decoded with the platform default charset, not _strCharset.
			String strLength = new String(buffLength);
			return isLengthPlus() ? StringUtil.toInt(strLength) - getLengthMaskSize()
					: StringUtil.toInt(strLength);
		}
	}


	public DecimalFormat getLengthFormat()
	{
		return _format;
	}

	public JexSocketConfigFieldManager getConfigFiledManager()
	{
		return _fieldManager;
	}

	public IJexSocketCrypto getJexSocketCrypt()
	{
		return _crypto;
	}

	public IJexSocketPolling getJexSocketPolling()
	{
		return _polling;
	}


	public boolean isFixLength()
	{
		return _bFixLength;
	}

	public int getFixLength()
	{
		return _nFixLength;
	}


	/**
	 * Package-private so JexSocketConfigParser can set them; values not set there keep these
	 * defaults, with -1 meaning the position or check is not used.
	 */
	int _nContinueCheckStart = -1;
	String _strContinueCheckValue = null;
	boolean _bContinueCheckEnd = true;
	int _nCutOffSet = -1;
	boolean _bContSocket = false;
	boolean _bHexaDump = true;
	boolean _bDataLog = false;
	int _nTimeout = 0;
	int _nLengthPosition = -1;
	int _nLengthSendCount = 0;
	int _nLengthReceiveCount = 0;
	int _nSkipBytes = -1;
	JexSocketConfigFieldManager _fieldManager = null;
	DecimalFormat _format = null;
	String _strParser = null;
	boolean _bKeepAlive = false;

	/**
	 * The map this config was parsed from, kept for getAttribute lookups of keys without a
	 * dedicated field.
	 */
	Map<?, ?> _config = null;

	// socket info config.
	String _strId;
	String _strCharset = null;
	String _strLengthMask;
	int _nLengthMaskSize;
	boolean _bLengthPlus;
	IJexSocketCrypto _crypto = null;
	IJexSocketPolling _polling = null;
	boolean _bFixLength = false;
	int _nFixLength = 0;


	protected JexSocketConfig(ResourceSpec spec)
	{
		this(spec.getResourceId(), spec.getAttribute());
	}

	protected JexSocketConfig(String id, Map<?, ?> config)
	{
		_strId = id;
		_config = config;
		// Runs after _strId and _config are set, so the parser can read both from this instance.
		JexSocketConfigParser.parseConfig(this, config);
	}


	/**
	 * Multi-line dump for logs; it requires a field manager, since it reads the manager's class
	 * and fields without a null check.
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(
				"============================== JexSocket Config ==============================\n");
		result.append("\t ").append(super.toString()).append("\n");
		result.append(
				"==============================================================================\n");
		result.append("\t Id                   | ").append(_strId).append("\n");
		result.append("\t charSet              | ").append(_strCharset).append("\n");
		result.append("\t Length Mask          | ").append(_strLengthMask).append("\n");
		result.append("\t DataLog              | ").append(_bDataLog).append("\n");
		result.append("\t HaxaLog              | ").append(_bHexaDump).append("\n");
		result.append("\t Keep-alive           | ").append(_bKeepAlive).append("\n");
		result.append("\t Length Plus          | ").append(_bLengthPlus).append("\n");
		result.append("\t Fix Length           | ").append(_bFixLength).append("\n");
		result.append("\t Fix Length Size      | ").append(_nFixLength).append("\n");
		result.append("\t Continue check start | ").append(_nContinueCheckStart).append("\n");
		result.append("\t Continue check value | ").append(_strContinueCheckValue).append("\n");
		result.append("\t Continue check end   | ").append(_bContinueCheckEnd).append("\n");
		result.append("\t Continue cut off set | ").append(_nCutOffSet).append("\n");
		result.append("\t Socket timeout       | ").append(_nTimeout).append("\n");
		result.append("\t SocketCrypto         | ").append(_crypto).append("\n");
		result.append("\t SocketPolling        | ").append(_polling).append("\n");
		result.append("\t Length position      | ").append(_nLengthPosition).append("\n");
		result.append("\t Field Manager        | ").append(getFieldManager().getClass())
				.append("\n");
		result.append("\t Id delimt            | ").append(getFieldManager()._strUUIdDelimit)
				.append("\n");
		result.append("\t Uuid delimt          | ").append(getFieldManager()._strUUIdDelimit)
				.append("\n");
		result.append("\t Id prefix            | ").append(getFieldManager()._strIdPrefix)
				.append("\n");
		result.append("\t Id suffix            | ").append(getFieldManager()._strIdSuffix)
				.append("\n");
		result.append("\t Id suffix            | ").append(getFieldManager()._strIdSuffix)
				.append("\n");
		// The id and UUID field tables are listed only when the manager has them, each entry as
		// its index, position and length.
		if (getFieldManager().getTxIdInfos() != null)
		{
			result.append(
					"==============================================================================\n");
			result.append("\t Id Field Info").append(getFieldManager().toString()).append("\n");
			result.append(
					"==============================================================================\n");
			for (int i = 0; i < getFieldManager().getTxIdInfos().length; i++)
			{
				JexSocketConfigFieldInfo info = getFieldManager().getTxIdInfos()[i];
				result.append("\t Id[").append(i).append("][").append(info.getPosition())
						.append(",").append(info.getLength()).append("]").append("\n");
			}
		}
		if (getFieldManager().getTxUUIdInfos() != null)
		{
			result.append(
					"==============================================================================\n");
			result.append("\t Uuid Field Info").append(getFieldManager().toString()).append("\n");
			result.append(
					"==============================================================================\n");
			for (int i = 0; i < getFieldManager().getTxUUIdInfos().length; i++)
			{
				JexSocketConfigFieldInfo info = getFieldManager().getTxUUIdInfos()[i];
				result.append("\t, uuid[").append(i).append("][").append(info.getPosition())
						.append(",").append(info.getLength()).append("]").append("\n");
			}
		}
		result.append(
				"==============================================================================\n");
		result.append("\t Config =").append(getConfig()).append("\n");
		result.append(
				"==============================================================================\n");
		return result.toString();
	}

}
