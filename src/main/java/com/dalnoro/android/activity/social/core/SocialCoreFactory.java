/*
 * Hands out one shared backend instance per social network type, creating each lazily on first
 * request and keeping it in a static field, so login state and the registered listener stay with
 * that instance for every caller.
 */
package com.dalnoro.android.activity.social.core;

import com.dalnoro.android.activity.social.core.fb.FbSocialCore;
import com.dalnoro.android.activity.social.core.vk.VkSocialCore;

public class SocialCoreFactory {

    public static class SocialType
    {
        public static final int Facebook = 1;
        public static final int VKontakte = 2;
    }

    private static FbSocialCore fbCore = null;
    private static VkSocialCore vkCore = null;


    public static SocialCore getCore(int socialType)
    {
        SocialCore core = null;
        // Any type other than the two SocialType constants matches no case, so null is returned.
        switch (socialType)
        {
            case SocialType.Facebook:
                core = getFbSocial();
                break;
            case SocialType.VKontakte:
                core = getVkSocial();
                break;
        }
        return core;
    }

    private static FbSocialCore getFbSocial()
    {
        if (fbCore == null)
            fbCore = new FbSocialCore();

        return fbCore;
    }
    private static VkSocialCore getVkSocial()
    {
        if (vkCore == null)
            vkCore = new VkSocialCore();

        return vkCore;
    }
}
