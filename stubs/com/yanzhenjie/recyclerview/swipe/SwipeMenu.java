// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 is built on
// android.support): the items of one side's menu.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<g_2> items = new ArrayList<>();

    /** addMenuItem */
    public void a(g_2 item) {
        items.add(item);
    }

    public List<g_2> getMenuItems() {
        return items;
    }
}
