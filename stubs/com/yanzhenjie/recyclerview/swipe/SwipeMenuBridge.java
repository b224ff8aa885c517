// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), under the obfuscated name the
// app calls: SwipeMenuBridge. a = closeMenu, b = getDirection (-1 right menu, 1 left menu),
// c = getPosition (the item's index in its menu).
package com.yanzhenjie.recyclerview.swipe;

public class e_2 {
    private final Runnable closer;
    private final int direction;
    private final int position;

    e_2(Runnable closer, int direction, int position) {
        this.closer = closer;
        this.direction = direction;
        this.position = position;
    }

    public void a() {
        closer.run();
    }

    public int b() {
        return direction;
    }

    public int c() {
        return position;
    }
}
