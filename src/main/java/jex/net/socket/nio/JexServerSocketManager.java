/*
 * Reads server socket definitions from configuration under KEY_CONFIG_ROOT when the class loads,
 * and pools them keyed by each child entry name. The static factory methods go through the eager
 * singleton to createJexServerSocketImpl, which either looks up a definition by id or takes one
 * directly. Each definition's attributes decide between a plain and an SSL socket and supply the
 * certificate settings, and they are also handed to the created socket. When no reader is passed
 * in, all sockets share one lazily created NIOReader.
 */
package jex.net.socket.nio;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.net.socket.JexHostInfo;
import jex.net.socket.nio.ext.NIOReader;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexServerSocketManager {
	private static JexLogger LOG = JexLogFactory.getLogger(JexServerSocketManager.class);
	private static final String KEY_CONFIG_ROOT = "/resource/net/serversocket";
	public static final String KEY_CONFIG_MAX_THREAD = "max";
	private static JexServerSocketManager _instance = new JexServerSocketManager();
	/**
	 * Maps each configuration child name to its definition. Only initiation fills it, so an id
	 * that was not configured at startup is rejected later.
	 */
	private Map<String, JexServerSocketInfo> _pool = new ConcurrentHashMap<String, JexServerSocketInfo>();
	private NIOReader _reader = null;

	private JexServerSocketManager() {
		initiation();
	}
	
	private void initiation(){
		// With no server socket section configured, this returns early and the pool stays empty.
		List<String> list= JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if(list == null)
			return;
		
		String strKey = null, strHost = null;
		Map<String, String> att = null;
		JexHostInfo hostInfo = null;
		JexServerSocketInfo socketInfo = null;
		
		List<String> list2 = null;
		Iterator<String> ite2 = null;
		
		Iterator<String> ite = list.iterator();
		while(ite.hasNext()){
			try {
				strKey = ite.next();
				// The entry's own attributes start the map. Parameter values below are merged into
				// the same map and overwrite any attribute of the same name.
				att = JexSystemConfig.getAttributes(KEY_CONFIG_ROOT+"/"+strKey);
				
				strHost = JexSystemConfig.get(KEY_CONFIG_ROOT+"/"+strKey, "host");
				
				// Only the first host parsed from the host string is used.
				hostInfo = JexHostInfo.toJexHostInfo(strHost)[0];
				
				list2 = JexSystemConfig.keys(KEY_CONFIG_ROOT + "/" + strKey + "/parameters");
				
				if(list2 != null){
					ite2 = list2.iterator();
					String strValue = null;
					while(ite2.hasNext()){
						String strTmp = ite2.next();
						strValue = JexSystemConfig.get(KEY_CONFIG_ROOT + "/" + strKey + "/parameters", strTmp);
						// Blank parameter values are skipped so they cannot overwrite an attribute
						// with an empty value.
						if(StringUtil.isBlank(strValue)) continue;
						
						att.put(strTmp, strValue);
					}
				}
				socketInfo = new JexServerSocketInfo(hostInfo, att);
				_pool.put(strKey, socketInfo);
			} catch (Exception e) {
				// A failure on any one entry stops the whole scan, so constructing the singleton
				// fails instead of leaving a partial pool.
				throw ExceptionManager.toJexRuntimeException("JEXR0000001", e);
			}
		}
		if(LOG.isInfo())
			LOG.info("ServerSocket Pool:: "+_pool);
	}
	
	@Deprecated
	protected NIOReader getJexNIOReader2(){
		return getNIOReader();
	}
	
	protected NIOReader getNIOReader(){
		// The reader is created on first need. If construction throws IOException it is only
		// logged, _reader stays null and the next call tries again.
		if(_reader == null){
			try {
				// The thread count comes from the max value of the root entry, with 60 passed to
				// JexUtil.toInt as the fallback.
				_reader = new NIOReader(JexUtil.toInt(JexSystemConfig.get(KEY_CONFIG_ROOT, KEY_CONFIG_MAX_THREAD), 60));
			} catch (IOException e) {
				if(LOG.isError())
					LOG.error(e);
			}
		}
		return _reader;
	}
	
	private JexServerSocket createJexServerSocketImpl(String id, NIOReader reader){
		JexSystem.getInstance();		//make sure the system singleton is initialized
		
		JexServerSocketInfo socketInfo = null;
		
		socketInfo = _pool.get(id);
		
		// An id with no pooled definition raises a runtime exception rather than returning null.
		if(socketInfo == null){
			throw ExceptionManager.toJexRuntimeException("JEXR0000001", id);
		}
		
		return createJexServerSocketImpl(socketInfo, reader);
	}
	
	private JexServerSocket createJexServerSocketImpl(JexServerSocketInfo socketInfo, NIOReader reader){
		Map attr = socketInfo.getAttribute();
		JexServerSocket result = null;
		// A reader supplied by the caller takes precedence; otherwise the shared reader is used.
		NIOReader nioReader = reader==null?getNIOReader():reader;
		// SSL is on only when the ssl attribute equals true in any letter case, so a missing
		// attribute means a plain socket.
		boolean bSSL = "true".equalsIgnoreCase((String)attr.get("ssl"));
		
		String strCertFile = (String)attr.get("certFile");
		String strCertPassword = (String)attr.get("certPassword");
		
		try {
			if(bSSL){
				if(LOG.isInfo())
					LOG.info("SSLServerSocket Create :::"+socketInfo.getJexHostInfo().getHostIP()+":"+socketInfo.getJexHostInfo().getHostPort());
				
				result = JexServerSocket.createSSLServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), 
						strCertFile, strCertPassword, nioReader, attr);

			}else{
				if(LOG.isInfo())
					LOG.info("PlainServerSocket Create ::"+socketInfo.getJexHostInfo().getHostIP()+":"+socketInfo.getJexHostInfo().getHostPort());

				result = JexServerSocket.createServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), nioReader, attr);
				
			}
			// The attribute map used to create the socket is attached to it afterwards.
			result.setAttribute(attr);
		}catch(Throwable th){
			if(LOG.isError()) LOG.error(th);
			// Any throwable, errors included, is logged and rethrown as a runtime exception that
			// carries the host and port.
			throw ExceptionManager.toJexRuntimeException("JEXR0000001", th, socketInfo.getJexHostInfo().getHostIP()+":"+socketInfo.getJexHostInfo().getHostPort());
		}
		return result;
	}
	
	/****************************** static method *************************************************/
	public static JexServerSocket createJexServerSocket(String id){
		return createJexServerSocket(id, null);
	}
	
	public static JexServerSocket createJexServerSocket(String id, NIOReader reader){
		return _instance.createJexServerSocketImpl(id, reader);
	}
	
	public static JexServerSocket createJexServerSocket(JexServerSocketInfo socketInfo){
		return createJexServerSocket(socketInfo, null);
	}
	
	public static JexServerSocket createJexServerSocket(JexServerSocketInfo socketInfo, NIOReader reader){
		return _instance.createJexServerSocketImpl(socketInfo, reader);
	}
	
	public static JexServerSocketManager getInstance(){
		return _instance;
	}
}
