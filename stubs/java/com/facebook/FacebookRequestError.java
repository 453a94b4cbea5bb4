// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. Why a Graph request failed: the error the server answered
// (status, code, type, message) or the exception that kept the request from being answered.
package com.facebook;

public final class FacebookRequestError {
	private final int requestStatusCode;
	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	public FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
		this.requestStatusCode = requestStatusCode;
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public FacebookRequestError(Exception exception) {
		this.requestStatusCode = -1;
		this.errorCode = -1;
		this.errorType = null;
		this.errorMessage = exception.getMessage() != null ? exception.getMessage() : exception.toString();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: " + errorType
				+ ", errorMessage: " + errorMessage + "}";
	}
}
