/*
 * Backs a grid with one square, checkable cell per JSON photo entry. getView reuses or builds a
 * PhotoCell, shows a placeholder, then hands the thumbnail download to a pool of five threads. The
 * decoded bitmap comes back through a Handler and is applied only if the cell's tag still names
 * the same URL. The grid marks selected cells through the Checkable interface, and each cell
 * paints its own selection.
 */
package com.jalledex.castontvlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter for an album's photos listed by the server: one checkable cell per photo, its
 * thumbnail loaded from the server's thumbnail route off the UI thread.
 */
public class AlbumPhotoAdapter extends BaseAdapter implements HttpServerConstTable {
    /**
     * Created with no looper argument, so it posts to the thread that builds the adapter; build
     * the adapter on the UI thread so bitmaps are set there.
     */
    Handler handler = new Handler();
    ExecutorService executorService = Executors.newFixedThreadPool(5);

    private Context mContext;
    /**
     * Side of each new cell in pixels. Set it before the grid first asks for views, because a
     * recycled cell keeps the size it was made with.
     */
    public int thumbsize;
    private List<JSONObject> mPhotoJsonList;
    private String mAddress;

    public AlbumPhotoAdapter(Context c, List<JSONObject> photoJsonList, String strAddress) {
        mContext = c;
        mPhotoJsonList = photoJsonList;
        mAddress = strAddress;
    }

    public int getCount() {
        return mPhotoJsonList.size();
    }

    public Object getItem(int position) {
        return mPhotoJsonList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoCell cell;
        if (convertView == null) {
            cell = new PhotoCell(mContext);
            cell.setLayoutParams(new AbsListView.LayoutParams(thumbsize, thumbsize));
        } else {
            cell = (PhotoCell) convertView;
        }

        final ImageView imageView = cell.mImgView;
        // Reset on every bind so a recycled cell does not keep the previous photo's image while
        // the new one loads.
        imageView.setImageResource(R.drawable.avatar_border);
        try {
            // With server address A and ID "42" this is A, then the route constant, then
            // "_42.jpg". An entry without "ID" throws JSONException, and the cell keeps the
            // placeholder.
            final String strURL = mAddress + IDEVICE_STR_ASSET_THUMB_IMG + "_" + mPhotoJsonList.get(position).getString("ID") + ".jpg";
            // names the photo the cell shows now, so a late thumbnail for an earlier bind is dropped
            imageView.setTag(strURL);
            executorService.submit(new Runnable() {
                public void run() {
                    try {
                        InputStream input = new URL(strURL).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        handler.post(new Runnable() {
                            public void run() {
                                // decodeStream returns null for data it cannot decode, and then
                                // the placeholder stays.
                                if (bitmap != null && strURL.equals(imageView.getTag()))
                                    imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException e) {
                        Log.d("AlbumPhotoAdapter", "thumbnail: " + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * When checked, a blue background and the select icon appear. When unchecked, background
     * resource 0 removes the background and GONE hides the icon.
     */
    private class PhotoCell extends RelativeLayout implements Checkable {
        private boolean mChecked;
        ImageView mImgView;
        private ImageView mSelectView;

        public PhotoCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.grid_item, this);
            mImgView = (ImageView) findViewById(R.id.img_view);
            mSelectView = (ImageView) findViewById(R.id.select);
        }

        @Override
        public void setChecked(boolean checked) {
            mChecked = checked;
            setBackgroundResource(checked ? R.drawable.blue : 0);
            mSelectView.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }
    }
}
