/*
 * Shows one locally stored group, found by the "id" extra, and lets the user open or share its
 * link; when the "admin" extra is true it also lets them approve, edit or delete it. initActivity
 * reads the Realm records and wires the click listener once. onResume re-runs loadData each time,
 * so changes made in AddGroupActivity show on return. Delete and approve each need a confirmation
 * dialog, then a POST through ServerCalls using the shared progress dialog. On result code 1 the
 * local Realm record is removed, or its status is set to 1.
 */
package com.landafen.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * adminLL and userLL are the two action rows, and loadData makes exactly one of them visible;
     * the other layouts are the buttons inside those rows.
     */
    LinearLayout backLL,joinLL,shareLL,inviteFriendLL,rateUsLL,adminJoinLL,delLL,editLL,acceptLL,adminLL,userLL;
    TextView groupNameTV,catNameTV;

    Activity mActivity=this;

    AppManager manager;
    ImageView coverIV;
    CircleImageView groupIconIV;


    GroupStruct struct;
    CategoryStruct categoryStruct;

    //*Database
    Realm realm;
    private AsyncHttpClient client;
    private ProgressDialog mProgressDialog;
    long id;
    /**
     * Read from the "admin" extra in initActivity; it decides which action row loadData shows.
     */
    boolean isAdmin=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initActivity();
    }

    private void initActivity(){

        client=new AsyncHttpClient();

        manager=new AppManager(mActivity);
        realm=Realm.getDefaultInstance();
        // A missing extra gives 0, which is then used as the group id to look up.
        id=getIntent().getLongExtra("id",0);
        isAdmin=getIntent().getBooleanExtra("admin",false);
        struct=realm.where(GroupStruct.class).equalTo("id",id).findFirst();
        // The category is matched on the group's catId; if none matches, the first stored category
        // is used so the header still has a name to show.
        categoryStruct=realm.where(CategoryStruct.class).equalTo("id",struct.getCatId()).findFirst();
        if(categoryStruct==null){
            categoryStruct=realm.where(CategoryStruct.class).findFirst();
        }

        backLL=findViewById(R.id.backLL);
        groupNameTV=findViewById(R.id.groupNameTV);
        coverIV=findViewById(R.id.coverIV);
        groupIconIV=findViewById(R.id.groupIconIV);
        catNameTV=findViewById(R.id.catNameTV);
        joinLL=findViewById(R.id.joinLL);
        shareLL=findViewById(R.id.shareLL);
        inviteFriendLL=findViewById(R.id.inviteFriendLL);
        rateUsLL=findViewById(R.id.rateUsLL);
        adminJoinLL=findViewById(R.id.adminJoinLL);
        delLL=findViewById(R.id.delLL);
        editLL=findViewById(R.id.editLL);
        acceptLL=findViewById(R.id.acceptLL);
        adminLL=findViewById(R.id.adminLL);
        userLL=findViewById(R.id.userLL);

        backLL.setOnClickListener(this);
        joinLL.setOnClickListener(this);
        shareLL.setOnClickListener(this);
        inviteFriendLL.setOnClickListener(this);
        rateUsLL.setOnClickListener(this);
        adminJoinLL.setOnClickListener(this);
        delLL.setOnClickListener(this);
        editLL.setOnClickListener(this);
        acceptLL.setOnClickListener(this);

    }

    /**
     * Fills the header from struct and categoryStruct and picks the admin or user row; it runs on
     * every resume, so it must stay idempotent.
     */
    private void loadData(){

        // Splitting on the invite-URL prefix yields two parts only when the link contains it; for
        // a link ending in "AbC", ary[1] is "AbC" and becomes the tail of the icon URL, while any
        // other link gives one part and falls back to the local icon.
        String[] ary=struct.getGroupLinkStr().split("https://chat.whatsapp.com/");
        if(ary.length>1) {
            String iconLink = "https://chat.whatsapp.com/invite/icon/" + ary[1];
            // The local icon at the group's iconIndex is passed along with the remote icon URL, so
            // the same drawable shown in the else branch is also available here.
            manager.imgLoad(groupIconIV,iconLink,null,manager.app.categoryIconList.get(struct.getIconIndex()));
        }else {
            groupIconIV.setImageResource(manager.app.categoryIconList.get(struct.getIconIndex()));
        }
        groupNameTV.setText(String.valueOf(struct.getGroupNameStr()));
        // The cover always uses the local category icon, whatever the link looks like.
        coverIV.setImageResource(manager.app.categoryIconList.get(struct.getIconIndex()));
        catNameTV.setText(String.valueOf(categoryStruct.getCatNameStr()));

        if(isAdmin){

            adminLL.setVisibility(View.VISIBLE);
            userLL.setVisibility(View.GONE);
            // Status 1 is what acceptGroup writes after a successful approval, so an approved
            // group hides its accept button; INVISIBLE keeps the button's space in the row.
            if (struct.getStatus()==1){
                acceptLL.setVisibility(View.INVISIBLE);
            }

        }else {

            adminLL.setVisibility(View.GONE);
            userLL.setVisibility(View.VISIBLE);

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onBackPressed() {
        manager.finishActivity();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored fields; joinLL (user row) and
        // adminJoinLL (admin row) both open the group link.
        if(view.equals(backLL)){
            manager.finishActivity();

        }else if(view.equals(joinLL) || view.equals(adminJoinLL)){

            Uri webpage = Uri.parse(struct.getGroupLinkStr());

            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // Going through a chooser with an empty title lets the user pick which app opens the
            // link.
            mActivity.startActivity(Intent.createChooser(intent, ""));

        }else if(view.equals(shareLL)){

            shareTextUrl();

        }else if(view.equals(inviteFriendLL)){

            inviteUrl();

        }else if(view.equals(rateUsLL)){

            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.landafen")));

        }else if(view.equals(delLL)){

         delDialog();

        }else if(view.equals(acceptLL)){

            acceptDialog();

        }else if(view.equals(editLL)){

            // The group id travels under the key "POSITION" with request code 0; the edited values
            // appear because onResume reloads them.
            Bundle bundle=new Bundle();
            bundle.putLong("POSITION",struct.getId());
            manager.startActivityWithDataBundle(AddGroupActivity.class,bundle, 0);
        }
    }


    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag, resetting the task drops the share target's activity and the user comes
        // back here.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        share.putExtra(Intent.EXTRA_SUBJECT, struct.getGroupNameStr());
        share.putExtra(Intent.EXTRA_TEXT, struct.getGroupLinkStr());

        // The subject is the group name and the body is the raw group link.
        startActivity(Intent.createChooser(share, "Share Group link!"));
    }





    /**
     * Shares the app's store page link, not the group, with the app name as subject.
     */
    private void inviteUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String appLink="https://play.google.com/store/apps/details?id=com.landafen";
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, appLink);

        startActivity(Intent.createChooser(share, "Share App Link!"));
    }

    /**
     * Only the YES button calls deleteGroup; both buttons dismiss the dialog.
     */
    private void delDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want delete this?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteGroup();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }


    /**
     * Opens the progress dialog first, so that mProgressDialog exists before it is passed to
     * ServerCalls; the outcome is handled only in the callback.
     */
    private void deleteGroup(){

        showProgressDialog();

        String URL=Constants.appBaseURL+"delete-group";
        final RequestParams params=new RequestParams();
        params.put("group_id",struct.getId());

        OnJSONResponseCallback onJSONResponseCallback=new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int Code, String Response) {

                // On code 1, every GroupStruct with this id is deleted inside a write transaction,
                // then the screen closes, since struct no longer points to live data.
                if(Code==1){

                    //*Delete realm here
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(GroupStruct.class).equalTo("id",struct.getId()).findAll().deleteAllFromRealm();
                        }
                    });

                    manager.finishActivity();

                }else {
                    // Any other code shows the server's response text unchanged.
                    manager.showDialog("Failure",Response);
                }
            }

        };
        ServerCalls.makePostApiCallWithoutToken(client,onJSONResponseCallback,mActivity,mProgressDialog,URL,params);

    }

    private void acceptDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want approve this?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                acceptGroup();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }



    /**
     * Same request flow as deleteGroup, but it posts to the approve endpoint and keeps the record.
     */
    private void acceptGroup(){

        showProgressDialog();

        String URL=Constants.appBaseURL+"approve/group";
        final RequestParams params=new RequestParams();
        params.put("group_id",struct.getId());

        OnJSONResponseCallback onJSONResponseCallback=new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int Code, String Response) {

                if(Code==1){

                    //*Save realm here
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // struct came from a Realm query, so it is a managed object; Realm
                            // only allows changes to it inside a transaction like this one.
                            struct.setStatus(1);
                            realm.copyToRealmOrUpdate(struct);
                        }
                    });
                    manager.showDialog("Success","Congratulation group successfully accepted");
                    // Hides the button at once, following the same status-1 rule that loadData
                    // applies on later resumes.
                    acceptLL.setVisibility(View.INVISIBLE);


                }else {
                    manager.showDialog("Failure",Response);
                }
            }

        };
        ServerCalls.makePostApiCallWithoutToken(client,onJSONResponseCallback,mActivity,mProgressDialog,URL,params);

    }
    /**
     * The dialog is built on first use and then reused, so deleteGroup and acceptGroup share one
     * instance.
     */
    public void showProgressDialog(){
        if(mProgressDialog==null){
            mProgressDialog=new ProgressDialog(mActivity);
            mProgressDialog.setMessage("Please wait ......");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }
}
