/*
 * Server socket variant that builds an SSLContext from a key store file during construction and
 * hands it to an NIOSSLSocketAccepter, which is created on the first getSocketAccepter call. The
 * key store type, key algorithm, trust algorithm and SSL protocol are read from the attribute map,
 * with defaults of JKS, the platform key manager default and TLS. The same key store supplies both
 * the key managers and the trust managers.
 */
package jex.net.socket.nio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jex.net.socket.nio.ext.NIOReader;
import jex.net.socket.nio.ext.NIOServerAccepter;
import jex.net.socket.nio.ssl.NIOSSLSocketAccepter;

/**
 * SSL 기반 {@link JexServerSocket}
 */
public class JexSSLServerSocket extends JexServerSocket
{

	/**
	 * Attribute map keys. Callers must use these exact strings, including "trustAlgorithe".
	 */
	private final static String KEY_KEY_ALGORITHE = "keyAlgorithm";
	private final static String KEY_TRUST_ALGORITHE = "trustAlgorithe";
	private final static String KEY_SSL_INSTANCE = "sslInstance";

	private final static String KEY_STORE_TYPE = "keyStoreType";

	private SSLContext _sslContext = null;

	/**
	 * The superclass constructor runs first and stores att, so getAttribute already works inside
	 * initSSLContext.
	 */
	JexSSLServerSocket(InetSocketAddress address, String certFile,
			String certpasswd, NIOReader reader, Map<String, Object> att)
			throws IOException
	{
		super(address, reader, att);
		initSSLContext(certFile, certpasswd);
	}

	JexSSLServerSocket(String host, int port, String certFile,
			String certpasswd, NIOReader reader, Map<String, Object> att)
			throws IOException
	{
		super(host, port, reader, att);
		initSSLContext(certFile, certpasswd);
	}

	void initSSLContext(String file, String password) throws IOException
	{
		String strAlgorithm;
		char[] passphrase;
		InputStream input = null;
		try
		{
			// A null password throws NullPointerException before the file is opened.
			passphrase = password.toCharArray();

			input = new FileInputStream(file);

			KeyStore ks = KeyStore.getInstance(getAttribute(KEY_STORE_TYPE,
					"JKS"));

			// KeyStore.load throws IOException when the file is unreadable or the password is
			// wrong.
			ks.load(input, passphrase);

			strAlgorithm = getAttribute(KEY_KEY_ALGORITHE,
					KeyManagerFactory.getDefaultAlgorithm());

			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(strAlgorithm);

			kmf.init(ks, passphrase);

			strAlgorithm = getAttribute(KEY_TRUST_ALGORITHE,
					KeyManagerFactory.getDefaultAlgorithm());
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(strAlgorithm);

			tmf.init(ks);

			_sslContext = SSLContext.getInstance(getAttribute(
					KEY_SSL_INSTANCE, "TLS"));
			// A null SecureRandom lets SSLContext use its default source of randomness.
			_sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		} catch (GeneralSecurityException se)
		{
			// Security exceptions are wrapped so callers handle only IOException. The message is
			// empty and the cause holds the detail.
			IOException ie = new IOException();
			ie.initCause(se);
			throw ie;
		} finally
		{
			// The key store file is closed whether loading succeeds or fails.
			if (input != null)
			{
				try
				{
					input.close();
				} catch (Exception e)
				{
				}
			}
		}
	}

	protected NIOServerAccepter getSocketAccepter() throws IOException
	{
		// Made on first call and reused afterwards, with the context built in the constructor.
		if (_accepter == null)
			_accepter = new NIOSSLSocketAccepter(this, _sslContext,
					getAttribute());
		return _accepter;
	}

	public String toString()
	{
		// Appending the Class object gives "class jex.net.socket.nio.JexSSLServerSocket::"
		// followed by the bound address.
		return new StringBuilder().append(JexSSLServerSocket.class)
				.append("::").append(getInetSocketAddress()).toString();
	}

}
