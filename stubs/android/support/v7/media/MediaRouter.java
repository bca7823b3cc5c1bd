// Stand-in for mediarouter-v7's MediaRouter, which no registry serves here: one router per
// application keeps the routes that providers add and tells its callbacks which route is selected.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter sInstance;

    private final Context mContext;
    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final Map<Callback, MediaRouteSelector> mCallbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
    private RouteInfo mSelectedRoute;

    private MediaRouter(Context context) {
        mContext = context;
    }

    // One router per process, that is per application; a new application gets a new router.
    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MediaRouter(app);
        }
        return sInstance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        // The flags are ignored; the library uses CALLBACK_FLAG_REQUEST_DISCOVERY to ask providers
        // to scan.
        mCallbacks.put(callback, selector);
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<RouteInfo>(mRoutes);
    }

    // Called by a route provider when it finds a device.
    public void addRoute(RouteInfo route) {
        mRoutes.add(route);
        for (Map.Entry<Callback, MediaRouteSelector> e : mCallbacks.entrySet()) {
            if (route.matchesSelector(e.getValue())) {
                e.getKey().onRouteAdded(this, route);
            }
        }
    }

    public void selectRoute(RouteInfo route) {
        RouteInfo old = mSelectedRoute;
        if (old == route) {
            return;
        }
        mSelectedRoute = route;
        for (Map.Entry<Callback, MediaRouteSelector> e : mCallbacks.entrySet()) {
            if (old != null && old.matchesSelector(e.getValue())) {
                e.getKey().onRouteUnselected(this, old);
            }
            if (route.matchesSelector(e.getValue())) {
                e.getKey().onRouteSelected(this, route);
            }
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String mName;
        private final Bundle mExtras;
        private final String mControlCategory;

        /**
         * A public constructor, so tests can build routes; the library builds RouteInfo itself.
         */
        public RouteInfo(String name, Bundle extras, String controlCategory) {
            mName = name;
            mExtras = extras;
            mControlCategory = controlCategory;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        // The route's category also covers the categories under it ("<category>/<app id>").
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                if (category.equals(mControlCategory) || category.startsWith(mControlCategory + "/")) {
                    return true;
                }
            }
            return false;
        }
    }
}
