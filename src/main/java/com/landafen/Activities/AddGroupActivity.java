/*
 * Lets the user submit a group with a name, an invite link and a category picked from the
 * categories stored in Realm, or edit a stored group whose id arrives as the POSITION extra. On
 * start, the stored categories fill a spinner and an unmanaged copy kept in categoryList. The
 * chosen category's icon index is shown on screen and later sent. Submitting validates the form
 * and posts it to the add or update endpoint. On a success object, a dialog that closes the screen
 * is shown and the group is written to Realm in a synchronous transaction; new groups are stored
 * with status 0.
 */
package com.landafen.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.PrefManager;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.Models.GroupStruct;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupActivity extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity = this;
    AppManager manager;
    LinearLayout backLL,addGroupLL;
    EditText groupNameET,groupLinkET,emailET;
    ImageView coverIV;
    ScrollView scrollView;
    LinearLayout listViewLL;
    RecyclerView recyclerView;
    AsyncHttpClient client;
    /**
     * Index into manager.app.categoryIconList. It follows the selected category's icon and is sent
     * as the detail field, and stays 0 when no category exists and no group is being edited.
     */
    int iconIndex = 0;
    CircleImageView groupIconIV;
    ProgressDialog mProgressDialog;
    GroupStruct groupStruct;
    boolean isUpdate = false;
    Realm realm;
    AppCompatSpinner categoriesSP;
    /**
     * Holds every stored category in the same order as the spinner entries, so a spinner position
     * indexes it directly.
     */
    RealmList<CategoryStruct> categoryList;
    CategoryStruct categoryStruct;
    /**
     * The listener sets this false on its first call and never resets it, so only one callback is
     * skipped per screen instance.
     */
    boolean isFirst = true;
    /**
     * Spinner position of the edited group's category, or -1 when none matches or a new group is
     * being added.
     */
    int selectionIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        initActivity();
    }


    /**
     * onBack pressed event
     */
    @Override
    public void onBackPressed() {
        manager.finishActivity();
        super.onBackPressed();
    }


    /**
     * Initialize activity components
     */
    private void initActivity() {
        realm = Realm.getDefaultInstance();
        manager = new AppManager(mActivity);
        categoryList = new RealmList<>();
        client = new AsyncHttpClient();
        backLL = findViewById(R.id.backLL);
        coverIV = findViewById(R.id.coverIV);
        emailET = findViewById(R.id.emailET);
        groupNameET = findViewById(R.id.groupNameET);
        groupLinkET = findViewById(R.id.groupLinkET);
        categoriesSP = findViewById(R.id.categoriesSP);
        addGroupLL = findViewById(R.id.addGroupLL);
        scrollView = findViewById(R.id.scrollView);
        listViewLL = findViewById(R.id.listViewLL);
        groupIconIV = findViewById(R.id.groupIconIV);
        recyclerView = findViewById(R.id.recyclerView);
        // The email field is hidden but still prefilled on edit and written back to the stored
        // group.
        emailET.setVisibility(View.GONE);
        backLL.setOnClickListener(this);
        addGroupLL.setOnClickListener(this);
        // updateOldData must run before updateData, which reads groupStruct to choose the spinner
        // selection and the starting icon.
        if(getIntent().hasExtra("POSITION")){
            updateOldData();
        }
        updateData();
    }

    private void updateOldData() {
        // A missing extra reads as 0. If no record has the id, the fields stay empty and the form
        // adds a new group.
        groupStruct = realm.where(GroupStruct.class).equalTo("id",getIntent().getLongExtra("POSITION",0L)).findFirst();
        if(groupStruct != null){
            isUpdate = true;
            iconIndex = groupStruct.getIconIndex();
            // Concatenating with an empty string turns a null field into the text "null" instead
            // of throwing.
            emailET.setText(groupStruct.getEmailStr()+"");
            groupNameET.setText(groupStruct.getGroupNameStr()+"");
            groupLinkET.setText(groupStruct.getGroupLinkStr()+"");
        }
    }

    private void updateData() {
        List<String> names =  new ArrayList<String>();
        // Names, categoryList and selectionIndex all follow Realm's result order; for example, a
        // group whose category is the third result gets selectionIndex 2.
        RealmResults<CategoryStruct> results = realm.where(CategoryStruct.class).findAll();
        if(results != null && results.size()>0){
            for(int i = 0;i<results.size();i++){
                CategoryStruct categoryStruct = results.get(i);
                names.add(categoryStruct.getCatNameStr());
                if(groupStruct != null){
                    if(categoryStruct.getId() == groupStruct.getCatId()){
                        selectionIndex = i;
                    }
                }else {
                    // For a new group the icon starts as the first category's, matching the
                    // spinner's default first entry.
                    if(i == 0){
                        iconIndex = categoryStruct.getIconIndex();
                    }
                }
            }
        }
        groupIconIV.setImageResource(manager.app.categoryIconList.get(iconIndex));
        coverIV.setImageResource(manager.app.categoryIconList.get(iconIndex));
        // copyFromRealm gives unmanaged copies, so categoryList does not track later changes to
        // the store.
        categoryList.addAll(realm.copyFromRealm(results));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoriesSP.setAdapter(dataAdapter);
        // Without a match the spinner keeps its default first entry.
        if(selectionIndex != -1) {
            categoriesSP.setSelection(selectionIndex);
        }
        categoriesSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skip the initial automatic selection, so the icon set in updateOldData or
                // updateData stays until the user picks a category
                if(isFirst){
                    isFirst = false;
                    return;
                }
                // Position i is valid on categoryList because both the list and the spinner names
                // were filled from the same results in the same order.
                iconIndex = categoryList.get(i).getIconIndex();
                groupIconIV.setImageResource(manager.app.categoryIconList.get(iconIndex));
                coverIV.setImageResource(manager.app.categoryIconList.get(iconIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * OnClicks Handler
     */
    @Override
    public void onClick(View v) {
        if(v.equals(backLL)){
            manager.finishActivity();
        }else if(v.equals(addGroupLL)){
            // Checks run in order and stop at the first failure: empty name, empty link, a link
            // without the fixed invite prefix, then no stored category to choose. Only exactly
            // empty text counts as missing.
            if(groupNameET.getText().toString().equals("")) {
                manager.showDialog("Validation Error!", "Please enter name of your group");
            }else if(groupLinkET.getText().toString().equals("")){
                manager.showDialog("Validation Error!","Please paste your group link.");
            }else if(!groupLinkET.getText().toString().startsWith("https://chat.whatsapp.com/")){
                manager.showDialog("Validation Error!","Please paste valid group link.");
            }else if(categoryList.size() < 1){
                manager.showDialog("Validation Error!","Please select group category.");
            }else {
                makeAddGroupCall();
            }
        }
    }

    /**
     * Preparing progress dialogue
     */
    public void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please wait ......");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }


    /**
     * Make Api call to Add group
     */
    public void makeAddGroupCall(){
        // The size check in onClick keeps categoryList non-empty, and a spinner with entries
        // reports a selected position, so this lookup stays in range.
        CategoryStruct categoryStruct = categoryList.get(categoriesSP.getSelectedItemPosition());

        showProgressDialog();
        String url = Constants.appBaseURL+"add/group";

        RequestParams params = new RequestParams();

        if(isUpdate){
            url = Constants.appBaseURL+"update-group";
            params.put("group_id",groupStruct.getId());
        }

        params.put("group_name",groupNameET.getText().toString());
        params.put("category_id",categoryStruct.getId());
        params.put("detail",iconIndex);
        params.put("link",groupLinkET.getText().toString());
        // Sends the value stored in preferences under manager.DEVICE_ID_PREF as device_token.
        params.put("device_token",PrefManager.getMyStringPref(mActivity,manager.DEVICE_ID_PREF));

        OnJSONResponseCallback responseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int resultCode, String response) {
                // Fields are cleared only after parseResponse returns, because in edit mode its
                // synchronous transaction reads the link and name from them.
                if(resultCode == 1){
                    parseResponse(response);
                    groupLinkET.setText("");
                    groupNameET.setText("");
                }else{
                    manager.showDialog("Failure",response);
                }
            }
        };

        ServerCalls.makePostApiCallWithoutToken(client,responseCallback,mActivity,mProgressDialog,url,params);
    }

    /**
     * Parse api response data
     */
    public void parseResponse(String response){
        try {
            final JSONObject object = new JSONObject(response);
            final JSONObject successJSON = object.optJSONObject("success");
            if (successJSON == null) {
                JSONObject errorJSON = object.optJSONObject("error");
                if (errorJSON == null)
                    manager.showDialog("Failure", response);
                else {
                    String msg = errorJSON.optString("message");
                    // A server message starting with this text is replaced with a shorter note
                    // about the duplicate link; other messages are shown unchanged.
                    if(msg.startsWith("The link has already")){
                        msg = "This group link already added";
                    }
                    manager.showDialog("Failure", msg);
                }
            } else {
                // Closes the screen once the user answers the success dialog, whose text differs
                // between adding and updating.
                OnIndexCallBack callBack = new OnIndexCallBack() {
                    @Override
                    public void onIndexFetched(int pos) {
                        manager.finishActivity();
                    }
                };
                if(!isUpdate) {
                    manager.showDialog(callBack,"Congratulation", "Congratulation group added successfully. You have to wait for admin approval. Its will not take more than 24 hours.");
                }else{
                    manager.showDialog(callBack,"Congratulation", "Congratulation group updated successfully");
                }
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        GroupStruct groupStruct1;
                        JSONObject mainJSON = successJSON.optJSONObject("data");
                        // New groups are built from the server's data object. An existing record
                        // with the same id is reused, so a repeated response does not add a second
                        // row. category_id is read with optInt and widened to long.
                        if(!isUpdate){
                            long id = mainJSON.optLong("id");
                            int iconIndex = mainJSON.optInt("detail");
                            long catID = mainJSON.optInt("category_id");

                            String groupName = mainJSON.optString("group_name");
                            String groupLinkStr = mainJSON.optString("link");
                            String groupEmailStr = mainJSON.optString("email");

                            groupStruct1 = realm.where(GroupStruct.class).equalTo("id", id).findFirst();
                            if (groupStruct1 == null) {
                                groupStruct1 = new GroupStruct();
                                groupStruct1.setId(id);
                            }
                            groupStruct1.setGroupLinkStr(groupLinkStr);
                            groupStruct1.setEmailStr(groupEmailStr);
                            groupStruct1.setGroupNameStr(groupName);
                            groupStruct1.setCatId(catID);
                            // A new group is stored with status 0, matching the dialog's note
                            // about waiting for admin approval.
                            groupStruct1.setStatus(0);
                            groupStruct1.setIconIndex(iconIndex);
                            groupStruct1.setTimeStamp(manager.getRealmID());
                            realm.copyToRealmOrUpdate(groupStruct1);
                        }else{
                            // Edit mode ignores the response data and writes the form values,
                            // including the hidden email field, into groupStruct, the managed
                            // record loaded in updateOldData.
                            CategoryStruct categoryStruct = categoryList.get(categoriesSP.getSelectedItemPosition());
                            groupStruct.setGroupLinkStr(groupLinkET.getText().toString());
                            groupStruct.setEmailStr(emailET.getText().toString());
                            groupStruct.setGroupNameStr(groupNameET.getText().toString());
                            groupStruct.setCatId(categoryStruct.getId());
                            groupStruct.setIconIndex(iconIndex);
                            groupStruct.setTimeStamp(manager.getRealmID());
                            realm.copyToRealmOrUpdate(groupStruct);
                        }

                    }
                });
            }
        } catch (JSONException e) {
            // A body that is not valid JSON is shown as it came.
            e.printStackTrace();
            manager.showDialog("Failure", response);
        }
    }
}
