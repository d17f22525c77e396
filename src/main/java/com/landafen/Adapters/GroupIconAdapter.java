/*
 * Shows each icon in the app's categoryIconList as a circular image and reports the tapped
 * position through OnIndexCallBack. That position is the icon index that the category and group
 * adapters use to look up icons.
 */
package com.landafen.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landafen.Common.AppManager;
import com.landafen.Common.OnIndexCallBack;
import com.landafen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupIconAdapter extends RecyclerView.Adapter<GroupIconAdapter.MyViewHolder> {

    private ArrayList<Integer> iconList;
    private OnIndexCallBack callBack;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView groupIconIV;

        public MyViewHolder(View view) {
            super(view);
            groupIconIV = view.findViewById(R.id.groupIconIV);

        }
    }


    /**
     * The activity and manager are used only to reach the icon list; just the list and the
     * callback are kept.
     */
    public GroupIconAdapter(Activity mActivity, AppManager appManager, OnIndexCallBack callBack) {

        this.callBack = callBack;
        this.iconList = appManager.app.categoryIconList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_icon_adpter_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        int icon = iconList.get(position);
        holder.groupIconIV.setImageResource(icon);

        // The position rides on the image's view id; for example, tapping the first icon reports
        // 0, and each bind resets it for recycled rows.
        holder.groupIconIV.setId(position);
        holder.groupIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onIndexFetched(view.getId());
            }
        });
    }


    @Override
    public int getItemCount() {
        return iconList.size();
    }


}
