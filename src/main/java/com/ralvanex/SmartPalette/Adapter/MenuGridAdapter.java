/*
 * Fills a grid with one ImageView per bitmap in the array passed in, so the cell count is the
 * array length. Each cell runs a Glide load of a fixed drawable only as a trigger: the placeholder
 * shows until that load finishes, then the cell's own bitmap from the array is displayed instead.
 */
package com.ralvanex.SmartPalette.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ralvanex.SmartPalette.R;

public class MenuGridAdapter extends BaseAdapter {
    private Context context;
    private final Bitmap[] thumbnails;

    public MenuGridAdapter(Context context, Bitmap[] thumbnails, int layoutId) {
        this.context = context;
        this.thumbnails = thumbnails;

    }

    @Override
    public int getCount() {
        return thumbnails.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_grid_item, parent, false);
        }


        imageView = convertView.findViewById(R.id.grid_item_image);

        // Because setResource is overridden, the loaded drawable never reaches the view; only
        // thumbnails[position], captured for this bind, is shown.
        Glide.with(context).load(R.drawable.thumbs_a01).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumbs_error).dontAnimate().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Show the bitmap supplied for this position instead of the loaded one
                super.setResource(thumbnails[position]);
            }
        });

        return imageView;
    }


}
