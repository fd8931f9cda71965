// Stand-in for the in-app billing helper's IabResult: a response code and message.
package com.quareVel.inappbilling.util;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	/**
	 * The message is kept as given, while the helper's IabResult adds a description of the
	 * response code.
	 */
	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
