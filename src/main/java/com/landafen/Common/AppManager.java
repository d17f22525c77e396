package com.landafen.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landafen.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A screen's helper: its application, navigation, dialogs, ids and images.
 */
public class AppManager implements Constants {

    public MyApplication app;
    public FontType fontType;
    private Activity mActivity;

    /**
     * Makes the activity the app's current one.
     */
    public AppManager(Activity mActivity) {
        this.mActivity = mActivity;
        app = (MyApplication) mActivity.getApplication();
        app.setActivity(mActivity);
        fontType = new FontType(app);
    }

    public void finishActivity() {
        mActivity.finish();
    }

    /**
     * Starts the activity, with the given intent flags.
     */
    public void startActivity(Class<?> activityClass, int flags) {
        mActivity.startActivity(new Intent(mActivity, activityClass).addFlags(flags));
    }

    /**
     * Starts the activity with the bundle as its extras, and the given intent flags.
     */
    public void startActivityWithDataBundle(Class<?> activityClass, Bundle bundle, int flags) {
        mActivity.startActivity(new Intent(mActivity, activityClass).putExtras(bundle).addFlags(flags));
    }

    public void showDialog(String title, String message) {
        showDialog(null, title, message);
    }

    /**
     * Shows an alert with one button; its press calls back, when a callback is given.
     */
    public void showDialog(final OnIndexCallBack callBack, String title, String message) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.onIndexFetched(which);
                        }
                    }
                })
                .show();
    }

    /**
     * An id that grows with time: the current time in seconds.
     */
    public long getRealmID() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Loads the image at the url into the view on a worker thread, the progress bar (if any)
     * showing meanwhile; the fallback drawable shows when the image can't be had.
     */
    public void imgLoad(final ImageView imageView, final String url, final ProgressBar progressBar, final int fallbackDrawable) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (image != null) {
                            imageView.setImageBitmap(image);
                        } else {
                            imageView.setImageResource(fallbackDrawable);
                        }
                    }
                });
            }
        }).start();
    }
}
