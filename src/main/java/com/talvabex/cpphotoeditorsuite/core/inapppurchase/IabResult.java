package com.talvabex.cpphotoeditorsuite.core.inapppurchase;

/**
 * Outcome of a billing operation: a response code (0 is success; IabHelper lists the others) and a
 * message that ends with the code's description, e.g. "Unable to buy item (response: 7:Item Already Owned)".
 */
public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
