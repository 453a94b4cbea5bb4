/*
 * Holds ad, mediation, analytics and tablet-layout settings, plus a loading time and a validity
 * value, and carries them between Android components as a Parcelable. Setters and getters fill and
 * read the fields, and only isAdvertEnabled adds logic. writeToParcel packs the fields as a
 * boolean array, a string array, a serializable Date and two ints. The Parcel constructor, reached
 * through CREATOR, unpacks them in that order and at the same array positions, so the two must
 * change together.
 */
package com.dalnoro.android.obj;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Config implements Parcelable {
	
	/**
	 * _showTabletUI starts true and _refresh starts at 60 only for objects made by the no-argument
	 * constructor; the Parcel constructor overwrites every field, these two included.
	 */
	private boolean _showTabletUI = true;
    private boolean _advertEnabled;
	private	String _advertProvider;
	private	String _publisher;
    private	String _adspace;
    private Integer _refresh = 60;
    private String bannerMediationId;
    private String fullBannerMediationId;
    private String leaderboardMediationId;
    private	String _adUnit;
    private	String _sdkKey;
    private boolean _gaEnabled;
    private boolean _mediationEnabled;
    private String _googleAnalyticsKey;
	/**
	 * This class never compares _loadingTime with _validityTime; it only stores and parcels both.
	 */
	private Date _loadingTime;
	private int _validityTime;
	private String _appId;

	public Config() {}

    public boolean isShowTabletUI() {
        return _showTabletUI;
    }
    
    public Integer getRefresh() {
        return _refresh;
    }

    public void setRefresh(Integer refresh) {
        _refresh = refresh;
    }

    @Override
    public String toString() {
        // Builds one name = value line per listed field for logging; the loading time is formatted
        // in the device locale.
        return "_advertEnabled = " + _advertEnabled + "\n"
                + "_advertProvider = " + (_advertProvider != null ? _advertProvider : "null") + "\n"
                + "_publisher = " + (_publisher != null? _publisher : "null") + "\n"
                + "bannerMediationId = " + (bannerMediationId != null ? bannerMediationId : "null") + "\n"
                + "fullBannerMediationId = " + (fullBannerMediationId != null ? fullBannerMediationId : "null") + "\n"
                + "leaderboardMediationId = " + (leaderboardMediationId != null ? leaderboardMediationId : "null") + "\n"
                + "_adspace = " + (_adspace != null ? _adspace : "null") + "\n"
                + "_sdkKey = " + (_sdkKey != null ? _sdkKey : "null") + "\n"
                + "_googleAnalyticsKey = " + (_googleAnalyticsKey != null ? _googleAnalyticsKey : "null") + "\n"
                + "_loadingTime = " + (_loadingTime != null ? _loadingTime.toLocaleString() : "null") + "\n"
                + "_gaEnabled = " + _gaEnabled + "\n"
                +"_mediationEnabled = " +_mediationEnabled + "\n"
                +"_showTabletUI = " + _showTabletUI + "\n"
                + "_refresh = "
                + _refresh + "\n"
                + "_appId = "
                + (_appId != null ? _appId : "null");
    }

    public boolean isMediationEnabled() {
        return _mediationEnabled;
    }

    public void setMediationEnabled(boolean _mediationON) {
        this._mediationEnabled = _mediationON;
    }

    public String getBannerMediationId() {
        return bannerMediationId;
    }

    public void setBannerMediationId(String bannerMediationId) {
        this.bannerMediationId = bannerMediationId;
    }

    public String getFullBannerMediationId() {
        return fullBannerMediationId;
    }

    public void setFullBannerMediationId(String fullBannerMediationId) {
        this.fullBannerMediationId = fullBannerMediationId;
    }

    public String getLeaderboardMediationId() {
        return leaderboardMediationId;
    }

    public void setLeaderboardMediationId(String leaderboardMediationId) {
        this.leaderboardMediationId = leaderboardMediationId;
    }

    public void setShowTabletUI(boolean _showTabletUI) {
        this._showTabletUI = _showTabletUI;
    }
	
	public void setValidityTime(int validityTime) {
		this._validityTime = validityTime;
	}
	
	public void setAdvertEnabled(boolean enabled) {
		this._advertEnabled = enabled;
	}
	
	public boolean isAdvertEnabled() {	
		// Returns false when the platform is API level 8 (Froyo) or older and the provider is
		// exactly "admob" (case-sensitive), whatever the stored flag says. For example, provider
		// "admob" gives false on API 8 and the stored flag on API 9. A null provider never
		// triggers this.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO && "admob".equals(this._advertProvider))
			return false;
		else
			return this._advertEnabled;
	}
	
	public void setAdvertProvider(String provider) {
		this._advertProvider = provider;
	}
	
	public String getAdvertProvider() {
		return this._advertProvider;
	}
	
	public String getAdspace() {
		return this._adspace;
	}
	
	public void setAdspace(String adspace) {
		this._adspace = adspace;
	}
	
	public void setPublisher(String publisher) {
		this._publisher = publisher;
	}
	
	public String getPublisher() {
		return this._publisher;
	}
	
	public void setAdUnit(String adUnit) {
		this._adUnit = adUnit;
	}
	
	public String getAdUnit() {		
		return this._adUnit;
	}
	
	public Date getLoadingTime() {
		return this._loadingTime;
	}
	
	public void setLoadingTime(Date loadTime) {
		this._loadingTime = loadTime;
	}
	
	public String getSdkKey() {
		return _sdkKey;
	}

	public void setSdkKey(String sdkKey) {
		this._sdkKey = sdkKey;
	}
	
	public String getGoogleAnalyticsKey() {
		return _googleAnalyticsKey;
	}

	public void setGoogleAnalyticsKey(String gaKey) {
		this._googleAnalyticsKey = gaKey;
	}
	
	public void setGoogleAnalyticsEnabled(boolean gaEnabled) {
		this._gaEnabled = gaEnabled;
	}
	
	public boolean isGoogleAnalyticsEnabled() {
		return _gaEnabled;
	}
		
	public int getValidityTime() {
		return this._validityTime;
	}

	public void setAppId(String appId) {
		this._appId = appId;
	}
	
	public String getAppId() {
		return this._appId;
	}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four flags go out in this order, and the Parcel constructor reads them back by index
        // 0 to 3. readBooleanArray needs the receiving array to have the written length, so adding
        // a flag means changing both this array and the size 4 there.
        dest.writeBooleanArray(new boolean[] {
            _advertEnabled, _gaEnabled, _showTabletUI, _mediationEnabled
        });
        // Ten strings, null entries allowed; positions 0 to 9 must line up with the assignments in
        // the Parcel constructor, whose array is sized 10 to match.
        dest.writeStringArray(new String[] {
            _advertProvider, _publisher, _adspace,
            _sdkKey, _googleAnalyticsKey, _appId,
            bannerMediationId, fullBannerMediationId,
            leaderboardMediationId, _adUnit
        });
        // Written as a Serializable, so a null loading time comes back as null.
        dest.writeSerializable(_loadingTime);
        dest.writeInt(_validityTime);
        dest.writeInt(_refresh);
    }

    /**
     * Lets Android rebuild a Config from a Parcel, or allocate an array of them.
     */
    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Reads exactly what writeToParcel wrote, in the same sequence: flags, strings, date,
     * validity, refresh. Reading any part out of order would shift every later value.
     */
    public Config(Parcel in) {
        boolean[] boolData = new boolean[4];
        in.readBooleanArray(boolData);
        this._advertEnabled = boolData[0];
        this._gaEnabled = boolData[1];
        this._showTabletUI = boolData[2];
        this._mediationEnabled = boolData[3];
		String[] data = new String[10];
        in.readStringArray(data);
        this._advertProvider = data[0];
        this._publisher = data[1];
        this._adspace = data[2];
        this._sdkKey = data[3];
        this._googleAnalyticsKey = data[4];
        this._appId = data[5];
        this.bannerMediationId = data[6];
        this.fullBannerMediationId = data[7];
        this.leaderboardMediationId = data[8];
        this._adUnit = data[9];
        // The cast holds because writeToParcel put a Date, or null, at this position.
        _loadingTime = (Date)in.readSerializable();
		_validityTime = in.readInt();
        _refresh = in.readInt();
    }

}
