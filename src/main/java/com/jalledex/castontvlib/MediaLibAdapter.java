/*
 * Fills one row per album, in pathArray order, with the album's name, its asset count and a
 * MediaStore thumbnail of its first photo.
 */
package com.jalledex.castontvlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The album list: row i is the album pathArray.get(i), with its name, its photo count and a
 * thumbnail of its first photo. It reads the library's own collections, so a rescan shows after
 * notifyDataSetChanged.
 */
public class MediaLibAdapter extends BaseAdapter {

    private Context mContext;
    private Map<String, AlbumItem> mLibMap;
    private List<String> mPathArray;

    /**
     * Every key in pathArray needs an entry in libMap, because getView and getItem look albums up
     * by that key.
     */
    public MediaLibAdapter(Context c, Map<String, AlbumItem> libMap, List<String> pathArray) {
        mContext = c;
        mLibMap = libMap;
        mPathArray = pathArray;
    }

    public int getCount() {
        return mPathArray.size();
    }

    public Object getItem(int position) {
        return mLibMap.get(mPathArray.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemRow = convertView;
        if (listItemRow == null) {
            // Inflated against the parent but not attached, as adapter rows must be. A recycled
            // row is reused as it is.
            listItemRow = LayoutInflater.from(mContext).inflate(R.layout.photolistitem, parent, false);
        }

        AlbumItem item = mLibMap.get(mPathArray.get(position));
        ((TextView) listItemRow.findViewById(R.id.txtTitle)).setText(item.albumName);
        ((TextView) listItemRow.findViewById(R.id.txtSize)).setText("" + item.getAssetCount());

        Bitmap bitmap = null;
        // getThumbnail runs synchronously on the UI thread. With no assets the bitmap stays null,
        // which also clears a recycled row's old icon.
        if (item.getAssetCount() > 0) {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                    Long.valueOf(item.photoArray.get(0).ID), MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        ((ImageView) listItemRow.findViewById(R.id.imgIcon)).setImageBitmap(bitmap);

        return listItemRow;
    }
}
