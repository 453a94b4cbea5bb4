package com.dalnoro.android.common.cache;

import java.util.Date;

/**
 * One entry of the file cache's local index: what kind of file, for which key, where, and how new.
 */
public class CacheRecord {

	private Date _dUpdate;
	private String _key;
	private String _path;
	private int _type;

	public CacheRecord(Date dUpdate, String key, String path, int type) {
		_dUpdate = dUpdate != null ? dUpdate : new Date(0);
		_key = key;
		_path = path;
		_type = type;
	}

	public Date getDUpdate() {
		return _dUpdate;
	}

	public String getKey() {
		return _key;
	}

	public String getPath() {
		return _path;
	}

	public int getType() {
		return _type;
	}
}
