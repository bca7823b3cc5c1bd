/*
 * Feeds a grid with one checkable cell per photo of an album, showing a placeholder and then a
 * rotated MediaStore thumbnail loaded off the UI thread. getView binds a photo ID to a cell, and
 * setImgStrId tags the cell's image view and queues an ImageLoader on the pool. The loader reads
 * the photo's path and EXIF orientation, then fetches and rotates the mini thumbnail. It then
 * posts a BitmapDisplayer to the adapter's handler, which sets the image only if the view's tag
 * still matches. Selection lives in isChoice and in the album's selected-photo list, and the
 * cells' setChecked also writes to that list.
 */
package com.jalledex.castontvlib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid adapter for one album's photos; selection is kept twice, in isChoice by position and in the
 * album's selected-photo list, and every method here updates both.
 */
public class SendAlbumPhotoAdapter extends BaseAdapter {
	/**
	 * Bound to the Looper of the thread that constructs the adapter, so BitmapDisplayer runs
	 * there; the adapter must be built on the UI thread for the view updates to be legal.
	 */
	Handler handler=new Handler();
	ExecutorService executorService;

    private Context mContext;
    public int thumbsize;
    /**
     * One flag per photo position, sized once from the album's list in the constructor.
     */
    public boolean[] isChoice;

    private AlbumItem mAlbumItem;
    private List<AlbumPhotoInfo> photoArray;

    public SendAlbumPhotoAdapter(Context c, AlbumItem albumItem) {
        mContext = c;

        // Up to five thumbnail loads run at once; further requests queue. The activity shuts the
        // pool down when it drops this adapter.
        executorService=Executors.newFixedThreadPool(5);

        mAlbumItem = albumItem;

        // The photo list is shared with the album, not copied, so isChoice matches it only while
        // the album's list keeps its size.
        photoArray = albumItem.photoArray;
        // Initialize our array
        isChoice = new boolean[photoArray.size()];

        for (int i = 0; i < photoArray.size(); i++) {
            isChoice[i] = false;
        }
    }

    public int getCount() {
        return photoArray.size();
    }
    /**
     * Returns null for every position; a cell reaches its photo through GridItem.mPhotoInfo, set
     * in getView.
     */
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A cell is reused when offered and rebound to the photo at position; getView does not set the
     * cell's checked state from isChoice.
     */
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItem gridItem;
        if (convertView == null) {
        	gridItem = new GridItem(mContext);
        	gridItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
        	// The cast holds because this adapter only ever creates GridItem cells.
        	gridItem = (GridItem) convertView;
        }

        AlbumPhotoInfo photoItem = photoArray.get(position);
        String strID = photoItem.ID;
        gridItem.setImgStrId(strID);
        // Assigned after the load starts, so any later setChecked on a recycled cell edits the
        // selected list for this photo, not the one it showed before.
        gridItem.mPhotoInfo = photoItem;

