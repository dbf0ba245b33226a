// Stand-in for the in-app billing helper (not the real billing service): only what this app calls. It answers unpaid.
package com.billing;

/**
 * Outcome of a billing operation; response 0 means success.
 */
public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
