/*
 * Sets up the app process and keeps shared state for its screens. onCreate initialises Realm,
 * starts the crash reporter and fills a fixed list of category icons. startSync opens the default
 * Realm and an HTTP client, then fetches categories. The category callback always goes on to fetch
 * groups. On a successful response, each fetch wipes its stored table and refills it from the
 * JSON. Fonts and server calls rely on the activity set through setActivity. startSync must run
 * after onCreate, because it needs the default Realm configuration.
 */
package com.landafen;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.devs.acr.AutoErrorReporter;
import com.landafen.Common.Constants;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    public HashMap<Integer, GroupStruct> hashMap;
    public CategoryStruct categoryStruct;
    /**
     * Set by screens through setActivity. The font getters and both server calls read it.
     */
    private Activity mActivity;
    private Typeface normalTypeface, boldTypeface;
    /**
     * Icon drawable ids in the order they are added below, 52 entries in all.
     */
    public ArrayList<Integer> categoryIconList;
    public String emailStr, passwordStr;
    /**
     * Null until startSync runs. Every callback below writes through this instance.
     */
    public Realm realm;
    private AsyncHttpClient client;
    /**
     * Set to true as soon as the group callback runs, whether or not the call succeeded.
     */
    public boolean isCallSuccess=false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        categoryIconList = new ArrayList<Integer>();
        // Must come before any Realm.getDefaultInstance call, which includes startSync.
        onRealmInit();

        onErrorReportInit();

        initActivity();


    }

    /**
     * Each call replaces the realm and client fields and starts the category-then-group chain
     * again.
     */
    public void startSync() {
        realm = Realm.getDefaultInstance();
        client = new AsyncHttpClient();
        makeGetCatCall();

    }


    private void onErrorReportInit() {
        AutoErrorReporter.get(this).setEmailAddresses("crash-reports@mail.example").setEmailSubject("Auto Crash Report").start();
    }

    private void initActivity() {

        categoryIconList = new ArrayList<>();
        loadCategoryIcon();
    }


    private void loadCategoryIcon() {

        categoryIconList.add(R.drawable.i1);
        categoryIconList.add(R.drawable.i2);
        categoryIconList.add(R.drawable.l1);

        categoryIconList.add(R.drawable.i3);
        categoryIconList.add(R.drawable.n11);
        categoryIconList.add(R.drawable.l2);

        categoryIconList.add(R.drawable.i24);
        categoryIconList.add(R.drawable.i25);
        categoryIconList.add(R.drawable.l3);

        categoryIconList.add(R.drawable.i28);
        categoryIconList.add(R.drawable.n1);
        categoryIconList.add(R.drawable.l4);

        categoryIconList.add(R.drawable.i26);
        categoryIconList.add(R.drawable.i27);
        categoryIconList.add(R.drawable.l5);

        categoryIconList.add(R.drawable.n2);
        categoryIconList.add(R.drawable.i29);
        categoryIconList.add(R.drawable.l6);

        categoryIconList.add(R.drawable.i4);
        categoryIconList.add(R.drawable.n3);
        categoryIconList.add(R.drawable.l7);

        categoryIconList.add(R.drawable.i5);
        categoryIconList.add(R.drawable.i6);
        categoryIconList.add(R.drawable.n4);

        categoryIconList.add(R.drawable.n5);
        categoryIconList.add(R.drawable.i7);
        categoryIconList.add(R.drawable.n6);

        categoryIconList.add(R.drawable.i8);
        categoryIconList.add(R.drawable.n8);
        categoryIconList.add(R.drawable.i9);

        categoryIconList.add(R.drawable.n10);
        categoryIconList.add(R.drawable.i10);
        categoryIconList.add(R.drawable.n20);

        categoryIconList.add(R.drawable.i11);
        categoryIconList.add(R.drawable.n19);
        categoryIconList.add(R.drawable.i12);

        categoryIconList.add(R.drawable.n18);
        categoryIconList.add(R.drawable.i13);
        categoryIconList.add(R.drawable.i14);

        categoryIconList.add(R.drawable.i15);
        categoryIconList.add(R.drawable.i17);
        categoryIconList.add(R.drawable.i18);

        categoryIconList.add(R.drawable.i19);
        categoryIconList.add(R.drawable.i20);
        categoryIconList.add(R.drawable.n12);

        categoryIconList.add(R.drawable.i21);
        categoryIconList.add(R.drawable.n16);
        categoryIconList.add(R.drawable.i22);

        categoryIconList.add(R.drawable.n15);
        categoryIconList.add(R.drawable.i23);
        categoryIconList.add(R.drawable.n14);

        categoryIconList.add(R.drawable.n13);

    }


    private void onRealmInit() {
        Realm.init(this);
        // On a schema change the local database is deleted rather than migrated. Its contents are
        // rebuilt by the next sync.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfiguration);

    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }


    /**
     * Created once and cached. setActivity must have been called first, because the asset manager
     * comes from that activity.
     */
    public Typeface getNormalFontType() {
        if (normalTypeface == null) {
            normalTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        }
        return normalTypeface;

    }

    public Typeface getBoldFontType() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");
        }
        return boldTypeface;

    }


    /**
     * Posts id 0 to the categories endpoint, then, inside the callback, chains on to the groups
     * call.
     */
    public void makeGetCatCall() {
        String url = Constants.appBaseURL + "get/group/categories";

        RequestParams params = new RequestParams();
        params.put("id", 0);

        OnJSONResponseCallback responseCallback = new OnJSONResponseCallback() {

            @Override
            public void onResponseFetched(int statusCode, String response) {

                // The stored categories are cleared only when statusCode is 1. Any other code
                // leaves the old rows in place.
                if (statusCode == 1) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmResults<CategoryStruct> categories = realm.where(CategoryStruct.class).findAll();
                            // The wipe runs in its own transaction before parsing. If the response
                            // has no "success" object, the table stays empty.
                            categories.deleteAllFromRealm();
                        }
                    });


                    parseResponse(response);
                }
                // Runs after both success and failure, so a failed category fetch does not block
                // the group fetch.
                makeGetGroupCall();
            }
        };
        ServerCalls.makePostApiCallWithoutToken(client, responseCallback, getActivity(), null, url, params);

    }

    public void parseResponse(String response) {
        try {
            // success is captured by the transaction below, so it is never reassigned.
            JSONObject success = new JSONObject(response).optJSONObject("success");
            if (success != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        JSONArray array = success.optJSONArray("group_categories");
                        if (array == null)
                            return;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            long cId = object.optLong("id");
                            int icon = object.optInt("detail");
                            String name = object.optString("category_name");
                            // Just after the wipe in makeGetCatCall this lookup finds nothing, so
                            // every category is created new. It still updates a row when the
                            // method is called without that wipe.
                            CategoryStruct category = realm.where(CategoryStruct.class).equalTo("id", cId).findFirst();
                            if (category == null) {
                                category = new CategoryStruct();
                                category.setId(cId);
                            }

                            category.setCatNameStr(name);
                            category.setIconIndex(icon);
                            // Seconds plus the position in the array keeps response order. At 1000
                            // s, items 0, 1 and 2 get 1000, 1001 and 1002.
                            long timeStamp = (System.currentTimeMillis() / 1000) + i;

                            category.setTimeStamp(timeStamp);
                            // Inserts a new row or overwrites the row with the same id, so ids
                            // repeated in the array leave only their last entry.
                            realm.copyToRealmOrUpdate(category);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Posts id 0 to the groups endpoint. It is called only from the category callback.
     */
    public void makeGetGroupCall() {

        String url = Constants.appBaseURL + "get/groups";

        RequestParams params = new RequestParams();
        params.put("id", 0);

        OnJSONResponseCallback responseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int statusCode, String response) {
                // Set before the status check, so it only records that a response came back.
                isCallSuccess=true;
                if (statusCode == 1) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmResults<GroupStruct> groups = realm.where(GroupStruct.class).findAll();
                            // Cleared in a separate transaction from parsing. An empty or
                            // unparsable response leaves no groups stored.
                            groups.deleteAllFromRealm();
                        }
                    });


                    parseGroupResponse(response);
                }

            }
        };

        ServerCalls.makePostApiCallWithoutToken(client, responseCallback, getActivity(), null, url, params);
    }


    public void parseGroupResponse(String response) {
        try {
            JSONObject success = new JSONObject(response).optJSONObject("success");

            if (success != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {


                        // A missing "groups" array ends the transaction without changes.
                        JSONArray array = success.optJSONArray("groups");
                        if (array == null)
                            return;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            long id = object.optLong("id");
                            int icon = object.optInt("detail");
                            int categoryId = object.optInt("category_id");
                            int status = object.optInt("status");
                            String name = object.optString("group_name");
                            String link = object.optString("link");
                            String email = object.optString("email");

                            // Only active groups are stored.
                            if (status == 1) {

                                GroupStruct group = realm.where(GroupStruct.class).equalTo("id", id).findFirst();
                                if (group == null) {
                                    group = new GroupStruct();
                                    group.setId(id);
                                }
                                group.setGroupLinkStr(link);
                                group.setEmailStr(email);
                                group.setGroupNameStr(name);
                                group.setCatId(categoryId);
                                group.setStatus(status);
                                group.setIconIndex(icon);
                                // Same scheme as the categories: seconds plus index, so groups
                                // parsed in one second keep their response order.
                                long timeStamp = (System.currentTimeMillis() / 1000) + i;

                                group.setTimeStamp(timeStamp);
                                // Upserts by id, so a repeated id keeps the last matching entry.
                                realm.copyToRealmOrUpdate(group);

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
