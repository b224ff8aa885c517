// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), under the obfuscated name the
// app calls: SwipeMenuItemClickListener, told of a tap on a menu item of the row at adapterPosition.
package com.yanzhenjie.recyclerview.swipe;

public interface h {
    void a(e_2 menuBridge, int adapterPosition);
}
