// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe; the served 1.1.4 is built on
// android.support): swiping a row to the left opens its right menu (made by the SwipeMenuCreator)
// as a popup at the row; a tap on an item tells the listener, and closing puts the row back.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SwipeMenuRecyclerView extends RecyclerView {
    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder vh, @NonNull ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                openRightMenu(viewHolder);
            }
        }).attachToRecyclerView(this);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    private void openRightMenu(ViewHolder viewHolder) {
        int adapterPosition = viewHolder.getAdapterPosition();
        Runnable close = () -> {
            if (getAdapter() != null && adapterPosition != NO_POSITION) {
                getAdapter().notifyItemChanged(adapterPosition);
            }
        };
        if (swipeMenuCreator == null) {
            close.run();
            return;
        }
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewHolder.getItemViewType());
        List<SwipeMenuItem> items = rightMenu.getMenuItems();
        PopupMenu popup = new PopupMenu(getContext(), viewHolder.itemView);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, items.get(i).getText());
        }
        final boolean[] picked = {false};
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            picked[0] = true;
            if (swipeMenuItemClickListener != null) {
                swipeMenuItemClickListener.onItemClick(new SwipeMenuBridge(close, -1, item.getItemId()), adapterPosition);
            } else {
                close.run();
            }
            return true;
        });
        popup.setOnDismissListener(menu -> {
            if (!picked[0]) {
                close.run();
            }
        });
        popup.show();
    }
}
