/*
 * Shows the photos of the album named by prj.selectedAlbumKey in a multi-choice grid, and keeps
 * the grid's checked rows in step with the album's selected-photo list. Select all, clear and
 * invert change both the grid checks and getSelectedPhotoArrayList, while a plain tap changes only
 * the grid and the title count. A content observer on external images flags a change, and onResume
 * then empties the library and rescans it in the background. When the scan finishes, updateGUI
 * rebuilds the adapter for the same key. Send builds the album's cast JSON, logs it and returns
 * RESULT_OK.
 */
package com.jalledex.castontvlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SendAlbumPhotoActivity extends Activity implements
        HttpServerConstTable {
    GridView gridview;
    /// Each photo of the album is shown in the grid view
    SendAlbumPhotoAdapter adapter;
    AlbumItem mAlbumItem;
    MyContentObserver myObserver;
    Handler handler = new Handler();
    /**
     * Set by the observer and checked in onResume; onCreate sets it to false.
     */
    boolean bMediaLibChanged;
    /**
     * Unregistered in onDestroy only when it is non-null.
     */
    BroadcastReceiver mBonjourDeviceBR = null;

    private Handler uiHandler = new Handler();

    /**
     * Rescans the media library on a background thread.
     */
    private Runnable backgroundScanProcessing = new Runnable() {
        public void run() {
            try {
                TransferProject prj = TransferProject.MainProject();
                prj.myMediaLib.scanLibrary();

                Log.d("Scan lib", "Done!");

                uiHandler.post(doUpdateGUI);
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

    /**
     * Rebuilds the photo grid on the UI thread once the media library has been scanned.
     */
    private Runnable doUpdateGUI = new Runnable() {
        public void run() {
            updateGUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_album_photo);

        gridview = (GridView) findViewById(R.id.gridView1);

        TransferProject prj = TransferProject.MainProject();

        String strKey = prj.selectedAlbumKey;
        AlbumItem item = prj.myMediaLib.libMap.get(strKey);
        mAlbumItem = item;
        adapter = new SendAlbumPhotoAdapter(this, item);
        // getDimension returns pixels as a float, and the cast drops the fraction (120.7 becomes
        // 120). This is set before the adapter is attached to the grid.
        adapter.thumbsize = (int) getResources().getDimension(R.dimen.photo_thumb_size);
        gridview.setAdapter(adapter);

        bMediaLibChanged = false;

        myObserver = new MyContentObserver(this.handler);
        Log.i("Send Photo Album Activity", "registerContentObserver");

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, myObserver);

        // In multiple-choice mode the grid toggles a row's check on every tap by itself, so the
        // listener only refreshes the title.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                showSelectionTips();
            }
        });

        // Must come after setAdapter, because its loop is bounded by gridview.getCount(), which
        // the adapter supplies.
        syncSelectedPhotosItemStatus();

    }

    @Override
    protected void onDestroy() {
        if (mBonjourDeviceBR != null) {
            unregisterReceiver(mBonjourDeviceBR);
            mBonjourDeviceBR = null;
        }
        getContentResolver().unregisterContentObserver(myObserver);
        // Stops the adapter's executor from accepting new tasks once the activity is destroyed.
        adapter.executorService.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bMediaLibChanged) {
            TransferProject prj = TransferProject.MainProject();
            prj.myMediaLib.emptyLibData();
            Thread scanThread = new Thread(null, backgroundScanProcessing,
                    "BackgroundScanning");
            scanThread.start();
        }
    }

    private void updateGUI() {
        TransferProject prj = TransferProject.MainProject();
        String strKey = prj.selectedAlbumKey;
        AlbumItem item = prj.myMediaLib.libMap.get(strKey);
        // The old adapter's executor is shut down before that adapter is replaced below.
        adapter.executorService.shutdown();
        // The key is missing when the rescanned map no longer holds the album. A new AlbumItem
        // named "Empty" is used so mAlbumItem stays non-null.
        if (item == null) /// album be removed
        {
            AlbumItem itemAlbum = new AlbumItem("Empty");
            adapter = new SendAlbumPhotoAdapter(this, itemAlbum);
            mAlbumItem = itemAlbum;
        } else {
            adapter = new SendAlbumPhotoAdapter(this, item);
            mAlbumItem = item;
        }
        adapter.thumbsize = (int) getResources()
                .getDimension(R.dimen.photo_thumb_size);
        gridview.setAdapter(adapter);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.send_photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        final int item_id = item.getItemId();
        // Menu items call the button handlers with a null view, which none of them reads.
        if (item_id == R.id.item_select_all) {
            OnSelectAllClicked(null);
        } else if (item_id == R.id.item_clear) {
            OnClearButtonClicked(null);
        } else if (item_id == R.id.item_invert_selection) {
            OnInvertSelectionButtonClicked(null);
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }


    public void OnRefreshDeviceButtonClicked(View v) {
    }


    public void OnSendButtonClicked(View v) {

        Log.d("Send", "OnSendButtonClicked");

        // Counts the grid's checked rows, not the album's selected-photo list.
        int totalSelected = gridview.getCheckedItemCount();
        if (totalSelected <= 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.nophoto))
                    .setMessage(getResources().getString(R.string.pleaseselectphoto))
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            null).show();
        } else {
            // Here the JSON is only logged; the caller gets RESULT_OK with extra "result" set to
            // 0.
            String strJson = mAlbumItem.getChromeCastJson();
            Log.d("Send strJson", strJson);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 0);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }


    public void OnSelectAllClicked(View v) {
        Log.d("Send", "Select all button clicked");

        for (int i = 0; i < gridview.getCount(); i++) {
            gridview.setItemChecked(i, true);
        }
        // Clearing first and then adding the whole photoArray leaves exactly one entry per checked
        // photo, with no duplicates.
        mAlbumItem.getSelectedPhotoArrayList().clear();
        mAlbumItem.getSelectedPhotoArrayList().addAll(mAlbumItem.photoArray);
        showSelectionTips();
    }

    public void OnClearButtonClicked(View v) {
        for (int i = 0; i < gridview.getCount(); i++) {
            gridview.setItemChecked(i, false);
        }
        mAlbumItem.getSelectedPhotoArrayList().clear();
        showSelectionTips();
    }

    public void OnInvertSelectionButtonClicked(View v) {
        ArrayList<AlbumPhotoInfo> selectedPhotos = new ArrayList<AlbumPhotoInfo>();

        // Grid position i is assumed to match photoArray index i. For example, with photos 0, 1
        // and 2 and only 1 checked, photos 0 and 2 end up checked and the selected list becomes
        // [photo 0, photo 2].
        for (int i = 0; i < gridview.getCount(); i++) {
            boolean bChecked = gridview.isItemChecked(i);
            gridview.setItemChecked(i, !bChecked);

            if (!bChecked) {
                AlbumPhotoInfo apInfo = mAlbumItem.photoArray.get(i);
                selectedPhotos.add(apInfo);
            }
        }

        mAlbumItem.getSelectedPhotoArrayList().clear();
        mAlbumItem.getSelectedPhotoArrayList().addAll(selectedPhotos);

        showSelectionTips();
    }

    void showSelectionTips() {
        int totalSelected = gridview.getCheckedItemCount();

        // The checked count is appended to the photoselected string; with 3 rows checked, that
        // string followed by 3 becomes the title.
        String strTips = getResources().getString(R.string.photoselected) + totalSelected;
        this.setTitle(strTips); // update title
    }
    
    /// Sync item status with selectedPhotoArrayList
    void syncSelectedPhotosItemStatus()
    {
    	if (mAlbumItem != null)
    	{
    		for (int i = 0; i < gridview.getCount(); i++)
    		{
    			AlbumPhotoInfo api = mAlbumItem.photoArray.get(i);
    			if (mAlbumItem.getSelectedPhotoArrayList().contains(api))
    			{
    				gridview.setItemChecked(i, true);
    			}
    			else
    			{
    				gridview.setItemChecked(i, false);
    			}
    		}

    	}
    	showSelectionTips(); 	
    }

    class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only sets the flag; the rescan and grid rebuild happen in the next onResume.
            bMediaLibChanged = true;
            Log.i("Media Lib", "Notification on Media Lib observer");

        }
    }

}
