// Stand-in for the VK Android SDK (com.vk.sdk), which is not served by any registry here and whose
// servers can't be reached. The login screen VKSdk.login starts for a result: it asks nothing and
// finishes at once with RESULT_OK and a new access token, which VKSdk.onActivityResult takes.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VKServiceActivity extends Activity {
	static final String EXTRA_TOKEN = "com.vk.sdk.token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "stand-in-token"));
		finish();
	}
}
