// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), under the obfuscated name the
// app calls: SwipeMenuCreator, which fills a row's left and right menus.
package com.yanzhenjie.recyclerview.swipe;

public interface f_2 {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
