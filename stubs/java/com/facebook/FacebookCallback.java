// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. How an operation such as login reports back.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
