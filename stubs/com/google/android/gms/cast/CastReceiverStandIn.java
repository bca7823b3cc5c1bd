// Stand-in for the TV's Chromecast, a device: it runs the receiver app a sender launches and
// keeps, in order, every message sent to it. Cast.CastApi acts on it.
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CastReceiverStandIn {
    public static final String NAME = "Stand-in Chromecast";

    // Every message received while the app runs, in arrival order.
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    // The sender's message callbacks, by namespace.
    public static final Map<String, Cast.MessageReceivedCallback> channels =
            Collections.synchronizedMap(new HashMap<String, Cast.MessageReceivedCallback>());
    public static volatile String appId;
    public static volatile boolean running;
    public static volatile String sessionId;

    // Makes the device discoverable: adds its route to the app's router and returns it, ready for
    // MediaRouter.getInstance(context).selectRoute(route).
    public static MediaRouter.RouteInfo addRoute(Context context) {
        Bundle extras = new Bundle();
        new CastDevice(NAME).putInBundle(extras);
        MediaRouter.RouteInfo route = new MediaRouter.RouteInfo(NAME, extras, CastMediaControlIntent.CATEGORY_CAST);
        MediaRouter.getInstance(context).addRoute(route);
        return route;
    }

    static synchronized String launch(String applicationId, boolean relaunchIfRunning) {
        // A running app with the same id is joined, keeping its session.
        if (relaunchIfRunning || !running || !applicationId.equals(appId)) {
            sessionId = UUID.randomUUID().toString();
        }
        appId = applicationId;
        running = true;
        return sessionId;
    }

    static synchronized boolean stop(String session) {
        if (!running || !sessionId.equals(session)) {
            return false;
        }
        running = false;
        return true;
    }

    static synchronized boolean receive(String message) {
        if (running) {
            messages.add(message);
        }
        return running;
    }
}
