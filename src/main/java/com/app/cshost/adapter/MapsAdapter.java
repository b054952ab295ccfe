/*
 * An ArrayAdapter over MapCs items. It inflates item_map only when the ListView passes no recycled
 * row, and keeps the row's two views in a ViewHolder stored as the row's tag. Each call rebinds
 * the title and asks UrlImageViewHelper to load the icon URL, with the loading drawable shown as a
 * placeholder.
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
import com.app.cshost.pojo.MapCs;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * Shows a map's icon and name from item_map, reusing row views through a ViewHolder.
 */
public class MapsAdapter extends ArrayAdapter<MapCs> {

    private Context context;

    public MapsAdapter(Context context, List<MapCs> objects) {
        super(context, R.layout.item_map, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;

        // A null convertView means the row is new. Recycled rows already carry their ViewHolder in
        // the tag, so the views are not looked up again.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_map, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) row.findViewById(R.id.imageView);
            viewHolder.textTitle = (TextView) row.findViewById(R.id.textTitle);
            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        MapCs mapCs = getItem(position);

        viewHolder.textTitle.setText(mapCs.getTitle());
        // Called on every bind, so a reused row gets this map's icon request rather than keeping
        // the previous item's image.
        UrlImageViewHelper.setUrlDrawable(viewHolder.imageView, mapCs.getIcon(), R.drawable.loading);

        return row;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's child views.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textTitle;
    }

}
