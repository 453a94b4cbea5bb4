// Stand-in for the VK Android SDK (com.vk.sdk), which is not served by any registry here and whose
// servers can't be reached. Login starts the stand-in VKServiceActivity for a result; it succeeds
// at once, and the caller's onActivityResult hands the result to VKSdk.onActivityResult, which
// keeps the token and tells the callback. Requests go to the replacement server (VKRequest).
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
	private static final int LOGIN_REQUEST = 0x564b;

	public static boolean isLoggedIn() {
		return VKAccessToken.currentToken() != null;
	}

	public static void login(Activity activity, String... scope) {
		activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), LOGIN_REQUEST);
	}

	public static void logout() {
		VKAccessToken.setCurrent(null);
	}

	/**
	 * False for a result that is not the login's. A login left without a token is reported as
	 * canceled (error code -102).
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != LOGIN_REQUEST) {
			return false;
		}
		String token = data != null ? data.getStringExtra(VKServiceActivity.EXTRA_TOKEN) : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			VKAccessToken accessToken = new VKAccessToken(token);
			VKAccessToken.setCurrent(accessToken);
			callback.onResult(accessToken);
		} else {
			callback.onError(new VKError(VKError.VK_CANCELED, "Canceled"));
		}
		return true;
	}
}
