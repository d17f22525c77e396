package com.landafen.Common;

/**
 * Receives an API answer on the main thread: code 1 with the body on success, 2 with the body when
 * the server answered with an error status, 3 with the error's message when no answer came.
 */
public interface OnJSONResponseCallback {
    void onResponseFetched(int code, String response);
}
