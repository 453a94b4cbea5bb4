/*
 * Login failure carrying a retry hint; the Throwable constructor leaves the hint false by Java
 * default.
 */
package com.dalnoro.android.activity.social.core.common;

public class SocialLoginException extends Exception {
    private boolean isWorthToTryAgain;

    public SocialLoginException(boolean worthToTryAgain)
    {
        isWorthToTryAgain = worthToTryAgain;
    }
    public SocialLoginException(Throwable t)
    {
        super(t);
    }

    public boolean isWorthToTryAgain()
    {
        return isWorthToTryAgain;
    }
}
