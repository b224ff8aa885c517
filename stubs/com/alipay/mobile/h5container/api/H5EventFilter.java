// Stand-in for the Nebula H5 container's H5EventFilter: the set of actions a plugin takes.
package com.alipay.mobile.h5container.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {
    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        if (action != null) actions.add(action);
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }
}