        return gridItem;
    }
    //this is where we check and uncheck
    public void changeState(int position) {
        // Throws ArrayIndexOutOfBoundsException if position is outside the album's photo count.
        isChoice[position] = !isChoice[position];

        // Same list object as photoArray, so position indexes both isChoice and the photo.
        AlbumPhotoInfo photoInfo = mAlbumItem.photoArray.get(position);
        if (isChoice[position]) {
        	// The contains checks keep each photo in the selected list at most once, even when
        	// setChecked has already added or removed it.
        	if (!mAlbumItem.getSelectedPhotoArrayList().contains(photoInfo)) {
        		mAlbumItem.getSelectedPhotoArrayList().add(photoInfo);
        	}
        } else {
        	if (mAlbumItem.getSelectedPhotoArrayList().contains(photoInfo)){
        		mAlbumItem.getSelectedPhotoArrayList().removeElement(photoInfo);
        	}
        }
        // Makes the grid call getView again for visible cells.
        notifyDataSetChanged();
    }

    public void SelectAllPhotos() {
        for (int i = 0; i < photoArray.size(); i++) {
            isChoice[i] = true;
        }
        // Clearing before addAll leaves every photo listed exactly once, in album order, whatever
        // was selected before.
        mAlbumItem.getSelectedPhotoArrayList().clear();
        mAlbumItem.getSelectedPhotoArrayList().addAll(mAlbumItem.photoArray);
        notifyDataSetChanged();
    }

    public void ClearSelection() {
        for (int i = 0; i < photoArray.size(); i++) {
            isChoice[i] = false;
        }
        mAlbumItem.getSelectedPhotoArrayList().clear();
        notifyDataSetChanged();
    }

    // Nested class
    private class GridItem
    	extends RelativeLayout
    	implements Checkable
    {
        private boolean		mChecked;
        private Context 	mContext;
        private ImageView 	mImgView = null;
        private ImageView 	mSelectView = null;
    	public AlbumPhotoInfo mPhotoInfo = null;

        public GridItem(Context context){
            this(context, null, 0);
        }

        public GridItem(Context context, AttributeSet attrs){
            this(context, attrs, 0);
        }

		public GridItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			mContext = context;

            LayoutInflater.from(mContext).inflate(R.layout.grid_item, this);
            mImgView	= (ImageView) findViewById(R.id.img_view);
            mSelectView	= (ImageView) findViewById(R.id.select);
		}

		@Override
		public void setChecked(boolean checked) {
			// Checking paints the blue background and shows the select icon; unchecking removes
			// the background and hides the icon.
			mChecked = checked;

			setBackgroundDrawable(
					checked ? getResources().getDrawable(R.drawable.blue)
							: null);
			mSelectView.setVisibility( checked ? View.VISIBLE : View.GONE);

			// mPhotoInfo is null until getView binds the cell, so a check before binding only
			// changes the look.
			if( mPhotoInfo != null){
				if( mChecked){
					if( ! mAlbumItem.getSelectedPhotoArrayList().contains( mPhotoInfo)){
						Log.d("SendAlbumPhotoAdapter", "Add PhotoItem" + mPhotoInfo);
						mAlbumItem.getSelectedPhotoArrayList().add( mPhotoInfo);
					}
				}else{
					if( mAlbumItem.getSelectedPhotoArrayList().contains( mPhotoInfo)){
						Log.d("SendAlbumPhotoAdapter", "Remove PhotoItem" + mPhotoInfo);
						mAlbumItem.getSelectedPhotoArrayList().removeElement(mPhotoInfo);
					}
				}
			}
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);
		}
        @SuppressWarnings("deprecation")
        public void setImgStrId(String strID) {
            Resources res = mContext.getResources();
            // The border drawable is decoded and shown on every bind, so a recycled cell does not
            // keep the previous photo while its thumbnail loads.
            Bitmap mainBmp = BitmapFactory.decodeResource(res, R.drawable.avatar_border);
            mImgView.setImageBitmap(mainBmp);
            ImageToLoad p=new ImageToLoad(strID, mImgView);
            // A load runs for every bind with no cancel; the tag names the photo the cell shows
            // now, so a late thumbnail for an earlier bind is dropped.
            mImgView.setTag(strID);
            executorService.submit(new ImageLoader(p));
        }
	}
    /**
     * Pairs a photo ID with its target view so the finished bitmap can be matched against the
     * view's tag.
     */
    private class ImageToLoad {
        public String strID;
        public ImageView imageView;
        public ImageToLoad(String id, ImageView view){
        	strID=id; 
        	imageView=view;
        }
    }

    class ImageLoader implements Runnable {
    	ImageLoader(ImageToLoad photoToLoad){
    		this.photoToLoad=photoToLoad;
    	}
    	
    	ImageToLoad photoToLoad;
    	
        /**
         * Runs on a pool thread and needs TransferProject.initMediaLib to have set myMediaLib.
         */
        public void run() {

            TransferProject prj= TransferProject.MainProject();
            MediaLib myLib= prj.myMediaLib;

            // Null if the ID is missing from the map, e.g. while a rescan runs; the thumbnail is
            // then shown unrotated.
            String strPath=myLib.filePathMap.get(photoToLoad.strID);


            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (strPath != null) try {
				ExifInterface exifInterface = new ExifInterface(strPath);
				orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		                ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			}

            // Long.valueOf needs a numeric ID; a non-numeric one throws NumberFormatException on
            // the pool thread.
            Bitmap mainBmp= MediaStore.Images.Thumbnails.getThumbnail( mContext.getContentResolver(), Long.valueOf(photoToLoad.strID), MediaStore.Images.Thumbnails.MINI_KIND, null );
            // Any orientation other than the three rotations below leaves the thumbnail as
            // fetched.
            Bitmap bitmapNew = mainBmp;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.d("orientation:","ORIENTATION_ROTATE_90");
                    bitmapNew = TransferProject.RotateBitmap(mainBmp,90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.d("orientation:","ORIENTATION_ROTATE_180");
                    bitmapNew = TransferProject.RotateBitmap(mainBmp,180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Log.d("orientation:","ORIENTATION_ROTATE_270");
                    bitmapNew =TransferProject.RotateBitmap(mainBmp,270);
                    break;
            }

            BitmapDisplayer bd = new BitmapDisplayer(bitmapNew, photoToLoad);
            // The result goes through the handler because views may only be changed on their own
            // thread.
            handler.post(bd);
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, ImageToLoad p){
            bitmap=b;
            photoToLoad=p;
        }
        public void run() {
            // A null bitmap leaves the placeholder in place.
            if(bitmap!=null && photoToLoad.strID.equals(photoToLoad.imageView.getTag()))
                photoToLoad.imageView.setImageBitmap(bitmap);
        }
    }


}
