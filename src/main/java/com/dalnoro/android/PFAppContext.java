/*
 * Holds the Context, storage folders, DAO, favorites and cached Config that the rest of the app
 * reads. init runs its steps once per instance: it picks the folders, builds the DAO, probes
 * FeatureChecker and loads favorites. It then checks that storage is mounted, runs a cleanup when
 * the version code has risen, creates the folders and deletes temporary files. A PFException skips
 * the remaining steps and is kept for getStartException. getSavedState and restore carry folder
 * paths, flags and config into a new instance, and a restored inited flag makes a later init do
 * nothing. Folder getters throw PFNotFoundException whenever the path is unset or storage is not
 * mounted.
 */
package com.dalnoro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.dalnoro.android.app.SavedAppState;
import com.dalnoro.android.categorylist.obj.FavoritesHelper;
import com.dalnoro.android.common.dao.DAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.featurechecker.FeatureChecker;
import com.dalnoro.android.util.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the app context, directories and configuration for easy access from any part of the app
 */
public class PFAppContext {

    /**
     * Preferences file and key holding the version code seen at the last start; updateVersion
     * compares the current code against it.
     */
    private static final String DALNORO_APP_PREF = "DalnoroAppPref";
    private static final String PREV_VERSION = "prevVersion";

    //----SDCard dirs
    private static final String PF_DIR = "DalnoRo";
    /**
     * Crash log name inside the app's internal files dir, shared by saveException, getErrorFile
     * and the wipe in performUpdate.
     */
    private static final String EXCEPTION_FILENAME = "PFexception.log";
    /**
     * Name of the preferences file for the Config; the keys below must stay identical between
     * getConfig and saveConfig or values are lost.
     */
    private static final String CONFIG_KEY = "configuration";
    private static final String CONFIG_GA_KEY = "google_analytics";
    private static final String CONFIG_GA_ENABLED_KEY = "google_analytics_enabled";
    private static final String CONFIG_DOES_SHOW_TABLET_UI_KEY = "tabletUI";
    private static final String CONFIG_ADV_PROVIDER_KEY = "provider";
    private static final String CONFIG_ADV_PUBLISHER_KEY = "publisher";
    private static final String CONFIG_ADV_ENABLED_KEY = "advert_enabled";
    private static final String CONFIG_ADV_ADSPACE_KEY = "adspace";
    private static final String CONFIG_ADV_ADUNIT_KEY = "adunit";
    private static final String CONFIG_ADV_BUNNER_MEDIATION_ID_KEY = "CONFIG_ADV_BUNNER_MEDIATION_ID_KEY";
    private static final String CONFIG_ADV_FULL_BUNNER_MEDIATION_ID_KEY = "CONFIG_ADV_FULL_BUNNER_MEDIATION_ID_KEY";
    private static final String CONFIG_ADV_LEADER_MEDIATION_ID_KEY = "CONFIG_ADV_LEADER_MEDIATION_ID_KEY";
    private static final String CONFIG_ADV_SDK_KEY = "sdk_key";
    private static final String CONFIG_ADV_APP_ID = "aappid";
    private static final String CONFIG_VALIDITY_TIME_KEY = "validity";
    private static final String CONFIG_LOAD_TIME_KEY = "config_load_time";

    private Context _context;
    private DAO _dao;
    private StringHelper stringHelper;
    /**
     * Found or named by openPFFolder; createFolders sets it to null when it cannot make the
     * folder.
     */
    private File _ourSDDir;

    /**
     * Always the ".cache" child of _ourSDDir; its category, effect and result subfolders are made
     * by createFolders.
     */
    private File _ourCacheDir;

    /**
     * Set only by createFolders or restore, so it stays null if init stopped earlier, and
     * getOurCacheResultDir then throws.
     */
    private File _ourCacheResultDir;
    /**
     * Always at the storage root, even when _ourSDDir lives under the external files dir.
     */
    private File _ourResultDir;

    private FavoritesHelper _favHelper;
    private Config _config;
    /**
     * Becomes true at the end of init even when init failed, so a failed start is not retried on
     * the same instance.
     */
    private boolean inited;
    private boolean restored;
    private String _deviceName;
    /**
     * Set only by init when a PFException stops it.
     */
    private Exception _startException;

