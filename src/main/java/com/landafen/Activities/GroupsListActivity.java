/*
 * Lists approved groups (status 1) from Realm in a three-column grid, newest timeStamp first,
 * either for every category (CatID extra 0 or missing) or for one category. groupList keeps the
 * full detached copy. searchGroupList holds what the adapter shows and is rebuilt from groupList
 * on every search text change. The activity also loads a banner ad and passes resume, pause and
 * destroy through to it. makeGetGroupCall and parseResponse post to the server and upsert the
 * returned group into Realm, then show a dialog whose callback closes the screen.
 */
package com.landafen.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.landafen.Adapters.GroupAdapter;
import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.landafen.MyApplication;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsListActivity extends AppCompatActivity implements View.OnClickListener,SearchView.OnQueryTextListener {


    RecyclerView recyclerView;
    LinearLayout backLL;
    TextView catNameTV;
    Activity mActivity=this;
    /**
     * groupList is the unfiltered result; searchGroupList is the current filtered view that
     * setAdapter hands to GroupAdapter.
     */
    RealmList<GroupStruct> groupList,searchGroupList;

    //Adapter
    GroupAdapter mAdapter;

    //Models
    CategoryStruct categoryStruct;

    SearchView searchView;

    //*Database
    Realm realm;

    //*ID
    long catID=0;
    AppManager appManager;

    //*dialog
    ProgressDialog mProgressDialog;
    AsyncHttpClient client;


    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_list);
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The lists hold objects detached by copyFromRealm, so closing Realm here does not
        // invalidate what the adapter displayed.
        realm.close();
        super.onDestroy();
    }

    private void initActivity(){
        client=new AsyncHttpClient();

        catID=getIntent().getLongExtra("CatID",0);

        groupList=new RealmList<>();
        searchGroupList=new RealmList<>();
        realm=Realm.getDefaultInstance();

        appManager=new AppManager(mActivity);
        // The application object is assigned explicitly here before anything reads appManager.app.
        appManager.app=(MyApplication) getApplication();
        recyclerView=findViewById(R.id.recyclerView);
        backLL=findViewById(R.id.backLL);
        searchView=findViewById(R.id.searchView);
        catNameTV=findViewById(R.id.catNameTV);


        backLL.setOnClickListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(this);


        RealmResults<GroupStruct> results;
        // Both branches filter on status 1 and sort by timeStamp descending; only the category
        // branch adds the catId condition.
        if (catID==0){

            catNameTV.setText("View ALL Groups");
            results=realm.where(GroupStruct.class).equalTo("status",1).findAllSorted("timeStamp",Sort.DESCENDING);

        }else {

            categoryStruct=realm.where(CategoryStruct.class).equalTo("id",catID).findFirst();
            catNameTV.setText(String.valueOf(categoryStruct.getCatNameStr()));
            results=realm.where(GroupStruct.class).equalTo("catId",catID).equalTo("status",1).findAllSorted("timeStamp",Sort.DESCENDING);

        }
       // With an empty result no adapter is attached until the first search text change calls
       // setAdapter.
       if (results!=null && results.size()>0) {
           // Both lists start with the same detached objects; groupList then stays fixed for
           // filtering.
           searchGroupList.addAll(realm.copyFromRealm(results));
           groupList.addAll(searchGroupList);
           setAdapter();
       }


        adMobSetUp();
    }

    /**
     * A new adapter and layout manager are built on every call, always over whatever
     * searchGroupList currently references.
     */
    private void setAdapter(){
        mAdapter=new GroupAdapter(mActivity,appManager,searchGroupList);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }
    @Override
    public void onBackPressed() {
        appManager.finishActivity();
    }

    @Override
    public void onClick(View view) {
        if(view.equals(backLL)){
            appManager.finishActivity();
        }else if(view.equals(searchView)){
            searchView.setIconified(false);
        }
    }

    public void showProgressDialog(){
        if(mProgressDialog==null){
            mProgressDialog=new ProgressDialog(mActivity);
            mProgressDialog.setMessage("Please wait ......");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        // Returning false leaves the SearchView's default handling in place after filtering.
        return false;
    }

    /**
     * Matching is a case-insensitive substring test on the group name: the query "fun" becomes
     * "FUN" and matches "Fun Zone" as "FUN ZONE". An empty query restores the full list. A new
     * list is created each time, which is why setAdapter must run again afterwards.
     */
    private void search(String search){
        searchGroupList=new RealmList<>();
        if(search.equals("")){
            searchGroupList.addAll(groupList);
        }else {
            for(int i=0;i<groupList.size();i++){
                GroupStruct struct=groupList.get(i);
                if(struct.getGroupNameStr().toUpperCase().contains(search.toUpperCase())){
                    searchGroupList.add(struct);
                }
            }

        }
        setAdapter();


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happens on every change.
        return false;
    }


    /**
     * Called once from initActivity; the listener callbacks add no behaviour, and the ad's later
     * lifecycle is driven by onResume, onPause and onDestroy.
     */
    private void adMobSetUp() {
        // adding banner ad
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        mAdView.loadAd(adRequest);

    }

    private void showInterstitial() {
        // Load the interstitial ad
        AdRequest adRequest = new AdRequest.Builder()

                .build();

               mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Posts with no parameters; only result code 1 reaches parseResponse, and any other code shows
     * the raw response.
     */
    public void makeGetGroupCall(){

        showProgressDialog();

        String URL=Constants.appBaseURL+"get/groups";
        final RequestParams params=new RequestParams();

        OnJSONResponseCallback onJSONResponseCallback=new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int Code, String Response) {

                if(Code==1){
                    parseResponse(Response);
                }else {
                    appManager.showDialog("Failure",Response);
                }
            }

        };
        ServerCalls.makePostApiCallWithoutToken(client,onJSONResponseCallback,mActivity,mProgressDialog,URL,params);
    }

    /**
     * Expects {"success":{"data":{...}}}; otherwise it shows error.message when an "error" object
     * exists, or else the whole response, and returns without writing anything.
     */
    public void parseResponse(String response){
        try {
            final JSONObject result = new JSONObject(response);
            final JSONObject successJSON= result.optJSONObject("success");
            if(successJSON==null){
                JSONObject errorJSON= result.optJSONObject("error");
                if(errorJSON==null){
                    //*Failure
                    appManager.showDialog("Failure",response);

                }else {
                    //*Failure
                   String error=errorJSON.optString("message");
                    appManager.showDialog("Failure",error);


                }

                return;
            }

            // When showDialog fires this callback, the activity finishes; the Position value is
            // ignored.
            OnIndexCallBack onIndexCallBack = new OnIndexCallBack() {
                @Override
                public void onIndexFetched(int Position) {
                    appManager.finishActivity();

                }
            };

            // executeTransaction below runs synchronously, so the record is written while this
            // dialog is open.
            appManager.showDialog(onIndexCallBack,"Congratulation","Congratulation group added successfully");

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    JSONObject dataJSON=successJSON.optJSONObject("data");
                    // Missing keys read as 0 or empty through the opt* getters, so a reply without
                    // "id" would upsert id 0.
                    long id=dataJSON.optLong("id");
                    int detail=dataJSON.optInt("detail");
                    int catID=dataJSON.optInt("category_id");

                    String groupName=dataJSON.optString("group_name");
                    String groupLink=dataJSON.optString("link");
                    String emailStr=dataJSON.optString("email");
                    // An existing record with this id is reused, so a repeated reply updates it
                    // rather than duplicating it.
                    GroupStruct groupStruct=realm.where(GroupStruct.class).equalTo("id",id).findFirst();
                    if (groupStruct==null){

                        groupStruct=new GroupStruct();
                        groupStruct.setId(id);

                    }
                    groupStruct.setGroupLinkStr(groupLink);
                    groupStruct.setEmailStr(emailStr);
                    groupStruct.setGroupNameStr(groupName);
                    groupStruct.setCatId(catID);
                    // "detail" becomes iconIndex, which GroupDetailActivity uses as an index into
                    // categoryIconList.
                    groupStruct.setIconIndex(detail);
                    // The timeStamp comes from appManager.getRealmID(), and the list query sorts
                    // on this field, newest first.
                    groupStruct.setTimeStamp(appManager.getRealmID());
                    realm.copyToRealmOrUpdate(groupStruct);

                }
            });


        }catch (JSONException e){
            // A body that is not valid JSON is shown as-is in the failure dialog.
            e.printStackTrace();
            appManager.showDialog("Failure",response);
        }
    }
}
