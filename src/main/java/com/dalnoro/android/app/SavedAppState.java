/*
 * Holds a snapshot of app-level state in a Parcelable: a device name, four directories, two flags
 * and a Config. Values are read back only through getters. writeToParcel and the Parcel
 * constructor must handle fields in the same order: the two flags as one array, the four Files as
 * Serializable, the Config as Parcelable, then the name. CREATOR is the hook the platform uses to
 * rebuild an instance from a Parcel.
 */
package com.dalnoro.android.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.obj.Config;

import java.io.File;

public class SavedAppState  implements Parcelable
{

	private String deviceName;
	private File ourSDDir;
	private File ourCacheDir;
	private File ourCacheResultDir;
	private File ourResultDir;
	private boolean isCanUseChecker;
	private Config config;
	private boolean inited;

	public SavedAppState(String deviceName, File ourSDDir, File ourCacheDir,
			File ourCacheResultDir, File ourResultDir, boolean isCanUseChecker, Config config, boolean inited)
	{
		this.deviceName = deviceName;
		this.ourSDDir = ourSDDir;
		this.ourCacheDir = ourCacheDir;
		this.ourCacheResultDir = ourCacheResultDir;
		this.ourResultDir = ourResultDir;
		this.isCanUseChecker = isCanUseChecker;
		this.config = config;
		this.inited = inited;
	}
	
	@Override
	public int describeContents()
	{
		// 0 means the parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public String toString()
	{
		// Gives one "name = value" line per field, printing "null" for any missing object.
		return
			"isCanUseChecker = " + isCanUseChecker + "\n" + 
			"inited = " + inited + "\n" + 
			"ourSDDir = " + (ourSDDir != null ? ourSDDir.getAbsolutePath() : "null") + "\n" +
			"ourCacheDir = " + (ourCacheDir != null ? ourCacheDir : "null") + "\n" +
			"ourCacheResultDir = " + (ourCacheResultDir != null ? ourCacheResultDir.getAbsolutePath() : "null") + "\n" +
			"ourResultDir = " + (ourResultDir != null ? ourResultDir.getAbsolutePath() : "null") + "\n" +
			"config = " + (config != null ? config.toString() : "null") + "\n" +
			"deviceName = " + (deviceName != null ? deviceName : "null");
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Both flags go into one boolean array, so the reader must allocate an array of exactly
		// two elements.
		dest.writeBooleanArray(new boolean[]{isCanUseChecker, inited});
		// File is Serializable; a null directory is written and later read back as null.
		dest.writeSerializable(ourSDDir);
		dest.writeSerializable(ourCacheDir);
		dest.writeSerializable(ourCacheResultDir);
		dest.writeSerializable(ourResultDir);
		dest.writeParcelable(config, flags);
		dest.writeString(deviceName);
	}	
	
	public SavedAppState(Parcel in)
	{
		boolean boolData[] = new boolean[2];
		// readBooleanArray fills the given array and fails if its length differs from the written
		// one.
		in.readBooleanArray(boolData);
		isCanUseChecker = boolData[0];
		inited = boolData[1];
		
		ourSDDir = (File) in.readSerializable();
		ourCacheDir = (File) in.readSerializable();
		ourCacheResultDir = (File) in.readSerializable();
		ourResultDir = (File) in.readSerializable();
		// Config's class loader is needed to find its Parcelable creator when reading.
		config = (Config) in.readParcelable(Config.class.getClassLoader());
		deviceName = in.readString();
	}	
	
	public static final Parcelable.Creator<SavedAppState> CREATOR = new Parcelable.Creator<SavedAppState>
	(){
		public SavedAppState createFromParcel(Parcel in){
			return new SavedAppState(in);
		}
		
		// Used by the platform to allocate typed arrays when unparcelling.
		public SavedAppState[] newArray(int size){
			return new SavedAppState[size];
		}
	};


	public String getDeviceName()
	{
		return deviceName;
	}
	public File getOurSDDir()
	{
		return ourSDDir;
	}
	public File getOurCacheDir()
	{
		return ourCacheDir;
	}
	public File getOurCacheResultDir()
	{
		return ourCacheResultDir;
	}
	public File getOurResultDir()
	{
		return ourResultDir;
	}
	public boolean isCanUseChecker()
	{
		return isCanUseChecker;
	}
	public Config getConfig()
	{
		return config;
	}
	/**
	 * @return the inited
	 */
	public boolean isInited() {
		return inited;
	}
	
}
