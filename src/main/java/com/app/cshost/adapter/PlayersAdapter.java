/*
 * Shows each Player as a row with a name, a country and a flag image loaded from the player's flag
 * URL. Rows are recycled through a ViewHolder kept in the row tag. UrlImageViewHelper fetches the
 * image, showing a loading drawable until it arrives, and then calls back so freshly downloaded
 * flags pop in with a scale animation.
 */
package com.app.cshost.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.app.cshost.pojo.Player;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class PlayersAdapter extends ArrayAdapter<Player> {

    private static final String TAG = "myLogs";
    private Context context;

    public PlayersAdapter(Context context, List<Player> objects) {
        super(context, R.layout.item_players, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_players, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) row.findViewById(R.id.imageView);
            viewHolder.textPlayerName = (TextView) row.findViewById(R.id.textPlayerName);
            viewHolder.textPlayerCountry = (TextView) row.findViewById(R.id.textPlayerCountry);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Player player = getItem(position);

        viewHolder.textPlayerName.setText("Ник: " + player.getName());
        viewHolder.textPlayerCountry.setText("Страна: " + player.getCountry());
        // Clears any animation still attached to a reused image view, so a row showing a new
        // player does not replay the previous player's pop-in.
        viewHolder.imageView.setAnimation(null);


        UrlImageViewHelper.setUrlDrawable(viewHolder.imageView, player.getFlag(), R.drawable.loading, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // Animates only downloads, so a flag served from cache appears at once. The scale
                // runs from 0 to 1 on both axes around the view's centre, a pivot of 0.5 of its
                // own size, over 300 ms, overshooting slightly before settling.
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

    static class ViewHolder {
        ImageView imageView;
        TextView textPlayerName;
        TextView textPlayerCountry;
    }

}
