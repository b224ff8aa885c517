/*
 * Connects LegalAuthActivity's two view fields and its two click handlers to a source view, then
 * undoes it in unbind. The back view is both a field and a click target; the copy view has only a
 * click handler, so it is stored only here. unbind clears the fields, detaches both listeners, and
 * throws if called a second time.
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

public class LegalAuthActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value means the bindings are already cleared.
   */
  private LegalAuthActivity target;

  private View viewToolbarBack;

  private View viewCopyUrl;

  @UiThread
  public LegalAuthActivity_ViewBinding(final LegalAuthActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, for the error thrown when the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'exit'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    // A display-only view, so no listener is attached.
    target.webUrl = Utils.findRequiredViewAsType(source, R.id.web_url, "field 'webUrl'", TextView.class);
    // No activity field holds this view, so viewCopyUrl is the only reference unbind can use to
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.copy_url, "method 'copyUrl'");
    viewCopyUrl = view;
    // Debouncing ignores rapid repeat taps, so the clipboard is set and the toast shown once per
    // burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyUrl();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LegalAuthActivity target = this.target;
    // A second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.webUrl = null;

    // Listeners are detached before the references are nulled so the views stop calling into the
    // activity.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewCopyUrl.setOnClickListener(null);
    viewCopyUrl = null;
  }
}
