/*
 * Connects LegalAddNatureActivity's fields and click handlers to views in a given source view and
 * later undoes the connection. The constructor finds each view by id, assigns it to the activity's
 * package-visible field, and, for the four clickable views, attaches a listener that calls the
 * matching activity method. Those four views are also kept here so unbind can remove their
 * listeners. unbind clears every field it set and may run once; a second call throws.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class LegalAddNatureActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private LegalAddNatureActivity target;

  /**
   * Kept only so unbind can detach this view's listener.
   */
  private View viewToolbarBack;

  private View viewToolbarRight;

  private View viewStartTime;

  private View viewEndTime;

  @UiThread
  public LegalAddNatureActivity_ViewBinding(final LegalAddNatureActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error thrown when the id is missing from the source
    // view.
    target.natureName = Utils.findRequiredViewAsType(source, R.id.nature_name, "field 'natureName'", TextView.class);
    target.natureCardNumber = Utils.findRequiredViewAsType(source, R.id.nature_card_number, "field 'natureCardNumber'", TextView.class);
    target.backTextView = Utils.findRequiredViewAsType(source, R.id.toolbar_back_text, "field 'backTextView'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast, rather than
    // looked up twice.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'backImage' and method 'close'");
    target.backImage = Utils.castView(view, R.id.toolbar_back, "field 'backImage'", ImageView.class);
    viewToolbarBack = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap calls close once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'toolBarRightTextView' and method 'finishAddNature'");
    target.toolBarRightTextView = Utils.castView(view, R.id.tv_toolbar_right, "field 'toolBarRightTextView'", TextView.class);
    viewToolbarRight = view;
    // Debouncing here also keeps one quick double tap from calling finishAddNature, and so sending
    // the request, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishAddNature();
      }
    });
    view = Utils.findRequiredView(source, R.id.startTimeText, "field 'startTimeText' and method 'startTime'");
    target.startTimeText = Utils.castView(view, R.id.startTimeText, "field 'startTimeText'", TextView.class);
    viewStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.endTimeText, "field 'endTimeText' and method 'endTime'");
    target.endTimeText = Utils.castView(view, R.id.endTimeText, "field 'endTimeText'", TextView.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endTime();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LegalAddNatureActivity target = this.target;
    // Fails fast if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.natureName = null;
    target.natureCardNumber = null;
    target.backTextView = null;
    target.backImage = null;
    target.phoneNumber = null;
    target.toolBarRightTextView = null;
    target.startTimeText = null;
    target.endTimeText = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewToolbarRight.setOnClickListener(null);
    viewToolbarRight = null;
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
  }
}
