/*
 * Wires LegalSearchActivity's toolbar views, next button and edit field from the layout. Each view
 * is looked up by id and cast, and the back and next views get debounced listeners that call close
 * and nextButtonClick. References to those two views are kept so unbind can remove their listeners
 * after clearing the activity's fields. A second unbind throws.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class LegalSearchActivity_ViewBinding implements Unbinder {
  private LegalSearchActivity target;

  /**
   * Held only so unbind can detach the back listener.
   */
  private View backView;

  private View nextView;

  @UiThread
  public LegalSearchActivity_ViewBinding(final LegalSearchActivity target, View source) {
    this.target = target;

    View view;
    target.toolBarRightTextView = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'toolBarRightTextView'", TextView.class);
    target.backTextView = Utils.findRequiredViewAsType(source, R.id.toolbar_back_text, "field 'backTextView'", TextView.class);
    // One lookup serves both the backImage field and the close listener.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'backImage' and method 'close'");
    target.backImage = Utils.castView(view, R.id.toolbar_back, "field 'backImage'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.legal_next_button, "field 'nextButton' and method 'nextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.legal_next_button, "field 'nextButton'", Button.class);
    nextView = view;
    // Routes taps on the next button to nextButtonClick, which starts the search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextButtonClick();
      }
    });
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'searchEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LegalSearchActivity target = this.target;
    // Stops a second unbind from running over already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolBarRightTextView = null;
    target.backTextView = null;
    target.backImage = null;
    target.nextButton = null;
    target.searchEditText = null;

    // Removing the listeners drops their references to the activity.
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