    //--------CAN USE CHECKER
    private boolean _isCanUseChecker;

    /**
     * The DAO, string helper and favorites are not in the snapshot; restore rebuilds them from the
     * Context it is given.
     */
    public SavedAppState getSavedState() {
        return new SavedAppState(_deviceName, _ourSDDir, _ourCacheDir, _ourCacheResultDir,
                _ourResultDir, _isCanUseChecker, _config, inited);
    }

    /**
     * Runs once per instance, guarded by restored, and does no file work, so folders are neither
     * created nor cleaned. Copying inited from the state means a later init call does nothing if
     * the saved instance had been inited.
     */
    public synchronized void restore(SavedAppState state, Context context) {
        if (!restored) {
            this._context = context;
            this._dao = new DAO(context);
            this.stringHelper = new StringHelper(context);

            this._deviceName = state.getDeviceName();

            this._ourSDDir = state.getOurSDDir();
            this._ourCacheDir = state.getOurCacheDir();
            this._ourCacheResultDir = state.getOurCacheResultDir();
            this._ourResultDir = state.getOurResultDir();

            this._isCanUseChecker = state.isCanUseChecker();

            this._config = state.getConfig();
            this.inited = state.isInited();
            initFavorites();
            this.restored = true;
        }
    }

    /**
     * Only stores the context; DAO, folders, favorites and config stay unset until init, restore
     * or getConfig fill them.
     */
    public PFAppContext(Context context) {
        _context = context;
    }

    /**
     * Order matters: openPFFolder sets the paths that createFolders and clearTmpFiles use, and
     * initDAO must come before updateVersion because performUpdate clears the DAO. When storage is
     * not mounted the throw skips updateVersion, createFolders and clearTmpFiles. Only PFException
     * is caught; any other exception leaves inited false.
     */
    public synchronized void init(Context context) {
        if (!inited) {
            stringHelper = new StringHelper(context);
            try {
                openPFFolder();
                initDAO();
                checkSDKVersion();
                initFavorites();
                if (!checkSDCardIsAvailable()) {
                    throw new PFException(stringHelper.getString(R.string.error_cant_open_ph_dir));
                }
                updateVersion();
                createFolders();
                clearTmpFiles();
            } catch (PFException e) {
                e.printStackTrace();
                _startException = e;
            }
            inited = true;
        }
    }

