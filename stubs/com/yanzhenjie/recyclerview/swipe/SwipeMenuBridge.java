// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe): SwipeMenuBridge. getDirection
// is -1 for the right menu and 1 for the left one; getPosition is the item's index in its menu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final Runnable closer;
    private final int direction;
    private final int position;

    SwipeMenuBridge(Runnable closer, int direction, int position) {
        this.closer = closer;
        this.direction = direction;
        this.position = position;
    }

    public void closeMenu() {
        closer.run();
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }
}
