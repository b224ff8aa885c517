/*
 * Connects each view field of HomeLocalServeAdapter.ViewHolder to its view in an item layout, and
 * later disconnects them. The constructor does every lookup at once against the given source view.
 * unbind reverses that work, and each binding may be unbound only once.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeLocalServeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private HomeLocalServeAdapter.ViewHolder target;

    @UiThread
    public HomeLocalServeAdapter$ViewHolder_ViewBinding(HomeLocalServeAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup finds the view by id and checks its type. If the id is absent, or the view
        // is of another class, ButterKnife throws and names the field from the quoted description.
        target.ivLocalServe = Utils.findRequiredViewAsType(source, R.id.iv_local_serve, "field 'ivLocalServe'", ImageView.class);
        target.tvLocalName = Utils.findRequiredViewAsType(source, R.id.tv_local_name, "field 'tvLocalName'", TextView.class);
        target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
        target.rlLocal = Utils.findRequiredViewAsType(source, R.id.rl_local, "field 'rlLocal'", RelativeLayout.class);
        target.ivLocalMore = Utils.findRequiredViewAsType(source, R.id.iv_local_more, "field 'ivLocalMore'", ImageView.class);
        target.tvLocalMore = Utils.findRequiredViewAsType(source, R.id.tv_local_more, "field 'tvLocalMore'", TextView.class);
        target.llLocalMore = Utils.findRequiredViewAsType(source, R.id.ll_local_more, "field 'llLocalMore'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeLocalServeAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are nulled. A second unbind call therefore
        // hits the check above and throws instead of clearing again.
        this.target = null;

        target.ivLocalServe = null;
        target.tvLocalName = null;
        target.ivArrow = null;
        target.rlLocal = null;
        target.ivLocalMore = null;
        target.tvLocalMore = null;
        target.llLocalMore = null;
    }
}
