/*
 * Shows one fragment at a time in containerFL, picked by drawer position: 1 is Contact Us, 2 is
 * Terms and Conditions, and any other position is the category list. onCreate builds an
 * AppManager, which makes this activity the app's current one, then fills the drawer with three
 * childless headers. A header's click passes its group position straight to showFragment, so the
 * order of headers in setDrawer and the branches in showFragment must stay in step. Back closes an
 * open drawer first and otherwise finishes the activity.
 */
package com.landafen.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.landafen.Adapters.ExpandableListAdapter;
import com.landafen.Common.AppManager;
import com.landafen.Fragment.ContactUsFragment;
import com.landafen.Fragment.GroupCategoryFragment;
import com.landafen.Fragment.TermAndConditionsFragment;
import com.landafen.Models.DrawerItemStruct;
import com.landafen.Models.DrawerSubItemStruct;
import com.landafen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen: the categories list as its home, and a drawer menu with Home, Contact Us and
 * Terms and Conditions.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity = this;
    AppManager manager;
    DrawerLayout drawerLayout;
    LinearLayout menuLL;
    ExpandableListView drawerELV;
    ExpandableListAdapter mAdapter;
    List<DrawerItemStruct> headerList;
    HashMap<DrawerItemStruct, DrawerSubItemStruct> childList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initActivity();
    }

    private void initActivity() {
        manager = new AppManager(mActivity);
        drawerLayout = findViewById(R.id.drawerLayout);
        menuLL = findViewById(R.id.menuLL);
        drawerELV = findViewById(R.id.drawerELV);
        menuLL.setOnClickListener(this);
        setDrawer();
        // A fragment the manager restored after recreation stays in place; without this check it
        // would be replaced by a fresh category list.
        if (getSupportFragmentManager().findFragmentById(R.id.containerFL) == null) {
            showFragment(0);
        }
    }

    /**
     * Builds the drawer's headers; none has children.
     */
    private void setDrawer() {
        headerList = new ArrayList<>();
        childList = new HashMap<>();
        addHeader(R.drawable.ic_home_white, R.drawable.ic_home_grey, "Home");
        addHeader(R.drawable.ic_contact_white, R.drawable.ic_contact_grey, "Contact Us");
        addHeader(R.drawable.ic_terms_white, R.drawable.ic_terms_grey, "Terms and Conditions");
        mAdapter = new ExpandableListAdapter(mActivity, headerList, childList);
        drawerELV.setAdapter(mAdapter);
        drawerELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group position is the header's index in headerList, so it is the same
                // position that showFragment switches on.
                showFragment(groupPosition);
                drawerLayout.closeDrawer(GravityCompat.START);
                // Returning true marks the click as handled, so the list does not try to expand
                // the header.
                return true;
            }
        });
    }

    private void addHeader(int whiteIcon, int greyIcon, String name) {
        DrawerItemStruct struct = new DrawerItemStruct(whiteIcon, greyIcon, name);
        headerList.add(struct);
        // Each header is stored as the key of its own empty child entry, so childList holds
        // exactly one entry per header.
        childList.put(struct, new DrawerSubItemStruct(new ArrayList<String>(), new ArrayList<Integer>(), new ArrayList<Integer>()));
    }

    /**
     * Shows the fragment of the drawer entry at that position.
     */
    private void showFragment(int position) {
        Fragment fragment;
        // For example, position 1 gives ContactUsFragment, while 0 or an unexpected value such as
        // 5 falls through to GroupCategoryFragment.
        if (position == 1) {
            fragment = new ContactUsFragment();
        } else if (position == 2) {
            fragment = new TermAndConditionsFragment();
        } else {
            fragment = new GroupCategoryFragment();
        }
        // replace removes whatever fragment was in the container. The transaction is not added to
        // a back stack, so Back never returns to an earlier fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerFL, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // super.onBackPressed is not called, so finishing through the manager is the only
            // other outcome.
            manager.finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // menuLL is the only view given this listener.
        if (v.equals(menuLL)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
