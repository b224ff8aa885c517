/*
 * Binds ConfirmDialogActivity's view fields to views in the given source view and sends clicks on
 * six views to the activity's single onClick method. The constructor looks up each view by id with
 * ButterKnife's required lookups, which throw if a view is missing or has the wrong type. It keeps
 * every clickable view in a private field so unbind can detach its listener later. unbind may run
 * only once: it nulls the activity's fields, removes the listeners, and throws
 * IllegalStateException on a second call.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class ConfirmDialogActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which also marks the bindings as cleared.
   */
  private ConfirmDialogActivity target;

  /**
   * This field and the five below keep the clickable views so unbind can remove their listeners,
   * including the close button, which has no field on the activity.
   */
  private View viewConfirm;

  private View viewSendCode;

  private View viewNameDelete;

  private View viewDate;

  private View viewIdDelete;

  private View viewClose;

  @UiThread
  public ConfirmDialogActivity_ViewBinding(final ConfirmDialogActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is looked up once, then cast into the
    // activity field and given a listener.
    View view;
    target.nameEv = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEv'", EditText.class);
    target.idEv = Utils.findRequiredViewAsType(source, R.id.identify_edit, "field 'idEv'", EditText.class);
    target.phoneEv = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEv'", EditText.class);
    target.codeEv = Utils.findRequiredViewAsType(source, R.id.auth_code_r, "field 'codeEv'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_auth_code_r, "field 'sendCodeTv' and method 'onClick'");
    target.sendCodeTv = Utils.castView(view, R.id.get_auth_code_r, "field 'sendCodeTv'", TextView.class);
    viewSendCode = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onClick, so the activity has to tell the views apart by
        // the view passed in.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", TextView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_value, "field 'dateValue' and method 'onClick'");
    target.dateValue = Utils.castView(view, R.id.date_value, "field 'dateValue'", TextView.class);
    viewDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.name_delete, "field 'nameDelete' and method 'onClick'");
    // The delete views are stored as plain View, so no cast is needed.
    target.nameDelete = view;
    viewNameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.identify_delete, "field 'idDelete' and method 'onClick'");
    target.idDelete = view;
    viewIdDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close button is bound only for its click, so it is kept only in viewClose.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmDialogActivity target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEv = null;
    target.idEv = null;
    target.phoneEv = null;
    target.codeEv = null;
    target.sendCodeTv = null;
    target.confirmBtn = null;
    target.dateValue = null;
    target.nameDelete = null;
    target.idDelete = null;

    // Removing the listeners drops their reference to the activity held through target, and
    // nulling the fields releases the views.
    viewSendCode.setOnClickListener(null);
    viewSendCode = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewDate.setOnClickListener(null);
    viewDate = null;
    viewNameDelete.setOnClickListener(null);
    viewNameDelete = null;
    viewIdDelete.setOnClickListener(null);
    viewIdDelete = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
