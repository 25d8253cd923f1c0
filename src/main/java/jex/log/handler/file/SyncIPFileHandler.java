/*
 * Routes records to one file per client, keyed by the current context's user IP. When there is no
 * context, records go to the default.ip entry, which the parent constructor maps to this handler.
 */
package jex.log.handler.file;

import java.io.IOException;

import jex.JexContext;

public class SyncIPFileHandler extends SyncServiceFileHandler
{
	protected static final String	KEY_LOG_DEFAULT_IP	= "default.ip";

	public SyncIPFileHandler() throws IOException, SecurityException { }

	@Override
	protected String getHandlerId() {
		JexContext context = JexContext.getContext(false);
		if ( context != null ) return context.getUserIP();

		return null;
	}

	@Override
	protected String getDefaultFileName() {
		return KEY_LOG_DEFAULT_IP;
	}
}
