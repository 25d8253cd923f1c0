/*
 * Stores item values for a data object whose allowed item ids, id, target and service info come
 * from an AbstractRule, with an explicitly set id or target taking precedence over the rule's
 * values. get and put both go through checkField, which looks the id up among the rule's items, so
 * only ids defined by the rule can be read or written; put also refuses writes while _bLockData is
 * set. Sub data and output data are built through the abstract factories createDataImpl and
 * createReverseDataImpl. Sub data is linked back through _parent, so parent ids and the root can
 * be found by walking upward, and a separate attribute map holds values outside the rule's items.
 */
package jex.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jex.data.item.DataItem;
import jex.data.rule.AbstractRule;
import jex.data.rule.IRule;
import jex.data.util.JexDataUtil;
import jex.enums.JexState;
import jex.exception.JexRuntimeException;
import jex.json.JSONObject;
import jex.resource.ResourceSpec;
import jex.sys.JexSystem;
import jex.sys.info.IServiceInfo;
import jex.util.StringUtil;

/**
 * JexData 기본 구현 : 규칙(AbstractRule)의 항목 정의에 따라 값을 저장한다.
 */
public abstract class AbstractJexData implements JexData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty array returned when there is no rule, so callers loop over zero items instead
	 * of handling null.
	 */
	private static final DataItem[] ZERO_ITEM = new DataItem[0];

	private AbstractRule _rule = null;

	/**
	 * Explicit id; while null, _getId falls back to the rule's id.
	 */
	private String _strId = null;

	private String _strTarget = null;

	private JexData _parent = null;

	private JexState _state = JexState.NEW;

	/** 값 변경 불가 여부 */
	protected boolean _bLockData = false;

	/**
	 * Item values keyed by item id; put only writes ids that checkField accepts.
	 */
	private Map<String, Object> _mapValue = new HashMap<String, Object>();

	/**
	 * Free-form attributes, not checked against the rule's items or the lock flag.
	 */
	private Map<String, Object> _mapAttribute = new HashMap<String, Object>();

	protected AbstractJexData() {
	}

	protected AbstractJexData(AbstractRule rule) {
		_rule = rule;
	}

	/** 규칙으로 같은 유형의 데이터 생성 (하위 데이터용) */
	protected abstract AbstractJexData createDataImpl(AbstractRule rule);

	/** 출력 데이터 생성 */
	protected abstract JexData createReverseDataImpl();

	/** 데이터를 만든 규칙 */
	public IRule _getRule() {
		return _rule;
	}

	/** 항목 정의 목록 */
	public DataItem[] _getDataItems() {
		return _rule != null ? _rule.getDataItems() : ZERO_ITEM;
	}

	public String _getId() {
		return _strId != null ? _strId : (_rule != null ? _rule.getId() : null);
	}

	protected void _setId(String id) {
		_strId = id;
	}

	public String _getPrntId() {
		return _parent != null ? _parent._getId() : null;
	}

	public String _getTarget() {
		return _strTarget != null ? _strTarget : (_rule != null ? _rule.getTarget() : null);
	}

	public void _setTarget(String target) {
		_strTarget = target;
	}

	public IServiceInfo _getServiceInfo() {
		return _rule != null ? _rule.getServiceInfo() : null;
	}

	public ResourceSpec _getSpec() {
		String strTarget = _getTarget();
		try {
			// A blank target yields null without asking JexSystem, and any Throwable raised by the
			// lookup is swallowed and also yields null.
			return StringUtil.isBlank(strTarget) ? null : JexSystem.getResourceSpec(strTarget);
		} catch (Throwable t) {
			return null;
		}
	}

	public JexData _getParentData() {
		return _parent;
	}

	public JexData _getRootData() {
		// Recurses up the parent chain; data with no parent is its own root.
		return _parent != null ? _parent._getRootData() : this;
	}

	public int _getItemSize() {
		return _getDataItems().length;
	}

	public DataItem _getDataItem(int index) {
		return _getDataItems()[index];
	}

	public DataItem _getDataItem(String id) {
		// Linear scan in rule order where the first match wins; an unknown id, or no rule, returns
		// null.
		for (DataItem item : _getDataItems()) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public boolean hasField(String id) {
		return _getDataItem(id) != null;
	}

	public Object get(String id) {
		// Unknown ids throw rather than return null, so a null result means the item exists but
		// holds no value.
		checkField(id);
		return _mapValue.get(id);
	}

	public String getString(String id) {
		Object obj = get(id);
		return obj == null ? null : obj.toString();
	}

	public JexData getJexData(String id) {
		Object obj = get(id);
		return obj instanceof JexData ? (JexData) obj : null;
	}

	public void put(String id, Object value) {
		checkField(id);
		// The field check runs before the lock check, so an unknown id and a write to locked data
		// raise the same exception code.
		if (_bLockData) {
			throw new JexRuntimeException("JEXS3000004", _getId(), id);
		}
		_mapValue.put(id, value);
	}

	public void remove(String id) {
		// Removes without checking the id against the rule or the lock flag.
		_mapValue.remove(id);
	}

	private void checkField(String id) {
		if (!hasField(id)) {
			throw new JexRuntimeException("JEXS3000004", _getId(), id);
		}
	}

	public boolean isLockData() {
		return _bLockData;
	}

	public JexData createSubData(String id) {
		// The sub rule is looked up on the current rule by item id; no rule or no matching sub
		// rule throws.
		AbstractRule rule = _rule != null ? _rule.getSubRule(id) : null;
		if (rule == null) {
			throw new JexRuntimeException("JEXS3000004", _getId(), id);
		}
		AbstractJexData result = createDataImpl(rule);
		// Set after construction so subclass factories need not know the parent; _getPrntId and
		// _getRootData depend on this link.
		result._parent = this;
		return result;
	}

	public JexData createReverseData() {
		JexData result = createReverseDataImpl();
		// Copies only an explicitly set target, and only when the new data has none of its own; a
		// rule-derived target is left to the output rule.
		if (result instanceof AbstractJexData && ((AbstractJexData) result)._strTarget == null) {
			((AbstractJexData) result)._strTarget = _strTarget;
		}
		return result;
	}

	/** 출력 규칙 (규칙이 없으면 null) */
	protected AbstractRule getReverseRule() {
		return _rule != null ? _rule.getReverse() : null;
	}

	/** 상위 데이터 설정 */
	protected void _setParentData(JexData parent) {
		_parent = parent;
	}

	public void _setState(JexState state) {
		_state = state;
	}

	public void _setData(JSONObject json) {
		JexDataUtil.setJSONData(this, json);
	}

	public JSONObject toJSON() {
		return JexDataUtil.toJSON(this, false);
	}

	public Object getAttribute(String key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(String key, Object value) {
		_mapAttribute.put(key, value);
	}

	public void removeAttribute(String key) {
		_mapAttribute.remove(key);
	}

	@Override
	public String toString() {
		// Produces the simple class name, then id and state in brackets, then the value map, e.g.
		// JexDataInIDO[X][NEW]{a=1}.
		return new StringBuilder(getClass().getSimpleName()).append("[").append(_getId()).append("][").append(_state)
				.append("]").append(_mapValue).toString();
	}
}
