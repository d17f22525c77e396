/*
 * Backs an ExpandableListView menu where each header is a DrawerItemStruct and all of its children
 * come from one DrawerSubItemStruct whose parallel lists (names, grey icons, white icons) are
 * indexed by child position. Instead of recycling convertView, it inflates each header and child
 * view once and caches it, in viewsList by group position and in childViewsList by a "group child"
 * string key, so later calls return the same View objects. setChildSelectedTrue depends on that
 * cache: it restores the grey icon on every cached child and gives the chosen child its white
 * icon.
 */
package com.landafen.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landafen.Models.DrawerItemStruct;
import com.landafen.Models.DrawerSubItemStruct;
import com.landafen.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public Map<Integer, View> viewsList = new HashMap<>();
    /**
     * Keys are built as group and child position joined by one space, such as "2 0";
     * setChildSelectedTrue splits them back into numbers.
     */
    public Map<String, View> childViewsList = new HashMap<>();
    private Activity mActivity;
    private List<DrawerItemStruct> header;
    /**
     * Maps each header to the single struct holding all of that header's children.
     */
    private HashMap<DrawerItemStruct, DrawerSubItemStruct> child;

    public ExpandableListAdapter(Activity mActivity, List<DrawerItemStruct> header, HashMap<DrawerItemStruct, DrawerSubItemStruct> child) {
        this.mActivity = mActivity;
        this.header = header;
        this.child = child;
        viewsList = new HashMap<>();
        childViewsList = new HashMap<>();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole sub-item struct for the group and ignores childPosition; callers index
        // its lists with the child position themselves.
        return this.child.get(this.header.get(groupPosition));
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        DrawerSubItemStruct struct = (DrawerSubItemStruct) getChild(groupPosition, childPosition);
        String text = struct.nameList.get(childPosition);
        // greyIconList needs an entry for every index of nameList, because the child count comes
        // from nameList.
        Integer greyIcon = struct.greyIconList.get(childPosition);

        View v = null;


        // convertView is ignored; a cached view is returned as built, so text and icon are set
        // only on its first inflation.
        if (!childViewsList.containsKey("" + groupPosition + " " + childPosition)) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.lv_child_view, parent, false);
            ChildHolder holder = new ChildHolder();
            holder.child_text = v.findViewById(R.id.child);
            holder.iconIV = v.findViewById(R.id.iconIV);
            holder.childParentLL = v.findViewById(R.id.childParentLL);
            holder.child_text.setText(text);
            holder.iconIV.setBackgroundResource(greyIcon);
            // The child view's id holds its group position, not its child position.
            v.setId(groupPosition);
            v.setTag(holder);
            childViewsList.put(groupPosition + " " + childPosition, v);
        } else {
            v = childViewsList.get(groupPosition + " " + childPosition);
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.child.get(this.header.get(groupPosition)).nameList
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.header.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        DrawerItemStruct headerStruct = (DrawerItemStruct) getGroup(groupPosition);

        String headerTitle = headerStruct.name;

        View v = null;
        if (!viewsList.containsKey(groupPosition)) {

            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.lv_header_view, parent, false);
            HeaderHolder holder = new HeaderHolder();
            holder.header_text = v.findViewById(R.id.header);
            holder.iconIV = v.findViewById(R.id.iconIV);
            holder.headerParentLL = v.findViewById(R.id.headerParentLL);
            holder.header_text.setText(headerTitle);
            holder.iconIV.setBackgroundResource(headerStruct.greyIcon);
            v.setId(groupPosition);
            v.setTag(holder);
            viewsList.put(groupPosition, v);


        } else {

            v = viewsList.get(groupPosition);
        }

        HeaderHolder holder = (HeaderHolder) v.getTag();
        // Background and text colour are the same in both states; only the icon changes, white
        // when expanded and grey when collapsed.
        if (isExpanded) {
            holder.iconIV.setBackgroundResource(headerStruct.whiteIcon);
            holder.headerParentLL.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.appDarkColor));
            holder.header_text.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        } else {

            holder.iconIV.setBackgroundResource(headerStruct.greyIcon);
            holder.headerParentLL.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.appDarkColor));
            holder.header_text.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }

        return v;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Precondition: the chosen child has been displayed at least once, so its view is in
     * childViewsList; otherwise the lookup yields null.
     */
    public void setChildSelectedTrue(int parentNo, int childNo) {

        for (Map.Entry<String, View> entry : childViewsList.entrySet()) {
            ChildHolder holder = (ChildHolder) entry.getValue().getTag();
            // For example, the key "1 3" gives pNo 1 and cNo 3.
            String[] arrOfStr = entry.getKey().split(" ");
            int pNo = Integer.parseInt(arrOfStr[0]);
            int cNo = Integer.parseInt(arrOfStr[1]);
            DrawerSubItemStruct struct = (DrawerSubItemStruct) getChild(pNo, cNo);
            holder.iconIV.setBackgroundResource(struct.greyIconList.get(cNo));

            holder.child_text.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        }

        ChildHolder holder = (ChildHolder) childViewsList.get(parentNo + " " + childNo).getTag();

        holder.child_text.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        DrawerSubItemStruct struct = (DrawerSubItemStruct) getChild(parentNo, childNo);
        // Only the chosen child ends up with its white icon, as every cached child was reset to
        // grey above.
        holder.iconIV.setBackgroundResource(struct.whiteIconList.get(childNo));
    }

    /**
     * Stored as the child view's tag so its widgets can be restyled later without another lookup.
     */
    private class ChildHolder {
        TextView child_text;
        ImageView iconIV;
        LinearLayout childParentLL;
    }

    private class HeaderHolder {
        TextView header_text;
        ImageView iconIV;
        LinearLayout headerParentLL;
    }
}
