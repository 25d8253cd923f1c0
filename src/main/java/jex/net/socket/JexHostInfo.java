/*
 * Parses comma-separated host and port lists into host/port pairs and compares pairs by their
 * "host:port" text. toJexHostInfo splits the input on commas and then each piece on colons, and it
 * gives a piece without a port the port -1. equals and toString share the same text form, so two
 * instances with the same IP string and port are equal.
 */
package jex.net.socket;

import java.util.StringTokenizer;

import jex.util.StringUtil;

public class JexHostInfo
{
	public static JexHostInfo[] toJexHostInfo(String strInfos)
	{
		if(strInfos == null)
			return null;
		String[] strTmp = strInfos.split(",");
		if(strTmp == null)
			return null;
		JexHostInfo[] result = new JexHostInfo[strTmp.length];
		StringTokenizer st = null;
		for(int i=0; i<strTmp.length; i++)
		{
			st = new StringTokenizer(strTmp[i], ":");
			// Example: "hostA:8080,hostB" gives (hostA, 8080) and (hostB, -1). Any tokens after
			// the second one in a piece are ignored.
			if(st.countTokens() >= 2)
				result[i] = new JexHostInfo(st.nextToken(), StringUtil.toInt(st.nextToken()));
			else 
				result[i] = new JexHostInfo(st.nextToken(), -1);
		}
		return result;
	}
	private String _strHostIP;
	private int _nHostPort;
	public JexHostInfo(String strHostIP, int nHostPort)
	{
		_strHostIP = strHostIP;
		_nHostPort = nHostPort;
	}
	public int getHostPort()
	{
		return _nHostPort;
	}
	public String getHostIP()
	{
		return _strHostIP;
	}
	public boolean equals(Object object)
	{
		// super.equals is the identity check from Object, so an instance always equals itself,
		// even when its IP is null.
		if(super.equals(object))
			return true;
		// A null IP never equals a different instance, even one that also has a null IP.
		if(getHostIP()== null)
			return false;
		if(object instanceof JexHostInfo)
		{
			JexHostInfo info = (JexHostInfo)object;
			if(toString().equals(info.toString()))
				return true;
		}
		return false;
	}
	public String toString()
	{
		return new StringBuilder(String.valueOf(getHostIP())).append(":").append(getHostPort()).toString();
	}
}
