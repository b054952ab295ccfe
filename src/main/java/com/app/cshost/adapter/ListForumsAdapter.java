/*
 * Feeds a two-level list in which each CategoryForum is a group showing its title, and each
 * ItemForum in that category's item list is a child row showing name and info. The adapter keeps
 * its own list of categories, and every count and lookup goes through it by group and child
 * position. Group and child rows inflate different layouts but share one ViewHolder class, each
 * filling only the fields its layout has. Drawing a group row also expands that group in the
 * parent list.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.cshost.R;
import com.app.cshost.pojo.CategoryForum;
import com.app.cshost.pojo.ItemForum;

import java.util.ArrayList;

public class ListForumsAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = "myLogs";
    private ArrayList<CategoryForum> arrayListCategoryForum;
    private Context context;

    /**
     * Copies the category references into a new list, so later adds or removes on the caller's
     * list do not change what is shown, while the category objects themselves stay shared; a null
     * list throws from addAll.
     */
    public ListForumsAdapter(ArrayList<CategoryForum> arrayListCategoryForum, Context context) {
        this.arrayListCategoryForum = new ArrayList<CategoryForum>();
        this.arrayListCategoryForum.addAll(arrayListCategoryForum);
        Log.d(LOG_TAG, "Size: " + this.arrayListCategoryForum.size());
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return arrayListCategoryForum.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts children from the category's item list, so a category with an empty list shows as
        // a group with no rows, and a null item list throws here.
        return arrayListCategoryForum.get(groupPosition).getItemList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrayListCategoryForum.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return arrayListCategoryForum.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        TextView textTitle;
        TextView textName;
        TextView textInfo;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_item_forums, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CategoryForum categoryForum = arrayListCategoryForum.get(groupPosition);
        viewHolder.textTitle.setText(categoryForum.getTitle());

        // Keep every category expanded
        ExpandableListView mExpandableListView = ((ExpandableListView) parent);
        // The cast above requires parent to be the ExpandableListView itself and throws otherwise;
        // the expansion is applied again every time a group row is drawn.
        mExpandableListView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_child_item_forums, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.textInfo = (TextView) convertView.findViewById(R.id.textInfo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Looks up the item by the same group-then-child path getChild uses, so the drawn row and
        // getChild agree on which item sits at these positions.
        ItemForum itemForum = arrayListCategoryForum.get(groupPosition).getItemList().get(childPosition);
        viewHolder.textName.setText(itemForum.getName());
        viewHolder.textInfo.setText(itemForum.getInfo());

        return convertView;
    }

}
