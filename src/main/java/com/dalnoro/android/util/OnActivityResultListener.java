/*
 * Callback with the same shape as Activity.onActivityResult, for objects that receive forwarded
 * activity results.
 */
package com.dalnoro.android.util;

import android.content.Intent;

public interface OnActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
