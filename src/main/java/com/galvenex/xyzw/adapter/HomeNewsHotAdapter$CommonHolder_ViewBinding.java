/*
 * Binds the single ivThemeIcon field of HomeNewsHotAdapter.CommonHolder to its view and clears it
 * on unbind, which may run only once.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeNewsHotAdapter$CommonHolder_ViewBinding implements Unbinder {
    private HomeNewsHotAdapter.CommonHolder target;

    @UiThread
    public HomeNewsHotAdapter$CommonHolder_ViewBinding(HomeNewsHotAdapter.CommonHolder target, View source) {
        this.target = target;

        // Throws if iv_theme_icon is absent from the source view or is not an ImageView.
        target.ivThemeIcon = Utils.findRequiredViewAsType(source, R.id.iv_theme_icon, "field 'ivThemeIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeNewsHotAdapter.CommonHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled first, so a repeated unbind throws.
        this.target = null;

        target.ivThemeIcon = null;
    }
}
