/*
 * Turns the server's config JSON into a Config holding the analytics id, the ad unit and the ad
 * placements. Only the first advert whose provider is "admob" is used. Any missing or disabled
 * piece becomes null.
 */
package com.dalnoro.android.data;

import com.dalnoro.android.data.model.Config;
import com.dalnoro.android.data.model.json.AdvertJson;
import com.dalnoro.android.data.model.json.AnalyticsJson;
import com.dalnoro.android.data.model.json.ConfigJson;

import java.util.List;

class DataConvertor {

    private static final String ADMOB_PROVIDER = "admob";

    static Config convertConfigFromJson(ConfigJson conf) {
        AdvertJson advert = findAdmobAdvert(conf.getAdverts());
        return new Config(
                getAnalyticsIdFromJson(conf.getAnalytics()),
                getAdvertUnitIdFromJson(advert),
                getAdvertPlacementsFromJson(advert)
        );
    }

    /**
     * Returns the first matching advert in list order, or null for a null list or when none
     * matches.
     */
    private static AdvertJson findAdmobAdvert(List<AdvertJson> advers) {
        if (advers == null) {
            return null;
        }
        for (AdvertJson advert : advers) {
            if (advert.getProvider().equals(ADMOB_PROVIDER)) {
                return advert;
            }
        }
        return null;
    }

    private static String getAnalyticsIdFromJson(AnalyticsJson analDto) {
        if (analDto == null) {
            return null;
        }

        // Enabled is a Boolean, so null counts as disabled and the null check prevents an unboxing
        // exception.
        if (analDto.getEnabled() != null && analDto.getEnabled()) {
            return analDto.getId();
        }
        return null;
    }

    private static String getAdvertUnitIdFromJson(AdvertJson advert) {
        if (advert == null) {
            return null;
        }

        if (advert.getEnabled() != null && advert.getEnabled()) {
            return advert.getAdunit();
        }
        return null;
    }

    /**
     * Placements are returned even for a disabled advert; only the ad unit depends on the enabled
     * flag.
     */
    private static List<String> getAdvertPlacementsFromJson(AdvertJson advert) {
        if (advert == null) {
            return null;
        }
        return advert.getPlacements();
    }
}
