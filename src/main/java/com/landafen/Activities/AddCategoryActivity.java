/*
 * Lets the user create a category, or edit one when the starting intent carries a POSITION extra,
 * by typing a name and choosing an icon from a list. The icon list and the form share one screen:
 * tapping the add icon hides the form and shows the list, and picking an entry hides the list
 * again and stores its index. Submitting posts the name and icon index to the server. A response
 * holding a success object is then written to the local Realm store inside a synchronous
 * transaction. In edit mode the record comes from manager.app.categoryStruct, and the request goes
 * to a separate endpoint with the category id.
 */
package com.landafen.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landafen.Adapters.CategoriesIconAdapter;
import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.ServerCalls;
import com.landafen.Models.CategoryStruct;
import com.landafen.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity = this;
    AppManager manager;
    LinearLayout backLL,addCatLL;
    EditText catNameET;
    ImageView addIV,coverIV;
    ScrollView scrollView;
    LinearLayout listViewLL;
    RecyclerView recyclerView;
    CategoriesIconAdapter mAdapter;
    AsyncHttpClient client;
    /**
     * Position of the chosen icon in manager.app.categoryIconList. It is sent to the server as the
     * detail field and saved as the category's icon index. It starts at 0, so submitting without
     * picking sends the first icon.
     */
    int iconIndex = 0;
    OnIndexCallBack callBack;
    ProgressDialog mProgressDialog;
    /**
     * Set only by updateData. It switches makeAddCatCall to the update endpoint and parseResponse
     * to editing the stored record.
     */
    boolean isUpdate = false;
    Realm realm;
    CategoryStruct categoryStruct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        initActivity();
    }


    /**
     * onBack pressed event
     */
    @Override
    public void onBackPressed() {
        manager.finishActivity();
    }

    /**
     * Initialize activity components
     */
    private void initActivity() {
        realm = Realm.getDefaultInstance();
        client = new AsyncHttpClient();
        manager = new AppManager(mActivity);
        backLL = findViewById(R.id.backLL);
        addIV = findViewById(R.id.addIV);
        coverIV = findViewById(R.id.coverIV);
        catNameET = findViewById(R.id.catNameET);
        addCatLL = findViewById(R.id.addCatLL);
        scrollView = findViewById(R.id.scrollView);
        listViewLL = findViewById(R.id.listViewLL);
        recyclerView = findViewById(R.id.recyclerView);
        backLL.setOnClickListener(this);
        addIV.setOnClickListener(this);
        addCatLL.setOnClickListener(this);
        setAdapter();
        // Only the presence of the extra matters here; its value is not read, and the record to
        // edit is taken from manager.app.categoryStruct.
        if(getIntent().hasExtra("POSITION")){
            updateData();
        }
    }

    private void updateData() {
        isUpdate = true;
        // Precondition: manager.app.categoryStruct must already hold the category being edited.
        categoryStruct = manager.app.categoryStruct;
        iconIndex = categoryStruct.getIconIndex();
        catNameET.setText(categoryStruct.getCatNameStr());
        // Places the cursor after the prefilled name, for example at 5 for a five-character name.
        catNameET.setSelection(catNameET.getText().toString().length());
        coverIV.setImageResource(manager.app.categoryIconList.get(categoryStruct.getIconIndex()));
    }

    /**
     * Adapter for display all categories icons
     */
    private void setAdapter() {
        // The adapter calls this with the tapped row's position, which is used directly as an
        // index into categoryIconList, so the adapter rows and that list must line up.
        callBack = new OnIndexCallBack() {
            @Override
            public void onIndexFetched(int pos) {
                iconIndex = pos;
                listViewLL.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                coverIV.setImageResource(manager.app.categoryIconList.get(pos));
            }
        };
        mAdapter = new CategoriesIconAdapter(mActivity,manager,callBack);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * OnClicks Handler
     */
    @Override
    public void onClick(View v) {
        if(v.equals(backLL)){
            manager.finishActivity();
        }else if(v.equals(addCatLL)){
            // Only exactly empty text is rejected; a name made of spaces passes and is sent.
            if(catNameET.getText().toString().equals(""))
                manager.showDialog("Validation Error!","Please enter name of your category");
            else
                makeAddCatCall();
        }else if(v.equals(addIV)){
            listViewLL.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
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
     * Make Api call to Add category
     */
    public void makeAddCatCall(){
        showProgressDialog();
        String url = Constants.appBaseURL+"add/group/category";
        RequestParams params = new RequestParams();

        // Edit mode adds the id and targets the update endpoint; the name and icon are sent the
        // same way in both modes.
        if(isUpdate){
            params.put("category_id",categoryStruct.getId());
            url = Constants.appBaseURL+"update-category";
        }
        params.put("category_name",catNameET.getText().toString());
        params.put("detail",iconIndex);
        OnJSONResponseCallback responseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int resultCode, String response) {
                // resultCode 1 means a response arrived; the body still decides success in
                // parseResponse.
                if(resultCode == 1){
                    parseResponse(response);
                    // Cleared only after parseResponse returns, because its Realm transaction runs
                    // synchronously and reads the name from this field.
                    catNameET.setText("");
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
            // The body must hold a success object. Otherwise the error object's message is shown,
            // or the raw body when neither object is present.
            final JSONObject successJSON = object.optJSONObject("success");
            if (successJSON == null) {
                JSONObject errorJSON = object.optJSONObject("error");
                if (errorJSON == null)
                    manager.showDialog("Failure", response);
                else {
                    String msg = errorJSON.optString("message");
                    manager.showDialog("Failure", msg);
                }
            } else {
                manager.showDialog("Congratulation", "Congratulation category added successfully");
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        CategoryStruct categoryStruct1;
                        // Edits write the form's name and icon to the stored record and ignore the
                        // response data; if no record has the id, nothing is saved.
                        if(isUpdate){
                            categoryStruct1  = realm.where(CategoryStruct.class).equalTo("id",categoryStruct.getId()).findFirst();
                            if(categoryStruct1 != null){
                                categoryStruct1.setCatNameStr(catNameET.getText().toString());
                                categoryStruct1.setIconIndex(iconIndex);
                                categoryStruct1.setTimeStamp(manager.getRealmID());
                                realm.copyToRealmOrUpdate(categoryStruct1);
                            }
                        }else {
                            // New categories take id, name and icon from the server's data object,
                            // with missing fields read as 0 or an empty string. An existing record
                            // with the same id is reused, so a repeated response does not add a
                            // second row.
                            JSONObject mainJSON = successJSON.optJSONObject("data");
                            long id = mainJSON.optLong("id");
                            int iconIndex = mainJSON.optInt("detail");

                            String categoryName = mainJSON.optString("category_name");
                            categoryStruct1 = realm.where(CategoryStruct.class).equalTo("id", id).findFirst();
                            if (categoryStruct1 == null) {
                                categoryStruct1 = new CategoryStruct();
                                categoryStruct1.setId(id);
                            }
                            categoryStruct1.setCatNameStr(categoryName);
                            categoryStruct1.setIconIndex(iconIndex);
                            categoryStruct1.setTimeStamp(manager.getRealmID());
                            realm.copyToRealmOrUpdate(categoryStruct1);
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
