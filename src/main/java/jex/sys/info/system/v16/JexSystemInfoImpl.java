/*
 * Finds the hardware address of the local interface that owns a given IP, and lists every address
 * of every local network interface, using NetworkInterface.
 */
package jex.sys.info.system.v16;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jex.sys.info.system.JexSystemInfo;

/**
 * JDK 1.6 이상 : NetworkInterface 로 IP, MAC 정보를 구한다.
 */
public class JexSystemInfoImpl extends JexSystemInfo
{
	@Override
	public byte[] getMacAddress( String ip )
	{
		try
		{
			NetworkInterface ni = NetworkInterface.getByInetAddress( InetAddress.getByName( ip ) );
			// Returns null when no interface owns the IP, and also on any failure, including an
			// unknown host.
			return ni != null ? ni.getHardwareAddress() : null;
		}
		catch ( Throwable t )
		{
			return null;
		}
	}

	@Override
	public String[] getLocalIP()
	{
		List<String> list = new ArrayList<String>();
		try
		{
			for ( Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
			{
				for ( Enumeration<InetAddress> a = e.nextElement().getInetAddresses(); a.hasMoreElements(); )
				{
					// Each address of each interface is added in textual form, loopback included.
					list.add( a.nextElement().getHostAddress() );
				}
			}
		}
		catch ( Throwable t )
		{
			// On failure the addresses collected so far are still returned, or an empty array if
			// none were collected.
			t.printStackTrace();
		}
		return list.toArray( new String[list.size()] );
	}
}
