/*
 * A parcelable record for one effect, with label-derived flags and a recency check. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a change to one
 * must be mirrored in the other. isFaceDetection, isAnimated and isHd test for fixed labels, and
 * isNew compares _dIn with the current time.
 */
package com.dalnoro.android.list.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Effect implements Parcelable {
	
	public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
		public Effect createFromParcel(Parcel in) {
			return new Effect(in);
		}

		public Effect[] newArray(int size) {
			return new Effect[size];
		}
	};

	private int _id;
	private int _groupRef;
	private String _title;
	private String _key;
	private boolean _enabled;
	private String _iconPath;
	private String _mediumIconPath;
	private List<String> _labels;
	private Date _dIn;
	private Date _dUpdate;
	private int _hits;
		
	public Effect(){
	}
	
	public Effect(Parcel in) {
		_id = in.readInt();
		_groupRef = in.readInt();
		_title = in.readString();
		_key = in.readString();
		// Booleans travel as int 1 or 0.
		_enabled = in.readInt() == 1;
		_iconPath = in.readString();
		_mediumIconPath = in.readString();
		
		// readStringList fills an existing list, so one is created first.
		_labels = new ArrayList<String>();
		in.readStringList(_labels);
		
		// _dIn is always written as milliseconds with no null check, so it must be set before
		// parceling.
		_dIn = new Date(in.readLong());
		long dUpdateL = in.readLong();
		// 0 marks a missing update date, so an update date at epoch 0 comes back as null.
		_dUpdate = dUpdateL != 0L ? new Date(dUpdateL) : null; 
		_hits = in.readInt();
	}
	
	public Date getDUpdate() {
		return _dUpdate;
	}

	public void setDUpdate(Date updateDate) {
		_dUpdate = updateDate;
	}

	public int getHits() {
		return _hits;
	}

	public void setHits(int hits) {
		this._hits = hits;
	}

	public int getGroupRef() {
		return _groupRef;
	}

	public void setGroupRef(int groupRef) {
		_groupRef = groupRef;
	}

	public Date getDIn() {
		return _dIn;
	}

	public void setDIn(Date in) {
		_dIn = in;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public String getIconPath() {
		return _iconPath;
	}

	public void setIconPath(String iconPath) {
		_iconPath = iconPath;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	public List<String> getLabels() {
		return _labels;
	}

	public void setLabels(List<String> labels) {
		_labels = labels;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}
	
	public boolean isFaceDetection(){
		return isContainLabel("facedetect");
	}
	
	public boolean isAnimated(){
		return isContainLabel("animation");
	}
	
	public boolean isNew(){
		// New when Util.getDaysBetween gives under 4, e.g. a result of 3 counts as new and 4 does
		// not; a null _dIn is never new.
		return _dIn != null && Util.getDaysBetween(_dIn.getTime(), System.currentTimeMillis()) < 4;
	}
	
	public boolean isHd(){
		return isContainLabel("hd");
	}

	public String getMediumIconPath() {
		return _mediumIconPath;
	}

	public void setMediumIconPath(String mediumIconPath) {
		_mediumIconPath = mediumIconPath;
	}

	private boolean isContainLabel(String label){
		// A null label list yields false; matching uses List.contains, so it is exact and
		// case-sensitive.
		return _labels != null && _labels.contains(label);	
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(_id);
		parcel.writeInt(_groupRef);
		parcel.writeString(_title);
		parcel.writeString(_key);
		parcel.writeInt(_enabled ? 1 : 0);
		parcel.writeString(_iconPath);
		parcel.writeString(_mediumIconPath);
		
		parcel.writeStringList(_labels);
		parcel.writeLong(_dIn.getTime());
		parcel.writeLong(_dUpdate != null ? _dUpdate.getTime() : 0l);
		parcel.writeInt(_hits);
	}

}
