/*
 * Shows each Server as a row with its name, address and port, map, paid-until text, a coloured
 * status strip and an icon loaded from the server's icon URL. getView reuses rows through a
 * ViewHolder held in the row tag and rewrites all six views on each call, so nothing carries over
 * from the server a recycled row showed before. UrlImageViewHelper fetches the icon with a loading
 * placeholder and animates it in only after a fresh download.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cshost.R;
import com.app.cshost.pojo.Server;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class ServersAdapter extends ArrayAdapter<Server> {

    private static final String TAG = "myLogs";
    private Context context;

    // Constructor
    public ServersAdapter(Context context, List<Server> objects) {
        super(context, R.layout.item_server, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        // Rows are inflated only when the list has none to recycle; the six views are found once
        // here and then read back from the tag on every reuse.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_server, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) row.findViewById(R.id.imageView);
            viewHolder.textName = (TextView) row.findViewById(R.id.textName);
            viewHolder.textIp = (TextView) row.findViewById(R.id.textIp);
            viewHolder.textMap = (TextView) row.findViewById(R.id.textMap);
            viewHolder.textPaid = (TextView) row.findViewById(R.id.textPaid);
            viewHolder.viewStatus = row.findViewById(R.id.viewStatus);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Server server = getItem(position);

        viewHolder.textName.setText(server.getName());
        viewHolder.textIp.setText("IP: " + server.getIp() + ":" + server.getPort());
        viewHolder.textMap.setText(server.getMap());
        // The expire time is shown exactly as received, after a fixed label, with no date parsing.
        viewHolder.textPaid.setText("Оплачен до: " + server.getExpireTime());
        // Status is matched ignoring case: on is green, off is red, installed/updated/reinstall
        // are blue, and not paid/blocked are white. Any other value clears the colour, so a
        // recycled row does not keep the strip colour of the server it showed before. A null status
        // throws here.
        if (server.getStatus().equalsIgnoreCase("on")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#27D205"));
        } else if (server.getStatus().equalsIgnoreCase("off")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if (server.getStatus().equalsIgnoreCase("installed")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#0000FF"));
        } else if (server.getStatus().equalsIgnoreCase("updated")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#0000FF"));
        } else if (server.getStatus().equalsIgnoreCase("reinstall")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#0000FF"));
        } else if (server.getStatus().equalsIgnoreCase("not paid")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if (server.getStatus().equalsIgnoreCase("blocked")) {
            viewHolder.viewStatus.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.viewStatus.setBackgroundColor(Color.TRANSPARENT);
        }
        // Clears an animation left on a recycled image view before the new icon starts loading.
        viewHolder.imageView.setAnimation(null);

        UrlImageViewHelper.setUrlDrawable(viewHolder.imageView, server.getIcon(), R.drawable.loading, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // Only a fresh download animates: the icon grows from nothing to full size about
                // its centre in 300 ms with a slight overshoot, while a cached icon appears
                // without motion.
                if (!loadedFromCache) {
                    ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
                }
            }
        });

        return row;
    }

    /**
     * Caches the row's views, including the status strip, a plain View whose only changing state
     * here is its background colour.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textName;
        TextView textIp;
        TextView textMap;
        TextView textPaid;
        View viewStatus;
    }

}
