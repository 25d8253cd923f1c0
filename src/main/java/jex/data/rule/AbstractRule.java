package jex.data.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.data.item.DataItem;
import jex.enums.JexDataFieldType;
import jex.sys.info.impl.AbstractServiceInfo;
import jex.util.config.impl.XMLConfig;

/**
 * 항목 정의 규칙 공통 : 서비스 정보, 항목 목록, 하위(RECORD/DATA) 규칙, 출력(reverse) 규칙
 */
public abstract class AbstractRule implements IRule, IDataRule, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ITEM = "item";

	private AbstractServiceInfo _info = null;

	private String _strId = null;

	private String _strTarget = null;

	private DataItem[] _items = null;

	private Map<String, AbstractRule> _mapSub = new HashMap<String, AbstractRule>();

	private AbstractRule _reverse = null;

	/**
	 * xpath 아래의 &lt;item&gt; 목록을 읽는다. RECORD / DATA 항목은 하위 &lt;item&gt; 으로 하위 규칙을 만든다.
	 */
	public void load(AbstractServiceInfo info, String id, String target, XMLConfig config, String xpath) {
		_info = info;
		_strId = id;
		_strTarget = target;
		List<DataItem> listItem = new ArrayList<DataItem>();
		List<XMLConfig> listConfig = config.getSubConfigs(xpath + "/" + KEY_ITEM);
		if (listConfig != null) {
			for (XMLConfig sub : listConfig) {
				DataItem item = createItem();
				item.initialize(sub.getAttributes(KEY_ITEM));
				listItem.add(item);
				if (hasSubRule(item)) {
					AbstractRule rule = createRule();
					rule.load(info, item.getId(), target, sub, KEY_ITEM);
					_mapSub.put(item.getId(), rule);
				}
			}
		}
		_items = listItem.toArray(createItems());
	}

	/** 하위 &lt;item&gt; 으로 하위 규칙을 만드는 항목 (RECORD / DATA) */
	protected boolean hasSubRule(DataItem item) {
		return item.getFieldType() == JexDataFieldType.RECORD || item.getFieldType() == JexDataFieldType.DATA;
	}

	/** 항목 정보 객체 생성 */
	protected abstract DataItem createItem();

	/** 항목 배열 (toArray 형식) */
	protected abstract DataItem[] createItems();

	/** 같은 유형의 규칙 생성 */
	protected abstract AbstractRule createRule();

	public IRule getRule() {
		return this;
	}

	public AbstractServiceInfo getServiceInfo() {
		return _info;
	}

	public String getId() {
		return _strId;
	}

	public String getTarget() {
		return _strTarget;
	}

	public DataItem[] getDataItems() {
		return _items;
	}

	/** RECORD / DATA 항목의 하위 규칙 */
	public AbstractRule getSubRule(String id) {
		return _mapSub.get(id);
	}

	/** 출력 규칙 (없으면 자신) */
	public AbstractRule getReverse() {
		return _reverse != null ? _reverse : this;
	}

	public void setReverse(AbstractRule reverse) {
		_reverse = reverse;
	}
}
