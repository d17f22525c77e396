/*
 * Shows every entry of the app's categoryIconList as an icon-only row, reusing the category row
 * layout with its title hidden, and reports the tapped position through OnIndexCallBack. That
 * position is an index into the same list that the category and group adapters use to pick icons
 * from an icon index.
 */
package com.landafen.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landafen.Common.AppManager;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.R;

import java.util.ArrayList;

public class CategoriesIconAdapter extends RecyclerView.Adapter<CategoriesIconAdapter.MyViewHolder> {

    private Activity mActivity;
    private AppManager appManager;
    private ArrayList<Integer> iconList;
    private OnIndexCallBack callBack;

    public CategoriesIconAdapter(Activity mActivity, AppManager appManager, OnIndexCallBack callBack) {
        this.mActivity = mActivity;
        this.appManager = appManager;
        // Holds a reference to the shared list, so the entries it contains at bind time are the
        // ones shown.
        this.iconList = appManager.app.categoryIconList;
        this.callBack = callBack;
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
        final int icon = iconList.get(position);
        holder.catIconIV.setImageResource(icon);
        // Only the icon is shown, so the title block is hidden.
        holder.titleParentLL.setVisibility(View.GONE);

        // The position is kept in the view id so the listener can report it; each bind resets it
        // for recycled rows.
        holder.parentItemLL.setId(position);
        holder.parentItemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping the third icon reports index 2.
                callBack.onIndexFetched(view.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconList.size();
    }

}
