/*
 * Shows the photo being cast full screen, with previous, next and play/pause buttons that send
 * their codes to the photo fragment's handler. onCreate publishes this screen's BrowsePhotoHandler
 * in the shared TransferProject so the fragment can report back, and onDestroy withdraws it.
 * Photos are looked up by ID in the media library's path map.
 */
package com.jalledex.castontvlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the photo being cast and drives the photo fragment's handler: previous (200), next (100)
 * and play/pause (600). The fragment tells it which photo is cast (1) and when the slideshow starts
 * or stops (2) through BrowsePhotoHandler.
 */
public class BrowsePhotoActivity extends WTActivity {

    ImageView imageView;
    Button playPauseButton;
    BrowsePhotoHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_photo);

        imageView = (ImageView) findViewById(R.id.imageViewBrowse);
        playPauseButton = (Button) findViewById(R.id.buttonPlayPause);
        setCommandButton(R.id.buttonPrevious, 200);
        setCommandButton(R.id.buttonNext, 100);
        setCommandButton(R.id.buttonPlayPause, 600);

        TransferProject prj = TransferProject.MainProject();
        // Created on the UI thread in onCreate, so its messages are handled there and may touch
        // the views.
        handler = new BrowsePhotoHandler();
        prj.browseHandler = handler;

        // ShowPosition indexes the flattened list of selected photos across all albums. An index
        // past its end leaves the view blank.
        int position = getIntent().getIntExtra("ShowPosition", 0);
        JSONArray arr = prj.myMediaLib.getAlbumSelectedPhotosArrayJson();
        try {
            if (position < arr.length()) {
                showPhoto(arr.getJSONObject(position).getString("ID"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatePlayPauseButton();
    }

    @Override
    protected void onDestroy() {
        TransferProject prj = TransferProject.MainProject();
        // Cleared only if it is still this screen's handler, so a newer instance that has already
        // registered its own keeps it.
        if (prj.browseHandler == handler) {
            prj.browseHandler = null;
        }
        super.onDestroy();
    }

    /// Each control posts its code to the photo fragment's handler.
    void setCommandButton(int id, final int what) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferProject prj = TransferProject.MainProject();
                // With no photo fragment registered, the click does nothing.
                if (prj.photoFragmentHandler != null) {
                    // Each click needs a fresh Message, because a sent Message belongs to the
                    // queue until it is handled.
                    Message message = new Message();
                    message.what = what;
                    prj.photoFragmentHandler.sendMessage(message);
                }
            }
        });
    }

    void showPhoto(String strID) {
        String strPath = TransferProject.MainProject().myMediaLib.filePathMap.get(strID);
        // An ID that is not in the photo map leaves the previous image in place. The 720 * 16 / 9
        // width works out to 1280, so the target is 1280 by 720.
        if (strPath != null) {
            imageView.setImageBitmap(TransferProject.resizeImageFile(strPath, 720 * 16 / 9, 720));
        }
    }

    void updatePlayPauseButton() {
        playPauseButton.setText(TransferProject.MainProject().bSlideshowPlaying ? R.string.pause : R.string.play);
    }

    public class BrowsePhotoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: the photo with ID obj is being cast
            if (msg.what == 1) {
                showPhoto((String) msg.obj);
            }
            // 2: the slideshow started or stopped
            if (msg.what == 2) {
                updatePlayPauseButton();
            }
        }
    }
}
