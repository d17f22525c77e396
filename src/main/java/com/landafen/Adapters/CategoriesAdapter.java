/*
 * Shows categories in a RecyclerView, each row labelled with its name and its number of active
 * groups (status 1) counted by a Realm query, and opens the groups list for a tapped category,
 * with an interstitial ad in between when one is ready. The constructor opens the Realm and starts
 * loading the ad. The click handler stores the chosen category in a field that goToGroup later
 * reads, whether it is reached directly, after the ad closes or after a failed load. adsStatus
 * carries the ad state between the click handler and the ad listener callbacks.
 */
package com.landafen.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landafen.Activities.GroupsListActivity;
import com.landafen.Common.AppManager;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;

import io.realm.Realm;
import io.realm.RealmList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    private Activity mActivity;
    private AppManager appManager;
    /**
     * Category last tapped; goToGroup reads it, so every path that navigates must run after a
     * click has set it.
     */
    private CategoryStruct categoryStruct;
    private RealmList<CategoryStruct> categoriesList;
    private Realm realm;
    private InterstitialAd mInterstitialAd;
    private ProgressDialog mProgressDialog;
    /**
     * Ad state written by the listener and the click handler: 1 opened, 2 loaded, 3 show requested
     * on tap, 4 waiting behind the progress dialog, 5 gave up and navigated; only onAdFailedToLoad
     * reads it.
     */
    private int adsStatus = 0;
    /**
     * Pending requests of this client are cancelled before leaving for the groups list; it may be
     * null.
     */
    AsyncHttpClient client;

    public CategoriesAdapter(Activity mActivity, AppManager appManager, RealmList<CategoryStruct> categoriesList,AsyncHttpClient client) {
        this.mActivity = mActivity;
        this.categoriesList = categoriesList;
        this.appManager = appManager;
        this.client = client;
        // The default Realm instance is held until the list lets go of the adapter, and every bind
        // runs its count queries against it.
        realm = Realm.getDefaultInstance();
        adMobSetUp();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout titleParentLL;
        public RelativeLayout parentItemLL;
        public TextView catTitleTV;
        public ImageView catIconIV;

        public MyViewHolder(View view) {
            super(view);
            catIconIV = view.findViewById(R.id.catIconIV);
            catTitleTV = view.findViewById(R.id.catTitleTV);
            parentItemLL = view.findViewById(R.id.parentItemLL);
            titleParentLL = view.findViewById(R.id.titleParentLL);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.catagories_adapter_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final CategoryStruct categoryStruct = categoriesList.get(position);


        int groupCount = 0;
        // Icon index -1 counts the active groups of every category
        if (categoryStruct.getIconIndex()==-1){
            Number number  = realm.where(GroupStruct.class)
                    .equalTo("status", 1)
                    .count();
            if (number != null) {
                groupCount = number.intValue();
            }
            holder.catIconIV.setImageResource(R.drawable.i0);


        }else {
            Number number  = realm.where(GroupStruct.class)
                    .equalTo("catId", categoryStruct.getId())
                    .equalTo("status", 1)
                    .count();
            if (number != null) {
                groupCount = number.intValue();
            }

            // The same icon index picks the picture that the icon chooser adapters list by
            // position.
            holder.catIconIV.setImageResource(appManager.app.categoryIconList.get(categoryStruct.getIconIndex()));

        }


        // For example, a category named Sports with 12 active groups shows "Sports (12)".
        holder.catTitleTV.setText(categoryStruct.getCatNameStr() + " (" + groupCount + ")");




        // The row's view id carries the adapter position, so the click can look up its category;
        // it is reset on every bind, so a recycled row points at its current position.
        holder.parentItemLL.setId(position);
        holder.parentItemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CategoriesAdapter.this.categoryStruct = categoriesList.get(view.getId());
                // A ready ad is shown and navigation waits for onAdClosed; otherwise a dialog
                // waits 5000 ms (5 seconds) for the ad to load, then shows it or goes straight to
                // the groups list.
                if (mInterstitialAd.isLoaded()) {

                    adsStatus = 3;
                    mInterstitialAd.show();

                } else {
                    adsStatus = 4;
                    showProgressDialog();
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the dialog that showProgressDialog created just before
                            // this runnable was posted.
                            mProgressDialog.dismiss();
                            if (mInterstitialAd.isLoaded()) {

                                adsStatus = 3;
                                mInterstitialAd.show();

                            } else {
                                adsStatus = 5;
                                goToGroup();

                            }
                        }
                    }, 5000);

                }


            }
        });
    }

    public void showProgressDialog() {
        // The dialog is built on the first wait only and reused for later taps.
        if (mProgressDialog == null) {
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(mActivity);
            // Set progressdialog message
            mProgressDialog.setMessage("Please wait ......");
            mProgressDialog.setIndeterminate(true);
        }

        // Show progressdialog
        mProgressDialog.show();
    }

    private void goToGroup() {
        if (client != null) {
            // The argument true lets requests that are already running be interrupted.
            client.cancelAllRequests(true);
        }
        Bundle bundle = new Bundle();
        // The groups list screen receives the selected category's id under the key "CatID".
        bundle.putLong("CatID", categoryStruct.getId());
        appManager.startActivityWithDataBundle(GroupsListActivity.class, bundle, 0);
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    /**
     * The list has let go of the adapter: its Realm instance is closed.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        realm.close();
    }

    /**
     * Builds the interstitial, wires its listener and starts loading; the constructor calls it
     * once.
     */
    public void adMobSetUp() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(mActivity.getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    adsStatus = 2;
                }
            }

            @Override
            public void onAdClosed() {
                // Dismissing the ad continues to the category that was tapped.
                goToGroup();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Navigates only if a show had been requested on tap, so a failed background load
                // opens no screen by itself.
                if (adsStatus == 3) {
                    goToGroup();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                adsStatus = 1;
            }


        });
        mInterstitialAd.loadAd(adRequest);
        // Calls loadAd a second time, with a request built without the test device setting.
        showInterstitial();
    }

    private void showInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }
}
