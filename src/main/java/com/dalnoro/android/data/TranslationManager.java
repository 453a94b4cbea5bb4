/*
 * Loads UI strings from JSON locale files and looks them up by section and key. loadLocale first
 * tries a downloaded file in the files directory, then the bundled asset, for the preferred
 * language, then both again for "en". updateLocale downloads fresh files into the files directory.
 * They take effect only at the next loadLocale, which setPreferredLanguage triggers. cleanCaches
 * deletes downloaded files so the bundled assets apply again. setPreferredLanguage must be called
 * before getString or updateLocale, which use translation and preferredLanguage.
 */
package com.dalnoro.android.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.data.server.OnlineData;
import com.dalnoro.android.data.server.ServerAccessor;
import com.dalnoro.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TranslationManager {

    private static final String LOCALES_FOLDER = "locales";
    private static final String defaultLanguage = "en";

    private Context context;
    private String preferredLanguage;
    private String currentLanguage;

    private Translation translation;

    public TranslationManager(Context context) {
        this.context = context;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
        this.loadLocale();
    }

    /**
     * A missing translation returns the key itself, so key "title" with no entry shows "title".
     */
    public String getString(Translation.Section section, String key) {
        String localizedString = this.translation.get(section, key);

        if (localizedString == null) {
            return key;
        }
        return localizedString;
    }

    /**
     * When the loaded language differs from the preferred one, such as "en" after "fr" had no
     * file, both files are downloaded. Otherwise only the preferred one is. The active translation
     * is not reloaded here.
     */
    public void updateLocale() {
        if (!preferredLanguage.equals(this.currentLanguage)) {
            this.updateLocaleForLanguage(this.currentLanguage);
        }

        this.updateLocaleForLanguage(this.preferredLanguage);
    }

    /**
     * Download or save failures are printed and skipped, leaving the app running on what it
     * already has.
     */
    private void updateLocaleForLanguage(String language) {
        OnlineData onlineData = null;

        try {
            onlineData = ServerAccessor.getInstance().getOnlineDataForTranslations(language);
        } catch (DataLoadingException e) {
            e.printStackTrace();
            return;
        }

        if (onlineData == null) {
            return;
        }

        String filePath = getRelativeFilePathForLanguage(language);
        File file = new File(context.getFilesDir(), filePath);

        try {
            Util.ensureFileExists(file);
            Util.saveInputStreamToFile(onlineData.getInputStream(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first source that yields a map wins. currentLanguage records the language actually used,
     * so preferred "de" with no files gives "en". If all four sources fail, Translation receives
     * null.
     */
    private void loadLocale() {
        HashMap<String, HashMap<String, String>> locale = null;
        String language = preferredLanguage;

        locale = loadSavedLocale(language);

        if (locale == null) {
            locale = loadPrecachedLocale(language);
        }

        if (locale == null) {
            locale = loadSavedLocale(defaultLanguage);
            language = defaultLanguage;
        }

        if (locale == null) {
            locale = loadPrecachedLocale(defaultLanguage);
            language = defaultLanguage;
        }

        translation = new Translation(locale);
        currentLanguage = language;
    }

    /**
     * Uses the same relative path as downloaded files, so a downloaded locale takes precedence
     * over the bundled asset of that language.
     */
    private HashMap<String, HashMap<String, String>> loadPrecachedLocale(String language) {
        HashMap<String, HashMap<String, String>> locale = null;
        String relativeFilePath = getRelativeFilePathForLanguage(language);
        InputStream is = null;

        try {
            is = context.getAssets().open(relativeFilePath);
        } catch (IOException e) {
            return locale;
        }

        locale = loadLocaleFromInputStream(is);
        try {
            is.close();
        } catch (IOException e) {
            return null;
        }
        return locale;
    }

    /**
     * Any parse exception returns null, so a corrupt downloaded file falls back to the bundled
     * asset.
     */
    private HashMap<String, HashMap<String, String>> loadSavedLocale(String language) {
        HashMap<String, HashMap<String, String>> locale = null;
        String relativeFilePath = getRelativeFilePathForLanguage(language);
        File file = new File(context.getFilesDir(), relativeFilePath);
        if (!file.exists()) {
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            locale = loadLocaleFromInputStream(is);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // closing failure does not affect the loaded locale
            }
        }

        return locale;
    }

    /**
     * Expects a top-level object whose "response" object maps section to key to string, for
     * example {"response":{"main":{"title":"Hello"}}}. Closing the reader also closes the given
     * stream.
     */
    private HashMap<String, HashMap<String, String>> loadLocaleFromInputStream(InputStream is) {
        InputStreamReader ir = new InputStreamReader(is);
        JsonElement jse = new JsonParser().parse(ir);
        JsonObject response = jse.getAsJsonObject().getAsJsonObject("response");
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();
        HashMap<String, HashMap<String, String>> locale = new Gson().fromJson(response, type);
        try {
            ir.close();
        } catch (IOException e) {
            return null;
        }
        return locale;
    }

    private String getRelativeFilePathForLanguage(String language) {
        // For "fr" this gives "locales/locale_fr.json", used both under the files directory and in
        // assets.
        return LOCALES_FOLDER + "/locale_" + language + ".json";
    }

    /**
     * Deletes only the downloaded files directly in the locales folder; bundled assets are
     * untouched.
     */
    public void cleanCaches() {
        File localesFolder = new File(context.getFilesDir(), LOCALES_FOLDER);
        File[] containingFiles = localesFolder.listFiles();
        if (containingFiles != null) {
            for (File file : containingFiles) {
                file.delete();
            }
        }
    }
}
