// Stand-in for the VK Android SDK (com.vk.sdk), which is not served by any registry here and whose
// servers can't be reached. How the login result is reported.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
	void onResult(RESULT res);

	void onError(VKError error);
}
