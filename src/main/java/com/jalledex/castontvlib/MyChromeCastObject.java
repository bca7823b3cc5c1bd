/*
 * Connects to a Chromecast and talks to the receiver app. The constructor registers a MediaRouter
 * callback filtered on the receiver's app ID. Selecting a route builds and connects a
 * GoogleApiClient, onConnected launches the receiver app, and only then is a CastChannel created
 * and registered so sendMessage can deliver. Unselecting the route, the app stopping, a failed
 * connect or a failed launch each run teardown, which clears the session fields so the next
 * selection starts afresh.
 */
package com.jalledex.castontvlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Google Cast sender. Selecting a Chromecast with the cast button connects to it, launches the
 * receiver app and registers the message channel that sendMessage writes to.
 */
public class MyChromeCastObject {

    private static final String TAG = "MyChromeCastObject";

    private final Context mContext;

    public MediaRouteSelector mMediaRouteSelector;

    // Null while no Chromecast is chosen.
    public CastDevice mSelectedDevice;

    public GoogleApiClient mApiClient;

    private CastChannel mCastChannel;
    private boolean mApplicationStarted;
    private boolean mWaitingForReconnect;
    private String mSessionId;

    public MyChromeCastObject(Context context) {
        mContext = context;

        MediaRouter mediaRouter = MediaRouter.getInstance(context.getApplicationContext());
        // Only routes able to run this receiver app are offered by the cast button.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(context.getString(R.string.app_id)))
                .build();
        // The discovery flag asks the router to scan actively for such devices while this callback
        // stays registered.
        mediaRouter.addCallback(mMediaRouteSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
                // The route's extras carry the CastDevice. It must be set before launchReceiver,
                // which builds the client options from it.
                mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
                Log.d(TAG, "onRouteSelected: " + mSelectedDevice.getFriendlyName());
                launchReceiver();
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
                Log.d(TAG, "onRouteUnselected: " + info.getName());
                // teardown runs before the device is cleared and does not read the device.
                teardown();
                mSelectedDevice = null;
            }
        }, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    private void launchReceiver() {
        // Called when the receiver app stops; the session is then dropped.
        Cast.CastOptions.Builder optionsBuilder = Cast.CastOptions.builder(mSelectedDevice, new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int statusCode) {
                Log.d(TAG, "application has stopped");
                teardown();
            }
        });

        mApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Cast.API, optionsBuilder.build())
                .addConnectionCallbacks(new ConnectionCallbacks())
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e(TAG, "onConnectionFailed");
                        teardown();
                    }
                })
                .build();

        // Connecting is asynchronous. The outcome arrives in ConnectionCallbacks or in the failure
        // listener.
        mApiClient.connect();
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            if (mApplicationStarted) {
                // A reconnect: the receiver app still runs, so only the channel is registered
                // again.
                mWaitingForReconnect = false;
                registerChannel();
                return;
            }

            // The false argument joins a receiver app that is already running instead of
            // relaunching it.
            Cast.CastApi.launchApplication(mApiClient, mContext.getString(R.string.app_id), false)
                    .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                        @Override
                        public void onResult(Cast.ApplicationConnectionResult result) {
                            if (!result.getStatus().isSuccess()) {
                                Log.e(TAG, "application could not launch");
                                teardown();
                                return;
                            }

                            // The session ID is kept for stopApplication in teardown.
                            mSessionId = result.getSessionId();
                            mApplicationStarted = true;
                            // The channel exists only after a successful launch, and its presence
                            // is what lets sendMessage through.
                            mCastChannel = new CastChannel();
                            registerChannel();

                            TransferProject prj = TransferProject.MainProject();

                            // Code 400 makes the Photo tab show "Chromecast connected
                            // successfully."
                            if (prj.castPhotoHandler != null) {
                                Message msg = new Message();
                                msg.what = 400;
                                prj.castPhotoHandler.sendMessage(msg);
                            }

                            // The music chosen while disconnected is cast now.
                            if (prj.backgroundMusicJsonString != null) {
                                // sendMessage sees the channel just set, so the stored music JSON
                                // goes out now.
                                sendMessage(prj.backgroundMusicJsonString);
                            }
                        }
                    });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // While this is set, sendMessage drops messages. mApplicationStarted stays true, so
            // the next onConnected takes the reconnect path.
            mWaitingForReconnect = true;
        }
    }

    private void registerChannel() {
        try {
            // A failure here is only logged.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mCastChannel.getNamespace(), mCastChannel);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating channel", e);
        }
    }

    private void teardown() {
        if (mApiClient != null) {
            // Stopping the app and removing the channel need a live connection. Otherwise only the
            // client is disconnected.
            if (mApplicationStarted && mApiClient.isConnected()) {
                Cast.CastApi.stopApplication(mApiClient, mSessionId);
                try {
                    Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mCastChannel.getNamespace());
                } catch (IOException e) {
                    Log.e(TAG, "Exception while removing channel", e);
                }
            }
            mApiClient.disconnect();
            mApiClient = null;
        }
        // Clearing mApplicationStarted makes the next connect launch the app again rather than
        // take the reconnect path.
        mCastChannel = null;
        mApplicationStarted = false;
        mWaitingForReconnect = false;
        mSessionId = null;
    }

    /**
     * Sends a message to the receiver app. While no channel is open (not connected) the message is
     * dropped.
     */
    public void sendMessage(String message) {
        // Nothing is queued, and a dropped message is not retried.
        if (mApiClient != null && mCastChannel != null && !mWaitingForReconnect) {
            Cast.CastApi.sendMessage(mApiClient, mCastChannel.getNamespace(), message)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status result) {
                            // Delivery errors are only logged; the caller is not told.
                            if (!result.isSuccess()) {
                                Log.e(TAG, "Sending message failed");
                            }
                        }
                    });
        }
    }

    // The channel of the receiver app's namespace.
    private class CastChannel implements Cast.MessageReceivedCallback {

        public String getNamespace() {
            // Read from resources on each call. It must match the namespace the receiver app
            // listens on.
            return mContext.getString(R.string.namespace);
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            // Messages from the receiver are only logged.
            Log.d(TAG, "onMessageReceived: " + message);
        }
    }
}
