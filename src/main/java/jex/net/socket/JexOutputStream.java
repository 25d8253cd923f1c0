/*
 * Wraps an OutputStream, registers itself with JexSocketStateManager when constructed and removes
 * itself on close, so the manager can check it while it is open. _lSendTime is nonzero only while
 * write(int) is running. isValid turns false once one such write has lasted 5 seconds, and the
 * manager then closes the stream.
 */
package jex.net.socket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} wrapping
 */
public class JexOutputStream extends OutputStream implements ISocketState
{
	private OutputStream _out = null;
	private long _lSendTime = 0;

	public JexOutputStream(OutputStream out)
	{
		_out = out;
		JexSocketStateManager.addSocketInfo(this);
	}

	/**
	 * Only the single-byte write is overridden, and OutputStream's array writes call it once per
	 * byte, so the timer is set and cleared for each byte.
	 */
	public void write(int paramInt) throws IOException
	{
		_lSendTime = System.currentTimeMillis();
		getOutputStream().write(paramInt);
		_lSendTime = 0;
	}

	public OutputStream getOutputStream()
	{
		return _out;
	}

	public void close() throws IOException
	{
		JexSocketStateManager.removeSocketInfo(this);
		getOutputStream().close();
	}

	public boolean isValid()
	{
		// Valid when no write is in progress (time 0) or the current write started less than 5000
		// ms ago. For example, a write that started 6000 ms ago makes the stream invalid.
		if (_out == null || _lSendTime < 1 
				|| System.currentTimeMillis() - _lSendTime < 5000 /* 5sec*/)
			return true;
		return false;
	}

}
