/*
 * Shows the stored categories in a searchable list, and on each new view registers the device
 * token and then pulls groups into the local Realm. initFragment opens a Realm and copies the
 * categories, newest first, behind a pseudo "View ALL Groups" entry. It then builds the adapter
 * and starts makeLoginCall. A successful token save triggers makeGetGroupCall, whose reply
 * parseGroupResponse upserts in one transaction. The client and Realm are created with the view
 * and released in onDestroyView.
 */
package com.landafen.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.landafen.Adapters.CategoriesAdapter;
import com.landafen.Common.AppManager;
import com.landafen.Common.Constants;
import com.landafen.Common.OnJSONResponseCallback;
import com.landafen.Common.PrefManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCategoryFragment extends Fragment implements View.OnClickListener , SearchView.OnQueryTextListener
{
    private RecyclerView recyclerView;
    /**
     * categoryList is the full detached list including the pseudo entry; searchCategoryList is the
     * filtered list the adapter shows, replaced by a new list on each search.
     */
    private RealmList<CategoryStruct> categoryList, searchCategoryList;
    private CategoriesAdapter mAdapter;

    private AppManager manager;
    private Realm realm;
    private SearchView searchView;
    /**
     * The same client is passed to the adapter, so cancelAllRequests in onDestroyView covers every
     * request sent through it.
     */
    public AsyncHttpClient client;
    /**
     * Created lazily by showProgressDialog and null until then; makeLoginCall passes whatever it
     * holds at that moment.
     */
    private ProgressDialog mProgressDialog;
    /**
     * A second AppManager, separate from manager: this one carries the application object and is
     * the one handed to the adapter.
     */
    private AppManager appManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.category_fragment_view, container, false);

        initFragment(view);

        return view;
    }

    /**
     * The adapter is rebuilt on every resume from the list of the last search; stored categories
     * are not re-read here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the requests still pending on the view's client, lets go of the adapter, which closes
     * its Realm instance, and closes the one opened with the view. An answer that comes all the
     * same is dropped, as the callbacks act only while the view is there, so none reaches the
     * closed Realm or the detached fragment.
     */
    @Override
    public void onDestroyView() {
        client.cancelAllRequests(true);
        recyclerView.setAdapter(null);
        realm.close();
        super.onDestroyView();
    }

    private void initFragment(View view)
    {
        // The client and Realm are per view and must stay paired with cancelAllRequests and
        // realm.close in onDestroyView.
        client = new AsyncHttpClient();
        manager = new AppManager(getActivity());
        realm = Realm.getDefaultInstance();

        categoryList = new RealmList<>();
        searchCategoryList = new RealmList<>();
        appManager = new AppManager(getActivity());
        appManager.app = (MyApplication) getActivity().getApplication();

        searchView = view.findViewById(R.id.searchView);
        recyclerView = view.findViewById(R.id.recyclerView);

        searchView.setOnClickListener(this);
        searchView.setOnQueryTextListener(this);

        // Descending timeStamp puts the most recently stored category first, just below the pseudo
        // entry.
        RealmResults<CategoryStruct> list = realm.where(CategoryStruct.class).findAllSorted("timeStamp", Sort.DESCENDING);

        // With no stored categories both lists stay empty, so even the pseudo entry is left out
        // and the list shows nothing.
        if (list != null && list.size() > 0)
        {
            // Pseudo-category at the top that lists all groups
            CategoryStruct structure = new CategoryStruct();
            structure.setId(0);
            structure.setCatNameStr("View ALL Groups");
            structure.setIconIndex(-1);

            categoryList.add(structure);
            // copyFromRealm gives unmanaged copies, so the list can mix in the unstored pseudo
            // entry and be filtered without touching the Realm.
            categoryList.addAll(realm.copyFromRealm(list));
            searchCategoryList.addAll(categoryList);
        }

        setAdapter();
        // Called after setAdapter, so the list shows stored data while the token and group
        // requests are still pending.
        makeLoginCall();
    }

    @Override
    public void onClick(View view) {

        if (view.equals(searchView))
        {
            // setIconified(false) expands the search view into its text field when the collapsed
            // icon is tapped.
            searchView.setIconified(false);
        }
    }

    /**
     * Each call builds a new adapter and layout manager over the current searchCategoryList; it
     * runs on init, on every resume and on every query change.
     */
    private void setAdapter()
    {
        mAdapter = new CategoriesAdapter(getActivity(), appManager, searchCategoryList , client);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default, since filtering already happens
        // on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchList(s);
        return false;
    }

    /**
     * Shows the categories whose name contains the key, case aside; an empty key shows them all.
     */
    private void searchList(String key)
    {
        // A fresh list rather than clear(), so the adapter being replaced keeps its own list until
        // setAdapter swaps it.
        searchCategoryList = new RealmList<>();
        if (key.equals(""))
        {
            searchCategoryList.addAll(categoryList);
        }
        else
        {
            for (int i = 0; i < categoryList.size(); i++)
            {
                CategoryStruct struct = categoryList.get(i);
                // Both sides are upper-cased, so key "all" becomes "ALL" and keeps the pseudo
                // entry "View ALL Groups", while "art" matches "Arts".
                if (struct.getCatNameStr().toUpperCase().contains(key.toUpperCase()))
                    searchCategoryList.add(struct);
            }
        }
        setAdapter();
    }

    /**
     * Reuses one indeterminate dialog for the fragment, built on first use.
     */
    public void showProgressDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Please wait ......");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    /**
     * Posts with no parameters; code 1 shows the success dialog, any other code shows the raw
     * response under "Failure".
     */
    public void makeGetCatCall()
    {
        showProgressDialog();
        String url = Constants.appBaseURL + "get/group/categories";
        RequestParams params = new RequestParams();

        OnJSONResponseCallback onJSONResponseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int code, String response) {
                if (code == 1)
                    manager.showDialog("Success", "Congratulation category successfully added");
                else
                    manager.showDialog("Failure", response );
            }
        };
        ServerCalls.makePostApiCallWithoutToken(client, onJSONResponseCallback, getActivity(), mProgressDialog, url, params);
    }

    public void makeLoginCall()
    {
        String taskURL = Constants.appBaseURL + "save-device-token";
        RequestParams params = new RequestParams();
        // Sends the device id kept in preferences under manager.DEVICE_ID_PREF as device_token,
        // with type fixed at 2.
        params.put("device_token", PrefManager.getMyStringPref(getActivity(),manager.DEVICE_ID_PREF));
        params.put("type", 2);

        OnJSONResponseCallback onJSONResponseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int code, String response) {

                // Groups are fetched only after the token is saved and IS_TOKEN is set true; on
                // any other code, or once the view has gone, nothing further happens.
                if (code == 1 && getView() != null)
                {
                    PrefManager.setMyBooleanPref(getActivity(), "IS_TOKEN", true);
                    makeGetGroupCall();
                }
            }
        };
        ServerCalls.makePostApiCallWithoutToken(client, onJSONResponseCallback, getActivity(), mProgressDialog, taskURL, params);

    }

    public void makeGetGroupCall()
    {
        // Realm's max returns null when no group is stored; nextID then stays 0, while stored ids
        // 3, 7 and 12 would send id 12.
        Number currentIdNum = realm.where(GroupStruct.class).max("id");
        long nextID = 0;
        if(currentIdNum != null)
        {
            nextID = currentIdNum.longValue();
        }
        String url = Constants.appBaseURL + "get/groups";
        RequestParams params = new RequestParams();
        params.put("id",nextID);

        OnJSONResponseCallback onJSONResponseCallback = new OnJSONResponseCallback() {
            @Override
            public void onResponseFetched(int code, String response)
            {
                if (code == 1 && getView() != null)
                    parseGroupResponse(response);
            }
        };
        // A null dialog here, so the group fetch runs with no progress dialog shown.
        ServerCalls.makePostApiCallWithoutToken(client, onJSONResponseCallback, getActivity(), null, url, params);
    }

    public void parseGroupResponse(String response)
    {
        try
        {
            // A reply without a "success" object writes nothing; unparsable JSON is caught below
            // and only printed.
            JSONObject jsonObject = new JSONObject(response);
            final JSONObject successJSON = jsonObject.optJSONObject("success");
            if (successJSON != null)
            {
                // All groups in the reply are written inside one Realm transaction and committed
                // together.
                realm.executeTransaction(new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm realm) {

                        JSONArray groupsArr = successJSON.optJSONArray("groups");

                        if (groupsArr != null)
                        {
                            for (int i = 0; i < groupsArr.length(); i++)
                            {
                                JSONObject jsonObject = groupsArr.optJSONObject(i);

                                long id = jsonObject.optLong("id");
                                // The opt getters default missing keys to 0 or "", so a group with
                                // no "status" key is skipped by the check below.
                                int icon = jsonObject.optInt("detail");
                                long categoryID = jsonObject.optInt("category_id");
                                int status = jsonObject.optInt("status");
                                String groupName = jsonObject.optString("group_name");
                                String groupLink = jsonObject.optString("link");
                                String email = jsonObject.optString("email");

                                // Groups whose status is not 1 are skipped, and any stored copy of
                                // them is left as it was rather than removed.
                                if (status == 1)
                                {
                                    // An existing row with this id is updated in place; an unknown
                                    // id gets a new object with its key set first.
                                    GroupStruct structure = realm.where(GroupStruct.class).equalTo("id", id).findFirst();

                                    if (structure == null)
                                    {
                                        structure = new GroupStruct();
                                        structure.setId(id);
                                    }

                                    structure.setGroupLinkStr(groupLink);
                                    structure.setEmailStr(email);
                                    structure.setGroupNameStr(groupName);
                                    structure.setCatId(categoryID);
                                    structure.setStatus(status);
                                    structure.setIconIndex(icon);
                                    // Adding the index keeps a reply's items distinct and in reply
                                    // order: if getRealmID returns N, items 0, 1 and 2 get N, N+1
                                    // and N+2, and skipped items still use up their index.
                                    structure.setTimeStamp(manager.getRealmID() + i);

                                    // Inserts the group, or replaces the stored row with the same
                                    // primary key.
                                    realm.copyToRealmOrUpdate(structure);
                                }
                            }
                        }
                    }
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
