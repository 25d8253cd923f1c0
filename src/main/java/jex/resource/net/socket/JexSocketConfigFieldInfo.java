/*
 * Position and length of one field inside a message buffer, as listed for the field manager's id
 * and UUID fields.
 */
package jex.resource.net.socket;

public class JexSocketConfigFieldInfo
{
	int _nPosition = 0;
	int _nLength = 0;

	public JexSocketConfigFieldInfo(int position, int length)
	{
		_nPosition = position;
		_nLength = length;
	}

	public int getPosition()
	{
		return _nPosition;
	}

	public int getLength()
	{
		return _nLength;
	}
}
