/*
 * Binds TopicForum items to rows of the item_topic_forum layout, setting each row's title,
 * description, text and time from the item. Views are looked up once per inflated row and kept in
 * a ViewHolder on the row tag, so a recycled row only has its four texts replaced.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.cshost.R;
import com.app.cshost.pojo.TopicForum;

import java.util.List;

public class TopicsForumAdapter extends ArrayAdapter<TopicForum> {

    private static final String TAG = "myLogs";
    private Context context;

    public TopicsForumAdapter(Context context, List<TopicForum> objects) {
        super(context, R.layout.item_topic_forum, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_topic_forum, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) row.findViewById(R.id.textTitle);
            viewHolder.textDescription = (TextView) row.findViewById(R.id.textDescription);
            viewHolder.textText = (TextView) row.findViewById(R.id.textText);
            viewHolder.textTime = (TextView) row.findViewById(R.id.textTime);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // getItem reads from the list handed to the constructor, so position must lie within that
        // list's current size.
        TopicForum topicForum = getItem(position);

        viewHolder.textTitle.setText(topicForum.getTitle());
        viewHolder.textDescription.setText(topicForum.getDescription());
        viewHolder.textText.setText(topicForum.getText());
        viewHolder.textTime.setText(topicForum.getTime());

        return row;
    }

    /**
     * Holds the four text views of one row, and each inflated row gets its own instance.
     */
    static class ViewHolder {
        TextView textTitle;
        TextView textDescription;
        TextView textText;
        TextView textTime;
    }

}
