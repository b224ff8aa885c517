/*
 * Wires MainActivity's views into its fields and click handlers from a given root view, and undoes
 * that in unbind. The constructor looks up each id under source and casts it to the field's widget
 * type. For clickable views it installs a debouncing listener that forwards to a target method.
 * Those views are also kept in private fields so unbind can detach their listeners later. The
 * binding holds target until unbind, which can succeed only once.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewMainTextView1;

  private View viewMainButton6;

  private View viewH5TestButton;

  /**
   * Kept only so unbind can remove the listener, because mainButton5 has no field on the target.
   */
  private View viewMainButton5;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description in its message if the id is absent, so a
    // layout lacking any of these views stops binding here.
    view = Utils.findRequiredView(source, R.id.mainTextView1, "field 'mainTextView1' and method 'caitlinTextView1'");
    target.mainTextView1 = Utils.castView(view, R.id.mainTextView1, "field 'mainTextView1'", TextView.class);
    viewMainTextView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.caitlinTextView1(v);
      }
    });
    // Buttons 1 to 4 are bound as fields only; no click listener is set on them here.
    target.mainButton1 = Utils.findRequiredViewAsType(source, R.id.mainButton1, "field 'mainButton1'", Button.class);
    target.mainButton2 = Utils.findRequiredViewAsType(source, R.id.mainButton2, "field 'mainButton2'", Button.class);
    target.mainButton3 = Utils.findRequiredViewAsType(source, R.id.mainButton3, "field 'mainButton3'", Button.class);
    target.mainButton4 = Utils.findRequiredViewAsType(source, R.id.mainButton4, "field 'mainButton4'", Button.class);
    view = Utils.findRequiredView(source, R.id.mainButton6, "field 'mainButton6' and method 'click'");
    target.mainButton6 = Utils.castView(view, R.id.mainButton6, "field 'mainButton6'", Button.class);
    viewMainButton6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.h5TestButton, "field 'h5TestButton' and method 'testH5Method'");
    target.h5TestButton = Utils.castView(view, R.id.h5TestButton, "field 'h5TestButton'", Button.class);
    viewH5TestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testH5Method();
      }
    });
    target.h5EditText = Utils.findRequiredViewAsType(source, R.id.h5UrlEditText, "field 'h5EditText'", EditText.class);
    // mainButton5 gets a listener but no target field, so it is remembered only in
    // viewMainButton5.
    view = Utils.findRequiredView(source, R.id.mainButton5, "method 'loginClick'");
    viewMainButton5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared on the next line, so a repeated unbind fails here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainTextView1 = null;
    target.mainButton1 = null;
    target.mainButton2 = null;
    target.mainButton3 = null;
    target.mainButton4 = null;
    target.mainButton6 = null;
    target.h5TestButton = null;
    target.h5EditText = null;

    // Each anonymous listener holds target, so removing them stops these views from keeping the
    // activity reachable.
    viewMainTextView1.setOnClickListener(null);
    viewMainTextView1 = null;
    viewMainButton6.setOnClickListener(null);
    viewMainButton6 = null;
    viewH5TestButton.setOnClickListener(null);
    viewH5TestButton = null;
    viewMainButton5.setOnClickListener(null);
    viewMainButton5 = null;
  }
}
