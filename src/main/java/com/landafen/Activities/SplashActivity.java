/*
 * Runs the app's splash screen. After five seconds the splash panel animates away and a welcome
 * panel with two buttons appears. When started with "type" and "id" extras, it fetches group
 * categories and then groups from the server into Realm, and afterwards opens a screen chosen by
 * the type. Without those extras it only starts the app sync. On every resume it sends the stored
 * device token to the server, or asks Firebase for one. The flag isCallSuccess is shared: the
 * group response and a timeout set it, and a polling thread reads it.
 */
package com.landafen.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.PrefManager;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity mActivity = this;
    private LinearLayout splashLL, welcomeLL, startAsUserLL,addGroupLL;
    private AppManager manager;
    /**
     * Delay in milliseconds before the splash panel starts animating out.
     */
    private final long sleepTime = 5000;
    private ProgressDialog mProgressDialog;
    private AsyncHttpClient client;
    private Handler handler;
    private Runnable runnable;
    /**
     * Set from the network callback and the timeout runnable, and read by the background loop in
     * waitForCallResponse to decide when to navigate.
     */
    boolean isCallSuccess = false;
    private Realm realm;
    /**
     * Taken from the launch intent; stays empty on a plain launch, so the group callback then
     * navigates nowhere.
     */
    String type = "";
    /**
     * Group id from the launch intent; used for the Realm lookup and passed in the bundle when
     * type is "2".
     */
    long id = 0;int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initActivity();
        addSplashWait();
    }

    @Override
    public void onBackPressed() {
        manager.finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first start, so the token save or Firebase lookup
        // repeats each time the screen returns to the foreground.
        checkDeviceID();
    }

    @Override
    public void onPause() {
        // checkDeviceID registers the receiver again on resume while there is no token.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initActivity() {
        manager = new AppManager(mActivity);
        // This instance is held for the activity's life and is the one both parse methods write
        // through.
        realm = Realm.getDefaultInstance();
        client = new AsyncHttpClient();
        handler = new Handler();

        // Both extras must be present; otherwise the category and group fetch is skipped entirely.
        if (getIntent().hasExtra("type") && getIntent().hasExtra("id")) {
            type = getIntent().getStringExtra("type");
            status = getIntent().getIntExtra("status",1);
            id = getIntent().getLongExtra("id", 0);
            // The dialog is shown only for a non-empty type; the group callback dismisses it.
            if (type != null && !type.equals(""))
                showProgressDialog();

            // Starts the chain: the category call's callback always goes on to makeGetGroupCall,
            // and that callback handles navigation.
            makeGetCatCall();
        } else {
            manager.app.startSync();
        }

        // Applies the app font to the whole content view, before the panels are looked up.
        manager.fontType.setFontType(findViewById(android.R.id.content));

        splashLL = findViewById(R.id.splashLL);
        welcomeLL = findViewById(R.id.welcomeLL);
        startAsUserLL = findViewById(R.id.startAsUserLL);
        addGroupLL = findViewById(R.id.addGroupLL);
        startAsUserLL.setOnClickListener(this);
        addGroupLL.setOnClickListener(this);
    }


    private void addSplashWait() {
        // Uses a fresh Handler rather than the field, so removeCallbacks in startActByType does
        // not cancel this delayed animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Slides the splash panel down by its own height while fading it out over 500 ms;
                // the welcome panel is swapped in only when this ends.
                splashLL.animate().translationY(splashLL.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        splashLL.setVisibility(View.GONE);
                        welcomeLL.setVisibility(View.VISIBLE);
                        welcomeLL.setAlpha(0.0f);
                        welcomeLL.setScaleX(0.0f);
                        welcomeLL.setScaleY(0.0f);
                        // The welcome panel starts invisible at zero scale, then grows and fades
                        // in over 800 ms.
                        welcomeLL.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).start();
                    }
                });

            }
        }, sleepTime);
    }

    @Override
    public void onClick(View v) {
        // Matches by the view instance that was clicked; each button opens its screen with 0 as
        // the second argument.
        if (v.equals(startAsUserLL)) {
            manager.startActivity(MainActivity.class, 0);
        } else if (v.equals(addGroupLL)) {
            manager.startActivity(AddGroupActivity.class, 0);
        }
    }

    /**
     * Shows the dialog and polls isCallSuccess once a second on a worker thread. When the flag
     * turns true, it runs startActByType on the UI thread. For example, if the response lands at
     * 3.2 s, the 4 s check sees the flag and navigates.
     */
    private void waitForCallResponse(final int type) {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean shouldRun = false;
                while (!shouldRun) {
                    try {
                        // An interrupt is only printed; the loop keeps polling until the flag is
                        // set.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                    }
                    if (isCallSuccess) {
                        shouldRun = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActByType(type);
                            }
                        });
                    }
                }
            }
        }).start();

        // Give up on pending requests after a timeout so the waiting thread can finish
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!isCallSuccess) {
                    // Cancels every pending request on this shared client, not only the group
                    // call, and then sets the flag so the polling thread can exit.
                    client.cancelAllRequests(true);
                    isCallSuccess = true;
                }
            }
        };
        // 10 * 1000 ms gives the response ten seconds before the timeout fires.
        handler.postDelayed(runnable, 10 * 1000);
    }

    /**
     * Removes the pending timeout so it cannot cancel later requests, and closes the dialog. Only
     * 1 (MainActivity) and 2 (AddGroupActivity) navigate; any other value just does this cleanup.
     */
    public void startActByType(int i) {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (i == 1) {
            manager.startActivity(MainActivity.class, 0);
        }
        else if (i == 2) {
            manager.startActivity(AddGroupActivity.class, 0);
        }
    }

    private boolean isDeviceToken;
    private String deviceID;

    public void checkDeviceID() {
        deviceID = PrefManager.getMyStringPref(mActivity, manager.DEVICE_ID_PREF);
        // A stored value shorter than 6 characters counts as having no token.
        if (deviceID.length() < 6) {
            // Resetting the flag lets registerFCM retry once at once before it falls back to the
            // broadcast receiver.
            isDeviceToken = false;
            registerFCM();
        } else {
            makeLoginCall();
        }
    }

    public void makeLoginCall() {
        String url = Constants.appBaseURL + "save-device-token";
        RequestParams params = new RequestParams();

        // Reads the token from preferences again instead of using the deviceID field. Type is sent
        // as the constant 2.
        params.put("device_token", PrefManager.getMyStringPref(mActivity, manager.DEVICE_ID_PREF));
        params.put("type", 2);
        OnJSONResponseCallback response = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int responseCode, String responseString) {
                switch (responseCode) {
                    case 1:
                        // Only response code 1 records IS_TOKEN; all other codes leave preferences
                        // untouched.
                        PrefManager.setMyBooleanPref(mActivity, "IS_TOKEN", true);
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        break;
                }
            }
        };
        // Passes the current dialog, which may still be null, rather than the activity.
        ServerCalls.makePostApiCallWithoutToken(client, response, null, mProgressDialog, url, params);
    }

    /**
     * A token that is available now is only stored here; it reaches the server on the next
     * checkDeviceID. Trace of a missing token: the first call sees null with the flag false, sets
     * it and recurses; the second null then registers the receiver. Any exception is only printed.
     */
    private void registerFCM() {
        try {
            String tt = FirebaseInstanceId.getInstance().getToken();
            if (tt != null) {
                PrefManager.setMyStringPref(mActivity, manager.DEVICE_ID_PREF, tt);
            } else if (isDeviceToken == false) {
                isDeviceToken = true;
                registerFCM();
            } else {
                LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                        new IntentFilter("tokenReceiver"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the broadcast "token" extra; it does not call the server itself, so the upload waits
     * for the next resume.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newToken = intent.getStringExtra("token");
            if (newToken != null) {
                PrefManager.setMyStringPref(mActivity, Constants.DEVICE_ID_PREF, newToken);
            }
        }
    };

    /**
     * Creates one dialog lazily and reuses it on later calls, so repeated calls re-show the same
     * instance.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setMessage("Loading data.....");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void makeGetCatCall() {
        // Requests categories with id 0, so the whole list is fetched each time.
        String url = Constants.appBaseURL + "get/group/categories";
        RequestParams params = new RequestParams();

        params.put("id", 0);
        OnJSONResponseCallback response = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int responseCode, String responseString) {
                switch (responseCode) {
                    case 1:
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // deleteAll removes every object of every Realm model, groups
                                // included. As a result, the following group call finds no stored
                                // ids and sends 0.
                                realm.deleteAll();
                            }
                        });
                        parseResponse(responseString);
                        break;
                }
                // Runs whatever the response code, so a failed category fetch still leads to the
                // group fetch and navigation.
                makeGetGroupCall();
            }
        };
        ServerCalls.makePostApiCallWithoutToken(client, response, mActivity, null, url, params);
    }

    /**
     * Upserts each entry of success.group_categories by id inside one transaction. Missing fields
     * fall back to the opt defaults. A parse error is only printed, leaving Realm as the earlier
     * delete left it.
     */
    public void parseResponse(String responseObj) {
        try {
            final JSONObject result = new JSONObject(responseObj);
            JSONObject success = result.optJSONObject("success");
            if (success != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        JSONArray jsonArray = success.optJSONArray("group_categories");
                        if (jsonArray == null) {
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            long id = jsonObj.optLong("id");
                            int detail = jsonObj.optInt("detail");
                            String category_name = jsonObj.optString("category_name");

                            // Updates an existing row when the id is already stored, otherwise
                            // creates one; copyToRealmOrUpdate then writes it.
                            CategoryStruct struct = realm.where(CategoryStruct.class).equalTo("id", id).findFirst();
                            if (struct == null) {
                                struct = new CategoryStruct();
                                struct.setId(id);
                            }
                            struct.setCatNameStr(category_name);
                            struct.setIconIndex(detail);
                            // Keeps the server's order: if getRealmID returns T, the entries get
                            // T, T+1, T+2 and so on.
                            struct.setTimeStamp(manager.getRealmID() + i);
                            realm.copyToRealmOrUpdate(struct);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void makeGetGroupCall() {
        // Uses the highest stored group id as a cursor; with no groups the max is null and 0 is
        // sent. For example, if ids 5 and 42 are stored, 42 is sent.
        Number number = realm.where(GroupStruct.class).max("id");
        long serverID = 0;
        if (number != null) {
            serverID = number.longValue();
        }
        String url = Constants.appBaseURL + "get/groups";
        RequestParams params = new RequestParams();

        params.put("id", serverID);
        OnJSONResponseCallback response = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int responseCode, String responseString) {
                // Set for every response code, so a waiting poll loop ends even on failure.
                isCallSuccess = true;
                switch (responseCode) {
                    case 1:
                        parseGroupResponse(responseString);
                        break;
                }
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // Type "2" opens the group detail only if the fetch succeeded and the group is now
                // stored; otherwise it opens the list with the same id. Type "1" opens
                // MainActivity, and any other value stays here.
                if (type != null && !type.equals("")) {
                    if (type.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", id);
                        if(responseCode==1&&realm.where(GroupStruct.class).equalTo("id", id).count()>0){
                            manager.startActivityWithDataBundle(GroupDetailActivity.class, bundle, 0);
                        }else {
                            manager.startActivityWithDataBundle(GroupsListActivity.class, bundle, 0);
                        }
                    } else if (type.equals("1")) {
                        manager.startActivity(MainActivity.class, 0);
                    }
                }
            }
        };
        ServerCalls.makePostApiCallWithoutToken(client, response, mActivity, null, url, params);
    }

    /**
     * Parses success.groups within one transaction and upserts rows by id. A parse error is only
     * printed and nothing is written.
     */
    public void parseGroupResponse(String responseObj) {
        try {
            final JSONObject result = new JSONObject(responseObj);
            JSONObject success = result.optJSONObject("success");
            if (success != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        JSONArray jsonArray = success.optJSONArray("groups");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                long id = jsonObj.optLong("id");
                                int detail = jsonObj.optInt("detail");
                                int category_id = jsonObj.optInt("category_id");
                                int status = jsonObj.optInt("status");
                                String group_name = jsonObj.optString("group_name");
                                String link = jsonObj.optString("link");
                                String email = jsonObj.optString("email");

                                // only active groups are stored
                                if (status == 1) {
                                    GroupStruct struct = realm.where(GroupStruct.class).equalTo("id", id).findFirst();
                                    if (struct == null) {
                                        struct = new GroupStruct();
                                        struct.setId(id);
                                    }
                                    struct.setGroupLinkStr(link);
                                    struct.setEmailStr(email);
                                    struct.setGroupNameStr(group_name);
                                    struct.setCatId(category_id);
                                    struct.setStatus(status);
                                    struct.setIconIndex(detail);
                                    // The timestamp offset uses the index in the full array, so
                                    // skipped inactive entries leave gaps; for example, stored
                                    // indexes 0 and 2 get T and T+2.
                                    struct.setTimeStamp(manager.getRealmID() + i);
                                    realm.copyToRealmOrUpdate(struct);
                                }
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
