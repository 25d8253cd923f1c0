/*
 * Fills error results for failed requests, either in a JexData reply built from the request or in
 * a plain map. Both paths unwrap the throwable with getOriginalException and then choose by type.
 * A JexBIZException is passed whole to setErrorData. Other IJexExceptionInfo types supply their
 * code and message. Anything else is first converted with ExceptionManager.toJexException. The BCS
 * variant simply reuses the JexData path.
 */
package jex.sys.impl;

import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.sys.ErrorManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.StringUtil;

/**
 * 오류 관리자를 정의한다. 업무 특성에 따라 확장하여 구현하도록 한다.
 */
public class DefaultErrorManager extends ErrorManager {

	/* (non-Javadoc)
	 * @see jex.sys.ErrorManager#setErrorResultImpl(jex.data.JexData, java.lang.Throwable)
	 */
	@Override
	protected void setErrorResultImpl(JexData result, Throwable e) {
		Throwable tt = getOriginalException(e);
		// JexBIZException is tested first so it takes its own setErrorData overload even if it
		// also implements IJexExceptionInfo.
		if (tt instanceof JexBIZException) {
			DomainUtil.setErrorData(result, (JexBIZException)tt);
		} else if (tt instanceof IJexExceptionInfo) { 
			IJexExceptionInfo ie = (IJexExceptionInfo) tt;
			DomainUtil.setErrorData(result, StringUtil.null2void(ie.getCode()), StringUtil.null2void(ie.getMessage()), tt);
		} else {
			JexException ie = ExceptionManager.toJexException(e);
			DomainUtil.setErrorData(result, StringUtil.null2void(ie.getCode()), StringUtil.null2void(ie.getMessage()), ie);
		}
	}

	/* (non-Javadoc)
	 * @see jex.sys.ErrorManager#makeErrorResultImpl(jex.data.JexData, java.lang.Throwable)
	 */
	@Override
	protected JexData makeErrorResultImpl(JexData request, Throwable e) {
		// The reply comes from createReverseData on the request and is then filled in place by
		// setErrorResultImpl, so both JexData paths share one error mapping.
		JexData result = request.createReverseData();
		setErrorResultImpl(result, e);
		return result;
	}
	
	@Override
	protected JexData makeBCSErrorResultImpl(JexData request, Throwable e) {
		return makeErrorResultImpl(request, e);
	}

	/* (non-Javadoc)
	 * @see jex.sys.ErrorManager#makeErrorResultImpl(java.util.Map, java.lang.Throwable)
	 */
	@Override
	protected Map<String, Object> makeErrorResultImpl(Map<String, Object> request, Throwable e) {
		// The request's "attribute" entry is copied into a new map only when it is a Map; a
		// missing or non-map value leaves it empty, so the result always carries an "attribute"
		// map, and keys added to it later do not reach the request's map.
		Map<String, Object> attribute = new HashMap<String, Object>();
		Object obj = request.get("attribute");
		Throwable tt = getOriginalException(e);
		
		if (obj instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) obj;
			attribute.putAll(data);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("attribute", attribute);
		
		// Same three-way choice as setErrorResultImpl, but it writes into the map result after
		// "attribute" has been placed there.
		if (tt instanceof JexBIZException) {
			DomainUtil.setErrorData(result, (JexBIZException)tt);
		} else if (tt instanceof IJexExceptionInfo) {
			IJexExceptionInfo ie = (IJexExceptionInfo) tt;
			DomainUtil.setErrorData(result, StringUtil.null2void(ie.getCode()), StringUtil.null2void(ie.getMessage()), tt);
		} else {
			JexException ie = ExceptionManager.toJexException(tt);
			DomainUtil.setErrorData(result, StringUtil.null2void(ie.getCode()), StringUtil.null2void(ie.getMessage()), ie);
		}
		return result;
	}

}
