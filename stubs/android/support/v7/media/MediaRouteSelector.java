// Stand-in for mediarouter-v7's MediaRouteSelector, which no registry serves here: the control
// categories a route must support to be offered by the cast button.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    public static final class Builder {
        private final List<String> mControlCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            // Null is accepted here, while the library throws IllegalArgumentException.
            mControlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(mControlCategories));
        }
    }
}
