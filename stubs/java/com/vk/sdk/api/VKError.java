// Stand-in for the VK Android SDK (com.vk.sdk.api), which is not served by any registry here and
// whose servers can't be reached. Why a login or request failed: the API's error_code and
// error_msg, or the failure that kept the request from being answered (code VK_REQUEST_FAILED).
package com.vk.sdk.api;

public class VKError {
	public static final int VK_CANCELED = -102;
	public static final int VK_REQUEST_FAILED = -105;

	public final int errorCode;
	public final String errorMessage;

	public VKError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
