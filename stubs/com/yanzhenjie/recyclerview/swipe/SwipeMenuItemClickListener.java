// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): SwipeMenuItemClickListener, told
// of a tap on a menu item of the row at adapterPosition.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition);
}
