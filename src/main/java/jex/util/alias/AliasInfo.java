/*
 * Holds one node of an alias mapping tree: an id, an optional domain function, a default value and
 * an ordered child list. Children added through addItemList take the parent's root list if the
 * parent has one, so nodes under a top-level entry can reach every top-level entry.
 */
package jex.util.alias;

import java.util.ArrayList;
import java.util.List;

import jex.util.function.IDomainFunction;

public class AliasInfo {

	private String _strId = null;

	private IDomainFunction _function = null;

	private List<AliasInfo> _listItem = null;
	
	private String _strDefaultValue = null;
	
	private List<AliasInfo> _listRootLists = null;

	public AliasInfo() {
	}
	
	public AliasInfo(String id) {
		setId(id);
	}

	public String getId() {
		return _strId;
	}

	protected void setId(String id) {
		this._strId = id;
	}

	public List<AliasInfo> getItems() {
		return _listItem;
	}
	
	protected void setRootAliasInfos(List<AliasInfo> list ) {
		_listRootLists = list ; 
	}
	
	public List<AliasInfo> getRootAliasInfos() {
		return _listRootLists;
	}

	protected void addItemList(AliasInfo info) {
		if (_listItem == null) {
			_listItem = new ArrayList<AliasInfo>();
		}
		_listItem.add(info);
		
		// The root list is passed on only at add time, so a parent must get its root list before
		// its children are added.
		if ( getRootAliasInfos() != null ) {
			info.setRootAliasInfos(getRootAliasInfos());
		}
	}
	
	protected void setDefaultValue(String strDefault) {
		_strDefaultValue = strDefault;
	}
	
	public String getDefaultValue() {
		return _strDefaultValue ;
	}

	protected void setFunction(IDomainFunction function) {
		_function = function;
	}

	public IDomainFunction getFunction() {
		return _function;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getId())).append("::").append(getItems()).toString() ;
	}
}
