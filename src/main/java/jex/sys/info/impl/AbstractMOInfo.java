/*
 * Answers service lookups from the service info bound to the current JexContext when both exist.
 * Otherwise it falls back to the inherited behaviour, except for forced targets.
 */
package jex.sys.info.impl;

import java.io.IOException;
import java.io.InputStream;

import jex.JexContext;
import jex.enums.JexDataType;
import jex.enums.JexServiceType;

public abstract class AbstractMOInfo extends AbstractServiceInfo {
	private static final long serialVersionUID = -5944212333627843484L;
	
	@Override
	public InputStream getInputStream(JexServiceType type, String id) throws IOException {
		// Both the context and its service info are null-checked, so a missing context or missing
		// info routes to the inherited stream lookup.
		JexContext context = JexContext.getContext(false);
		
		if (context != null && context.getServiceInfo() != null) {
			return context.getServiceInfo().getInputStream(type, id);
		}
		
		return super.getInputStream(type, id);
	}
	
	@Override
	public boolean hasService(JexServiceType type, String id) {
		JexContext context = JexContext.getContext(false);
		if (context != null && context.getServiceInfo() != null) {
			return context.getServiceInfo().hasService(type, id);
		}

		return super.hasService(type, id);
	}
	
	@Override
	public String getForceTarget(JexDataType dataType) {
		JexContext context = JexContext.getContext(false);
		if (context != null && context.getServiceInfo() != null) {
			return context.getServiceInfo().getForceTarget(dataType);
		}
		
		// Unlike the other two lookups, there is no inherited fallback here: without context
		// service info, no forced target is reported.
		return null;
	}

}
