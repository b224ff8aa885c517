/*
 * Binds SearchActivity's views and click handlers. The constructor looks up each required view by
 * id, stores it in the activity's fields, and wires the delete, clear-text and cancel buttons to
 * deleteHistoryData, searchBarOnclik and cancel. Each click listener is a
 * DebouncingOnClickListener, which drops repeat clicks that arrive in quick succession. unbind
 * undoes all of this and may be called only once.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View deleteButtonView;

  private View cleanSearchBarView;

  private View cancelSearchView;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.hotRecyclerView = Utils.findRequiredViewAsType(source, R.id.hot_search, "field 'hotRecyclerView'", RecyclerView.class);
    target.historyRecycleView = Utils.findRequiredViewAsType(source, R.id.history_search, "field 'historyRecycleView'", RecyclerView.class);
    target.hotLinearLayout = Utils.findRequiredViewAsType(source, R.id.hotSearchLinear, "field 'hotLinearLayout'", LinearLayout.class);
    target.historySearchLinear = Utils.findRequiredViewAsType(source, R.id.historySearchLinear, "field 'historySearchLinear'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchbar_edit, "field 'searchEditText'", EditText.class);
    target.currentRecycleView = Utils.findRequiredViewAsType(source, R.id.current_search, "field 'currentRecycleView'", RecyclerView.class);
    // The delete button is both a field and a click target, so it is found once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteHistory' and method 'deleteHistoryData'");
    target.deleteHistory = Utils.castView(view, R.id.deleteButton, "field 'deleteHistory'", ImageView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteHistoryData();
      }
    });
    view = Utils.findRequiredView(source, R.id.clean_searchbar_edit, "method 'searchBarOnclik'");
    cleanSearchBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchBarOnclik();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_search, "method 'cancel'");
    cancelSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hotRecyclerView = null;
    target.historyRecycleView = null;
    target.hotLinearLayout = null;
    target.historySearchLinear = null;
    target.searchEditText = null;
    target.currentRecycleView = null;
    target.deleteHistory = null;

    // Listeners are cleared and view references dropped so the bound views no longer reach back
    // into the activity.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    cleanSearchBarView.setOnClickListener(null);
    cleanSearchBarView = null;
    cancelSearchView.setOnClickListener(null);
    cancelSearchView = null;
  }
}
