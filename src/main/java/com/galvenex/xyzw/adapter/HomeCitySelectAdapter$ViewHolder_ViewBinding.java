/*
 * Looks up the title TextView and the row LinearLayout of a HomeCitySelectAdapter.ViewHolder in
 * its item view and stores them in the holder's fields; unbind sets both back to null.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeCitySelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    private HomeCitySelectAdapter.ViewHolder target;

    @UiThread
    public HomeCitySelectAdapter$ViewHolder_ViewBinding(HomeCitySelectAdapter.ViewHolder target,
                                                        View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the ID is missing or of another view
        // type.
        target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title,
                "field 'tvItemTitle'", TextView.class);
        target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item,
                "field 'llItem'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeCitySelectAdapter.ViewHolder target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvItemTitle = null;
        target.llItem = null;
    }
}
