/*
 * Binds a list of LastForum items to rows of the item_forum_last layout, showing each item's title
 * and time. getView inflates a row only when the list has none to reuse, and caches its two text
 * views in a ViewHolder that is set as the row tag.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.cshost.R;
import com.app.cshost.pojo.LastForum;

import java.util.List;

public class LastForumAdapter extends ArrayAdapter<LastForum> {

    private static final String TAG = "myLogs";
    private Context context;

    public LastForumAdapter(Context context, List<LastForum> objects) {
        super(context, R.layout.item_forum_last, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so the lookups by id run once per
        // inflated row; later reuses read the same views back from the tag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_forum_last, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) row.findViewById(R.id.textTitle);
            viewHolder.textTime = (TextView) row.findViewById(R.id.textTime);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        LastForum lastForum = getItem(position);

        viewHolder.textTitle.setText(lastForum.getTitle());
        viewHolder.textTime.setText(lastForum.getTime());

        return row;
    }

    static class ViewHolder {
        TextView textTitle;
        TextView textTime;
    }

}
