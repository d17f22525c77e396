/*
 * Lists groups from a RealmList, showing each name and an icon built from the group's invite link,
 * or the group's category icon when the link has no invite code. Tapping Join opens
 * GroupDetailActivity with that group's id. The extra adsView is shown only on the last row and
 * hidden on the others.
 */
package com.landafen.Adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landafen.Activities.GroupDetailActivity;
import com.landafen.Common.AppManager;
import com.landafen.Models.GroupStruct;
import com.landafen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmList;

import java.util.HashMap;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

    private Activity mActivity;
    private AppManager appManager;
    private RealmList<GroupStruct> groupList;
    private HashMap<Integer, MyViewHolder> hashMap;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView groupNameIV;
        public CircleImageView groupIconIV;
        public Button joinBT;
        public ProgressBar pb_lhv;
        public View adsView;

        public MyViewHolder(View view) {
            super(view);
            groupIconIV = view.findViewById(R.id.groupIconIV);
            groupNameIV = view.findViewById(R.id.groupNameIV);
            joinBT = view.findViewById(R.id.joinBT);
            pb_lhv = view.findViewById(R.id.pb_lhv);
            adsView = view.findViewById(R.id.adsView);

        }
    }


    public GroupAdapter(Activity mActivity, AppManager appManager,RealmList<GroupStruct> groupList) {

        this.mActivity = mActivity;
        this.groupList = groupList;
        this.appManager = appManager;
        hashMap = new HashMap<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_adapter_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        GroupStruct struct = groupList.get(position);

        holder.groupNameIV.setText(String.valueOf(struct.getGroupNameStr()));

        String url = struct.getGroupLinkStr();
        // Splitting on the invite prefix leaves the invite code as the second element; for a link
        // made of the prefix followed by ABC the result is ["", "ABC"], and ABC is appended to an
        // icon path on the same host.
        String urlArray[] = url.split("https://chat.whatsapp.com/");
        // A link without the prefix splits into one element, so the category icon is used
        // directly.
        if (urlArray.length>1){
            String imgUrl = "https://chat.whatsapp.com/invite/icon/"+urlArray[1];
            // imgLoad receives the image view, the icon address, the row's progress bar and the
            // category icon resource; iconIndex must be a valid index into categoryIconList.
            appManager.imgLoad(holder.groupIconIV,imgUrl,holder.pb_lhv,appManager.app.categoryIconList.get(struct.getIconIndex()));
        }else {
            holder.groupIconIV.setImageResource(appManager.app.categoryIconList.get(struct.getIconIndex()));
        }

        // The button's id carries the position so the click can look up its group; it is reset on
        // every bind.
        holder.joinBT.setId(position);
        holder.joinBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GroupStruct struct = groupList.get(view.getId());


                Bundle bundle = new Bundle();
                // The detail screen receives the group's id under the key "id".
                bundle.putLong("id",struct.getId());
                appManager.startActivityWithDataBundle(GroupDetailActivity.class, bundle, 0);

            }
        });


        // With 5 groups only position 4 shows adsView; the else branch hides it again when that
        // row is recycled for another position.
        if (position == groupList.size() - 1) {
            holder.adsView.setVisibility(View.VISIBLE);
        }else {
            holder.adsView.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        return groupList.size();
    }


}
