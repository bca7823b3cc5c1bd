/*
 * Shows the albums of the shared media library as a list and opens the album photo screen for the
 * tapped album. A content observer on external images only sets bMediaLibChanged. The rescan waits
 * for onResume, which empties the library, refreshes the list, and runs scanLibrary on a
 * background thread that posts a second refresh back to the UI thread. A tap stores the album's
 * path key in prj.selectedAlbumKey before the photo screen starts. A RESULT_OK returned for
 * request code 1 closes this screen as well.
 */
package com.jalledex.castontvlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

public class SendActivity extends WTActivity {

    GridView gridView;
    Intent in;
    ListView albumList;
    static Cursor imageCursor;
    static int columnIndex;
    MyContentObserver myObserver;
    /**
     * Given to the observer, so onChange runs on the thread that created the activity instead of a
     * binder thread.
     */
    Handler handler = new Handler();
    MediaLibAdapter libAdapter;
    /**
     * Set by the observer and read in onResume to decide whether to rescan.
     */
    boolean bMediaLibChanged = false;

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

                // The adapter must be notified on the UI thread, so the refresh is posted through
                // uiHandler instead of being called from the scan thread.
                uiHandler.post(doUpdateGUI);
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

    /**
     * Refreshes the album list on the UI thread once the media library has been scanned.
     */
    private Runnable doUpdateGUI = new Runnable() {
        public void run() {
            updateGUI();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiity_send);

        TransferProject prj = TransferProject.MainProject();

        albumList = (ListView) findViewById(R.id.listView1);

        // The adapter is given the shared library's libMap and pathArray. The click handler
        // assumes row positions index pathArray.
        libAdapter = new MediaLibAdapter(this, prj.myMediaLib.libMap, prj.myMediaLib.pathArray);
        albumList.setAdapter(libAdapter);

        bMediaLibChanged = false;

        myObserver = new MyContentObserver(this.handler);
        Log.i("SendActivity", "registerContentObserver");

        // Passing false for notifyForDescendants means only changes reported for this exact URI
        // set the flag.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, myObserver);


        albumList.setClickable(true);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d("Album List", "position:" + position + " arg3:" + id);
                TransferProject prj = TransferProject.MainProject();
                // The key for row N is pathArray element N; SendAlbumPhotoActivity reads it back
                // from the project.
                prj.selectedAlbumKey = prj.myMediaLib.pathArray.get(position);
                Log.d("prj.selectedAlbumKey", prj.selectedAlbumKey );

                String packageName = WTApplication.getContext().getPackageName();
                Intent albumPhotoIntent = new Intent(packageName + ".SendAlbumPhotoActivity");

                // Request code 1 is the only code onActivityResult reacts to.
                startActivityForResult(albumPhotoIntent,1);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bMediaLibChanged) {
            TransferProject prj = TransferProject.MainProject();
            // The library is emptied and the list notified before the scan starts, so the list is
            // empty until doUpdateGUI refreshes it.
            prj.myMediaLib.emptyLibData();
            libAdapter.notifyDataSetChanged();

            Thread scanThread = new Thread(null, backgroundScanProcessing, "BackgroundScanning");
            scanThread.start();
        }
    }

    private void updateGUI() {
        libAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the observer is removed when the activity
        // goes away.
        getContentResolver().unregisterContentObserver(myObserver);
        super.onDestroy();
    }

    private class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this app makes through the resolver do not call
            // onChange.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only sets the flag; scanning waits until the next onResume.
            bMediaLibChanged = true;
            Log.i("Media Lib", "Notification on Media Lib observer");
        }
    }
}
