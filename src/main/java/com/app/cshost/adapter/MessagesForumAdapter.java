/*
 * An ArrayAdapter over MessageForum items. It inflates item_message_forum only for new rows and
 * caches the avatar image and three text views in a ViewHolder tag so recycled rows skip the
 * lookups. Every call rebinds the author's name, the text and the time, and starts an avatar load
 * from its URL with the loading drawable as placeholder. In ForumTest the first row's text reads
 * "demo", then the message, then "2026-12-04 18:15", in that order.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cshost.R;
import com.app.cshost.pojo.MessageForum;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * Shows a forum message's author avatar and name, its text and time from item_message_forum,
 * reusing row views through a ViewHolder.
 */
public class MessagesForumAdapter extends ArrayAdapter<MessageForum> {

    private Context context;

    public MessagesForumAdapter(Context context, List<MessageForum> objects) {
        super(context, R.layout.item_message_forum, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;

        // Recycled rows reuse the ViewHolder from their tag; only new rows pay for inflation and
        // the four findViewById calls.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_message_forum, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) row.findViewById(R.id.imageView);
            viewHolder.textUserName = (TextView) row.findViewById(R.id.textUserName);
            viewHolder.textText = (TextView) row.findViewById(R.id.textText);
            viewHolder.textTime = (TextView) row.findViewById(R.id.textTime);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        MessageForum messageForum = getItem(position);

        // All three text views are set on every bind, so a recycled row never keeps another
        // message's text.
        viewHolder.textUserName.setText(messageForum.getUserName());
        viewHolder.textText.setText(messageForum.getText());
        viewHolder.textTime.setText(messageForum.getTime());
        // The placeholder shows until the avatar URL has loaded into this row's image view.
        UrlImageViewHelper.setUrlDrawable(viewHolder.imageView, messageForum.getAvatar(), R.drawable.loading);

        return row;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textUserName;
        TextView textText;
        TextView textTime;
    }

}
