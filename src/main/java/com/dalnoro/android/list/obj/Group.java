/*
 * Holds one group of effects with a declared total, so effects can be appended in batches through
 * addEffects until isFullyLoaded reports that the list size matches the total.
 */
package com.dalnoro.android.list.obj;

import java.util.ArrayList;
import java.util.List;

public class Group {
	private int _id;
	private String _key;
	private String _title;
	private List<Effect> _effectList;
	private int _total;
	
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public List<Effect> getEffectList() {
		return _effectList;
	}

	public void setEffectList(List<Effect> effectList) {
		_effectList = effectList;
	}
	
	public int getTotal(){
		return _total;
	}
	
	public void setTotal(int total){
		_total = total;
	}

	public boolean isFullyLoaded(){
		// Example: a total of 30 is reached after batches of 20 and 10; a null list is never fully
		// loaded.
		return _effectList != null && _total == _effectList.size();
	}
	
	public void addEffects(List<Effect> effectList){
		// The list is created on the first append, so a group starts with no list.
		if(_effectList == null)
			_effectList = new ArrayList<Effect>();
		
		_effectList.addAll(effectList);
	}
}