    /**
     * Deletes only files ending in ".glr" directly in the cache dir, not in its subfolders; if
     * storage is unmounted getOurCacheDir throws and nothing is deleted.
     */
    private void clearTmpFiles() {
        try {
            File cacheDir = getOurCacheDir();
            if (cacheDir != null) {
                File tmpFiles[] = cacheDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file != null && file.isFile() && file.getPath().endsWith(".glr");
                    }
                });
                if (tmpFiles != null && tmpFiles.length > 0) {
                    for (File tmpFile : tmpFiles) {
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                }
            }
        } catch (PFNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a query string without a leading "?" from the OS release, the app version name and
     * the language code, e.g. "lang=en" for an English locale.
     */
    public String getUrlParameters() {
        return "platform=android" +
                "&platform_version=" +
                android.os.Build.VERSION.RELEASE +
                "&version=" +
                PFApp.getApp().getAppVersion() +
                "&lang=" + Locale.getDefault().getLanguage();
    }

    /**
     * Matches when both fixed substrings appear anywhere in the URL-encoded device name from
     * PFApp; the test is case-sensitive.
     */
    public boolean isItGCDevice() {
        return PFApp.getApp().getDeviceName().contains("Samsung") && PFApp.getApp().getDeviceName().contains("GC");
    }

    public Context getContext() {
        return _context;
    }

    /**
     * The exception that stopped init, or null when start-up went well.
     */
    public Exception getStartException() {
        return _startException;
    }

    /**
     * The crash log left by an earlier run, or null when there is none.
     */
    public File getErrorFile() {
        // Looks in the internal files dir, so it works even when external storage is unmounted.
        File file = new File(_context.getFilesDir(), EXCEPTION_FILENAME);
        return file.exists() ? file : null;
    }

    /**
     * Writes the trace of an uncaught exception to the crash log, which the next start sends.
     */
    public void saveException(Throwable throwable) {
        try {
            // PrintWriter truncates an existing file, so only the most recent trace is kept; if
            // the file cannot be opened the error is printed and nothing is written.
            PrintWriter writer = new PrintWriter(new File(_context.getFilesDir(), EXCEPTION_FILENAME));
            throwable.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * If _ourSDDir cannot be made it is only set to null, but mkdir does not create parents, so
     * the .cache mkdir below then fails and throws. Each later failure throws the same message and
     * leaves the remaining folders uncreated.
     */
    private void createFolders() throws PFException {
        if (!_ourSDDir.exists()) {
            if (!_ourSDDir.mkdir()) {
                _ourSDDir = null;
            }
        }
        if (!_ourCacheDir.exists()) {
            if (!_ourCacheDir.mkdir()) {
                throw new PFException(stringHelper.getString(R.string.error_cant_init_folders));
            }
        }
        // The category and effect folders are made here but not kept in fields; other code refers
        // to them by name.
        File cacheCatDir = new File(_ourCacheDir, "category");
        if (!cacheCatDir.exists()) {
            if (!cacheCatDir.mkdir()) {
                throw new PFException(stringHelper.getString(R.string.error_cant_init_folders));
            }
        }

        File cacheEffDir = new File(_ourCacheDir, "effect");
        if (!cacheEffDir.exists()) {
            if (!cacheEffDir.mkdir()) {
                throw new PFException(stringHelper.getString(R.string.error_cant_init_folders));
            }
        }

        // Recomputed on each init from the cache dir, replacing any value copied by restore.
        _ourCacheResultDir = new File(_ourCacheDir, "result");
        if (!_ourCacheResultDir.exists()) {
            if (!_ourCacheResultDir.mkdir()) {
                throw new PFException(stringHelper.getString(R.string.error_cant_init_folders));
            }
        }

        if (!_ourResultDir.exists()) {
            if (!_ourResultDir.mkdir()) {
                throw new PFException(stringHelper.getString(R.string.error_cant_init_folders));
            }
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable. Each folder getter
     * calls it, so availability is checked again on every access.
     */
    private boolean checkSDCardIsAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * When nothing is stored the default curVersion - 1 makes a fresh install look like an
     * upgrade: code 12 with no stored value reads 11, so performUpdate runs once and 12 is saved.
     * An equal or lower stored code skips the cleanup. If getAppCode returns 0 the default is -1,
     * so the cleanup still runs and 0 is stored.
     */
    private void updateVersion() {
        SharedPreferences spState = _context.getSharedPreferences(DALNORO_APP_PREF, Context.MODE_PRIVATE);
        int curVersion = getAppCode();
        int prevVersion = spState.getInt(PREV_VERSION, curVersion - 1);
        if (prevVersion < curVersion) {
            performUpdate();
            SharedPreferences.Editor prefEditor = spState.edit();
            prefEditor.putInt(PREV_VERSION, curVersion);
            // commit writes synchronously, so the new code is stored before init goes on to create
            // folders.
            prefEditor.commit();
        }
    }

    /**
     * Runs before createFolders, so the cache folders removed here are made again right after.
     */
    private void performUpdate() {
        //remove old cache folder
        try {
            File oldCacheDir = getOldCacheDir();
            // The old dir sits under the storage root while _ourCacheDir usually sits under the
            // external files dir. The paths are equal only when openPFFolder fell back to the
            // storage root, and then this step is skipped because the cache is wiped below anyway.
            if (oldCacheDir != null && _ourCacheDir != null && !_ourCacheDir.getAbsolutePath().equals(oldCacheDir.getAbsolutePath())) {
                Util.deleteDirRecursive(oldCacheDir);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        //clear DB
        DAO dao = getDao();
        // Uses the DAO created by initDAO, which must already exist at this point.
        dao.clearCache();
        //clean cache
        try {
            File cache = getOurCacheDir();
            if (cache != null) {
                Util.deleteDirRecursive(cache);
            }
        } catch (PFNotFoundException e) {
            e.printStackTrace();
        }

        // clean old files in app dir
        try {
            // Removes every file in the internal files dir, the crash log included; delete fails
            // without error on non-empty subfolders, so those remain.
            File appDir = this._context.getFilesDir();
            if (appDir != null && appDir.exists()) {
                File appDirFiles[] = appDir.listFiles();
                if (appDirFiles != null) {
                    for (File appDirFile : appDirFiles) {
                        appDirFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDAO() {
        _dao = new DAO(_context);

    }

    /**
     * Replaces any earlier helper with a new one; if loading fails the error is printed and the
     * new helper is kept as loaded so far.
     */
    private synchronized void initFavorites() {
        _favHelper = new FavoritesHelper();
        try {
            _favHelper.loadEffectList();
        } catch (PFNotFoundException e) {
            e.printStackTrace();
        } catch (PFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Throwable, errors included, so that any failure of the probe just turns the
     * checker off.
     */
    private void checkSDKVersion() {
        try {
            FeatureChecker.checkAvailable();
            _isCanUseChecker = true;
        } catch (Throwable e) {
            _isCanUseChecker = false;
        }
    }


    /**
     * getExternalFilesDir is called reflectively with a null type; any failure or a null result
     * falls back to the storage root. An existing child folder whose name matches PF_DIR ignoring
     * case is reused, otherwise a path is named but not created here.
     */
    private void openPFFolder() throws PFException {
        File externalStorageDir = null;
        // external files dir looked up reflectively, falls back to the storage root
        try {
            externalStorageDir = (File) Context.class.getMethod("getExternalFilesDir", String.class).invoke(_context, (String) null);
        } catch (Exception ignored) {
            //do nothing
        }
        if (externalStorageDir == null) {
            externalStorageDir = Environment.getExternalStorageDirectory();
        }
        if (externalStorageDir != null) {
            File[] directories = externalStorageDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File dir) {
                    return dir != null && dir.isDirectory() && PF_DIR.equalsIgnoreCase(dir.getName());
                }
            });
            if (directories != null && directories.length > 0) {
                _ourSDDir = directories[0];
            } else {
                _ourSDDir = new File(externalStorageDir, PF_DIR);
            }
        }
        _ourCacheDir = new File(_ourSDDir, ".cache");

        // Looked up again so the result folder is at the storage root whichever base was chosen
        // above.
        externalStorageDir = Environment.getExternalStorageDirectory();
        if (externalStorageDir != null) {
            _ourResultDir = new File(externalStorageDir, PF_DIR);
        }
    }

    /**
     * Returns the .cache folder under the first DalnoRo folder found at the storage root,
     * matched ignoring case, or null if there is none.
     */
    private File getOldCacheDir() {
        File oldCacheDir = null;
        File externalStorageDir = Environment.getExternalStorageDirectory();
        if (externalStorageDir != null) {
            File[] directories = externalStorageDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File dir) {
                    return dir != null && dir.isDirectory() && PF_DIR.equalsIgnoreCase(dir.getName());
                }
            });
            if (directories != null && directories.length > 0) {
                File oldAppDir = directories[0];
                oldCacheDir = new File(oldAppDir, ".cache");
            }
        }
        return oldCacheDir;
    }

    /**
     * @return result of checking whether phone supports multi touch
     */
    public boolean isMultiTouchSupported() {
        // Returns false without probing when the checker is unavailable, so an unprobed device
        // counts as single-touch.
        if (!_isCanUseChecker) return false;
        return FeatureChecker.check(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH,
                _context.getPackageManager());
    }

    /**
     * @return result of checking the camera
     */
    public boolean isHaveCamera() {
        boolean result;
        // From GINGERBREAD on, the camera API can also find a front camera; on older versions the
        // device is assumed to have a camera unless the checker says otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            result = new FindCameraHelper().hasCamera();
        } else {
            result = true;
            if (_isCanUseChecker) {
                result = FeatureChecker.check(PackageManager.FEATURE_CAMERA, _context.getPackageManager());
            }
        }
        return result;
    }

    public boolean isInited() {
        return inited;
    }

    public File getOurResultDir() throws PFNotFoundException {
        if (_ourResultDir == null || !checkSDCardIsAvailable()) {
            throw new PFNotFoundException(stringHelper.getString(R.string.error_cant_open_ph_dir));
        }
        return _ourResultDir;
    }

    public File getOurSDDir() throws PFNotFoundException {
        if (_ourSDDir == null || !checkSDCardIsAvailable()) {
            throw new PFNotFoundException(stringHelper.getString(R.string.error_cant_open_ph_dir));
        }
        return _ourSDDir;
    }

    public File getOurCacheDir() throws PFNotFoundException {
        if (_ourCacheDir == null || !checkSDCardIsAvailable()) {
            throw new PFNotFoundException(stringHelper.getString(R.string.error_cant_open_ph_dir));
        }
        return _ourCacheDir;
    }

    public File getOurCacheResultDir() throws PFNotFoundException {
        if (_ourCacheResultDir == null || !checkSDCardIsAvailable()) {
            throw new PFNotFoundException(stringHelper.getString(R.string.error_cant_open_ph_dir));
        }
        return _ourCacheResultDir;
    }

    public FavoritesHelper getFavHelper() {
        return _favHelper;
    }

    public DAO getDao() {
        return _dao;
    }


    /**
     * @return version of APP
     */
    public String getAppVersion() {
        final PackageInfo _pi = getPackageInfo();
        return _pi != null ? _pi.versionName : "unknown";
    }

    public int getAppCode() {
        final PackageInfo _pi = getPackageInfo();
        // 0 when package info is missing; updateVersion then treats the start as an upgrade.
        return _pi != null ? _pi.versionCode : 0;
    }

    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            // The package is looked up by a fixed name, so the result is null if the installed
            // package name differs.
            pi = _context.getPackageManager().getPackageInfo("com.dalnoro.android", 0);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

    /**
     * Only advertising is set explicitly; every other field keeps the default of a new Config.
     */
    public Config getDefaultConfig() {
        Config cfg = new Config();
        cfg.setAdvertEnabled(false);
        return cfg;
    }

    /**
     * Read once and cached; restore and saveConfig replace the cached value. Missing keys give
     * empty strings, false, tablet UI true, a loading time at epoch 0 and validity 0.
     */
    public Config getConfig() {
        if (_config == null) {
            SharedPreferences pref = _context.getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
            if (pref != null) {
                Config cfg = new Config();
                cfg.setGoogleAnalyticsKey(pref.getString(CONFIG_GA_KEY, ""));
                cfg.setGoogleAnalyticsEnabled(pref.getBoolean(CONFIG_GA_ENABLED_KEY, false));

                cfg.setShowTabletUI(pref.getBoolean(CONFIG_DOES_SHOW_TABLET_UI_KEY, true));

                cfg.setPublisher(pref.getString(CONFIG_ADV_PUBLISHER_KEY, ""));
                cfg.setAdUnit(pref.getString(CONFIG_ADV_ADUNIT_KEY, ""));
                cfg.setBannerMediationId(pref.getString(CONFIG_ADV_BUNNER_MEDIATION_ID_KEY, ""));
                cfg.setFullBannerMediationId(pref.getString(CONFIG_ADV_FULL_BUNNER_MEDIATION_ID_KEY, ""));
                cfg.setLeaderboardMediationId(pref.getString(CONFIG_ADV_LEADER_MEDIATION_ID_KEY, ""));

                cfg.setAdvertEnabled(pref.getBoolean(CONFIG_ADV_ENABLED_KEY, false));
                cfg.setAdvertProvider(pref.getString(CONFIG_ADV_PROVIDER_KEY, ""));
                cfg.setAdspace(pref.getString(CONFIG_ADV_ADSPACE_KEY, ""));
                cfg.setSdkKey(pref.getString(CONFIG_ADV_SDK_KEY, ""));
                cfg.setAppId(pref.getString(CONFIG_ADV_APP_ID, ""));

                cfg.setLoadingTime(new Date(pref.getLong(CONFIG_LOAD_TIME_KEY, 0)));
                cfg.setValidityTime((int) pref.getLong(CONFIG_VALIDITY_TIME_KEY, 0));
                _config = cfg;
            } else {
                _config = getDefaultConfig();
            }
        }
        return _config;
    }

    public boolean isNewUiEnabled() {
        return PFApp.isNewUiEnabled();
    }

    /**
     * clear removes every stored entry first, so the file holds exactly the keys written below. A
     * null cfg resets only the in-memory config to defaults and leaves the stored values in place
     * for the next getConfig in a new instance.
     */
    public synchronized void saveConfig(Config cfg) {
        if (cfg != null) {
            SharedPreferences pref = _context.getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putString(CONFIG_GA_KEY, cfg.getGoogleAnalyticsKey());
            editor.putBoolean(CONFIG_GA_ENABLED_KEY, cfg.isGoogleAnalyticsEnabled());

            editor.putBoolean(CONFIG_DOES_SHOW_TABLET_UI_KEY, cfg.isShowTabletUI());
            editor.putString(CONFIG_ADV_PUBLISHER_KEY, cfg.getPublisher());
            editor.putString(CONFIG_ADV_ADUNIT_KEY, cfg.getAdUnit());
            editor.putString(CONFIG_ADV_BUNNER_MEDIATION_ID_KEY, cfg.getBannerMediationId());
            editor.putString(CONFIG_ADV_FULL_BUNNER_MEDIATION_ID_KEY, cfg.getFullBannerMediationId());
            editor.putString(CONFIG_ADV_LEADER_MEDIATION_ID_KEY, cfg.getLeaderboardMediationId());
            editor.putString(CONFIG_ADV_PROVIDER_KEY, cfg.getAdvertProvider());
            editor.putString(CONFIG_ADV_ADSPACE_KEY, cfg.getAdspace());
            editor.putBoolean(CONFIG_ADV_ENABLED_KEY, cfg.isAdvertEnabled());

            editor.putString(CONFIG_ADV_SDK_KEY, cfg.getSdkKey());
            editor.putString(CONFIG_ADV_APP_ID, cfg.getAppId());

            editor.putLong(CONFIG_VALIDITY_TIME_KEY, cfg.getValidityTime());
            // getTime is called on the loading time, so cfg must carry a non-null loading time.
            editor.putLong(CONFIG_LOAD_TIME_KEY, cfg.getLoadingTime().getTime());

            editor.commit();
            _config = cfg;
        } else {
            _config = getDefaultConfig();
        }
    }

    /**
     * @return device unique id
     */
    public String getUID() {
        // Read on each call from the secure settings; nothing is cached here.
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return name of device
     */
    public String getDeviceName() {
        // Built once and cached. The startsWith test is case-sensitive: manufacturer "maker" with
        // model "maker M1" gives "Maker M1", while model "M1" gives "Maker M1" by joining both;
        // either way the stored result is "Maker%20M1".
        if (_deviceName == null) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                _deviceName = capitalize(model);
            } else {
                _deviceName = capitalize(manufacturer) + " " + model;
            }
            try {
                // URLEncoder turns spaces into "+", which is replaced by "%20"; a literal "+" in
                // the name is already encoded as "%2B" and is not affected by the replace.
                _deviceName = URLEncoder.encode(_deviceName, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e.getMessage(), e);
                _deviceName = "";
            }

        }
        return _deviceName;
    }


    /**
     * Capitalize line.
     *
     * @param s - line to capitalize
     * @return capitalized line
     */
    private String capitalize(String s) {
        // Only the first character changes: "maker" becomes "Maker", "mAKER" becomes "MAKER", and
        // an already upper-case start is returned as is.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Inner class so it can read _isCanUseChecker and _context of the outer instance.
     */
    class FindCameraHelper {


        boolean hasCamera() {
            // True when the checker is unavailable; otherwise true when the camera feature is
            // reported or a front-facing camera is found, so a device that only has a front camera
            // still counts.
            return !_isCanUseChecker || FeatureChecker.check(PackageManager.FEATURE_CAMERA, _context.getPackageManager())
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && findFrontFacingCamera() >= 0;
        }

        /**
         * Returns the index of the first front-facing camera, or -1 when there is none or the API
         * level is below GINGERBREAD.
         */
        int findFrontFacingCamera() {
            int cameraId = -1;
            // Search for the front facing camera
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            }
            return cameraId;
        }
    }

    /**
     * Resolves string resources for the error messages; it holds its own Context, separate from
     * _context.
     */
    static class StringHelper {

        private final Context context;

        StringHelper(Context context) {
            this.context = context;
        }

        String getString(int id) {
            return context.getString(id);
        }

    }
}
