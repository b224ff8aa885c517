/*
 * Connects the four view fields of HomeNewServeAdapter.ViewHolder to their views by id, and clears
 * them again when unbind is called.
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

public class HomeNewServeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private HomeNewServeAdapter.ViewHolder target;

    @UiThread
    public HomeNewServeAdapter$ViewHolder_ViewBinding(HomeNewServeAdapter.ViewHolder target, View source) {
        this.target = target;

        // Every lookup is required. A missing id, or a view of another class, makes ButterKnife
        // throw and name the field from the description string.
        target.llNewServe = Utils.findRequiredViewAsType(source, R.id.ll_new_serve, "field 'llNewServe'", LinearLayout.class);
        target.tvServeTitle = Utils.findRequiredViewAsType(source, R.id.tv_serve_title, "field 'tvServeTitle'", TextView.class);
        target.tvServeDetails = Utils.findRequiredViewAsType(source, R.id.tv_serve_details, "field 'tvServeDetails'", TextView.class);
        target.tvServeNew = Utils.findRequiredViewAsType(source, R.id.tv_serve_new, "field 'tvServeNew'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeNewServeAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first makes unbind single-use. A repeat call throws at the null
        // check above instead of nulling the fields twice.
        this.target = null;

        target.llNewServe = null;
        target.tvServeTitle = null;
        target.tvServeDetails = null;
        target.tvServeNew = null;
    }
}
