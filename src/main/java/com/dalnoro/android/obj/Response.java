/*
 * Holds the outcome of a service call: a success flag, a list of keyed items, and an error message
 * or code. Callers look up items by key to get either a download URL or a path in the app's result
 * cache directory, and each lookup takes the first matching item. Only the flag and the item list
 * are written to a parcel, so a copy rebuilt from one has no error message or code.
 */
package com.dalnoro.android.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.preview.obj.RequestParam;

import java.util.List;

public class Response implements Parcelable {
	private boolean _isOk;
	private List<ResponseItem> _itemList;
	private String _errMsg;
	private String _errCode;
	
	public Response(Parcel in) {
		// Reads the int written by writeToParcel, where 1 means true and any other value false,
		// then the list, in the same order they were written.
		this._isOk = in.readInt() == 1 ? true : false;
		this._itemList = in.readArrayList(RequestParam.class.getClassLoader());
	}
	
	public Response() {}

	
	public boolean isOk() {
		return _isOk;
	}
	
	public void setOk(boolean isOk) {
		this._isOk = isOk;
	}
	
	public List<ResponseItem> getItemList() {
		return _itemList;
	}
	
	public void setItemList(List<ResponseItem> itemList) {
		this._itemList = itemList;
	}
	
	public String getErrMsg() {
		return _errMsg;
	}
	
	public void setErrMsg(String errMsg) {
		this._errMsg = errMsg;
	}

    public String getErrCode() {
        return _errCode;
    }

    public void setErrCode(String _errCode) {
        this._errCode = _errCode;
    }

    /**
     * Prefers the message, falls back to the code, and returns null when neither is set.
     */
    public String getError() {
        return (_errMsg != null ? _errMsg : _errCode);
    }
	
	public static final Creator<Response> CREATOR = new Creator<Response>() {
		@Override
		public Response createFromParcel(Parcel in) {
			return new Response(in);
		}

		@Override
		public Response[] newArray(int size) {
			return new Response[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this._isOk ? 1 : 0);
		parcel.writeList(_itemList);
	}
	
	/**
	 * Linear scan that returns the first item whose key equals type, or null when the list is null
	 * or nothing matches.
	 */
	private ResponseItem getItemByType(String type) {		
		if (_itemList != null)
			for(ResponseItem item : _itemList) {
				if(type.equals(item.getKey())) {
					return item;
				}
			}
		return null;
    }

	public String getPathByType(String type) {
		ResponseItem defItem = this.getItemByType(type);
		// A missing item or URL gives null. A URL starting with http is returned unchanged; any
		// other is treated as relative and appended to the fixed API base, so "img/a.png" becomes
		// the base followed by "img/a.png".
		return defItem != null && defItem.getUrl() != null ?
			(defItem!= null && defItem.getUrl().startsWith("http") ? defItem.getUrl() :
				"http://api.effects.example/"+defItem.getUrl()) : null;
	}
	
	public String getCachePathByType(String type) throws PFNotFoundException {
		ResponseItem defItem = this.getItemByType(type);
		// The file name is the type plus the extension of the URL's file name, if it has one. For
		// example, type "result" with URL ".../x.jpg" gives "<cache dir>/result.jpg", and with
		// ".../x" gives "<cache dir>/result".
		String name = defItem == null ? null : defItem.getUrl().substring(defItem.getUrl().lastIndexOf("/") + 1);
		// A URL with no slash makes lastIndexOf return -1, so the whole URL becomes the name. Only
		// dots after the last slash count, so a dot in a directory name never gives an extension.
		return defItem == null ? null : PFApp.getApp().getOurCacheResultDir().getPath() + "/" + type + (name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".")));
	}
}
