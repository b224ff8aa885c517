/*
 * Binds each annotated view field of CityPickerDialogFragment to its id in the inflated dialog
 * layout and clears them again. The constructor, reached through ButterKnife.bind in onCreateView,
 * fills the fields; unbind, called from onDestroyView, nulls them along with this object's
 * reference to the fragment.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.zalvelix.common.citypicker.view.SideIndexBar;

public class CityPickerDialogFragment_ViewBinding implements Unbinder {
    private CityPickerDialogFragment target;

    @UiThread
    public CityPickerDialogFragment_ViewBinding(CityPickerDialogFragment target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, if its id is missing from the layout or
        // the view has another type, so the layout and these fields must change together.
        target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.ivCpSearchIcon = Utils.findRequiredViewAsType(source, R.id.iv_cp_search_icon, "field 'ivCpSearchIcon'", ImageView.class);
        target.cpSearchBox = Utils.findRequiredViewAsType(source, R.id.cp_search_box, "field 'cpSearchBox'", EditText.class);
        target.cpClearAll = Utils.findRequiredViewAsType(source, R.id.cp_clear_all, "field 'cpClearAll'", ImageView.class);
        target.cpCancel = Utils.findRequiredViewAsType(source, R.id.cp_cancel, "field 'cpCancel'", TextView.class);
        target.cpCityRecyclerview = Utils.findRequiredViewAsType(source, R.id.cp_city_recyclerview, "field 'cpCityRecyclerview'", RecyclerView.class);
        target.cpOverlay = Utils.findRequiredViewAsType(source, R.id.cp_overlay, "field 'cpOverlay'", TextView.class);
        target.cpSideIndexBar = Utils.findRequiredViewAsType(source, R.id.cp_side_index_bar, "field 'cpSideIndexBar'", SideIndexBar.class);
        // cpEmptyView is declared as a plain View, so only its presence is checked, not its type.
        target.cpEmptyView = Utils.findRequiredView(source, R.id.cp_empty_view, "field 'cpEmptyView'");
        target.llCpSearch = Utils.findRequiredViewAsType(source, R.id.ll_cp_search, "field 'llCpSearch'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CityPickerDialogFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are null from here on, which is why setupRecyclerView checks
        // cpCityRecyclerview before touching views.
        target.toolbarBack = null;
        target.toolbarTitle = null;
        target.ivCpSearchIcon = null;
        target.cpSearchBox = null;
        target.cpClearAll = null;
        target.cpCancel = null;
        target.cpCityRecyclerview = null;
        target.cpOverlay = null;
        target.cpSideIndexBar = null;
        target.cpEmptyView = null;
        target.llCpSearch = null;
    }
}
