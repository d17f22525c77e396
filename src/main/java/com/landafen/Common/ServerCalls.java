package com.landafen.Common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ServerCalls {

    /**
     * POSTs the params to the url with the given client and calls back on the calling (main)
     * thread: 1 and the body on success, 2 and the body on an HTTP error, 3 and the error's message
     * when no answer came. The progress dialog, when given, is dismissed first.
     */
    public static void makePostApiCallWithoutToken(AsyncHttpClient client, final OnJSONResponseCallback callback, Activity mActivity,
                                                   final ProgressDialog mProgressDialog, String url, RequestParams params) {
        client.post(mActivity, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismiss(mProgressDialog);
                callback.onResponseFetched(1, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismiss(mProgressDialog);
                if (responseString != null) {
                    callback.onResponseFetched(2, responseString);
                } else {
                    callback.onResponseFetched(3, String.valueOf(throwable.getMessage()));
                }
            }
        });
    }

    private static void dismiss(ProgressDialog mProgressDialog) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
