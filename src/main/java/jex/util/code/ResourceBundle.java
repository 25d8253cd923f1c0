/*
 * Exposes one code group in one language as a java.util.ResourceBundle. Value lookups go to
 * CodeManager.getCode with the stored group key and language, and the key listing wraps
 * CodeManager.getKeys for that group in an Enumeration.
 */
package jex.util.code;

import java.util.Enumeration;
import java.util.Iterator;

import jex.enums.JexLANG;

/**
 * <code>ResourceBundle</code> <br>
 * define function about locale resource bundle
 */
public class ResourceBundle extends java.util.ResourceBundle {

	/**
	 * Adapts the Iterator from the code lookup to the Enumeration that ResourceBundle.getKeys must
	 * return, forwarding each call unchanged.
	 */
	class IteratorToEnumeration implements Enumeration<String> {

		private Iterator<String> _ite = null;

		IteratorToEnumeration(Iterator<String> ite) {

			_ite = ite;
		}

		@Override
		public boolean hasMoreElements() {

			return _ite.hasNext();
		}

		@Override
		public String nextElement() {

			return _ite.next();
		}
	}

	private String _strGroupKey = null;
	private JexLANG _lang = null;

	ResourceBundle(String groupKey, JexLANG lang) {

		_strGroupKey = groupKey;
		_lang = lang;
	}

	public String getGroupKey() {

		return _strGroupKey;
	}

	public JexLANG getLang() {

		return _lang;
	}

	@Override
	protected Object handleGetObject(String key) {

		return CodeManager.getCode(getGroupKey(), key, getLang());
	}

	@Override
	public Enumeration<String> getKeys() {

		return new IteratorToEnumeration(CodeManager.getKeys(getGroupKey()));
	}
}
