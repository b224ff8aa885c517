/*
 * Binds RealNameAuthActivity's annotated fields to views found under the given source view and
 * wires their click listeners, then clears both in unbind. The constructor looks up each id
 * through Utils, which throws if a required view is missing or has the wrong type. Seven clickable
 * views are also kept in fields of their own so unbind can detach their listeners. Clicks pass
 * through DebouncingOnClickListener: the toolbar back view calls exit, the other six call the
 * shared onClick.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class RealNameAuthActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RealNameAuthActivity target;

  /**
   * The clickable views are held here only so unbind can detach their listeners, since the
   * target's fields are nulled before that step.
   */
  private View viewToolbarBack;

  private View viewNameDelete;

  private View viewIdDelete;

  private View viewPhoneDelete;

  private View viewCodeDelete;

  private View viewAuthConfirm;

  private View viewGetAuthCode;

  /**
   * Must run on the UI thread before the activity touches any bound field; the description strings
   * name the field and method so a missing id yields a clear exception.
   */
  @UiThread
  public RealNameAuthActivity_ViewBinding(final RealNameAuthActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are used instead of findRequiredViewAsType because the plain
    // View is also needed to attach the listener.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'exit'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so a burst of taps runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    target.toolbarBackText = Utils.findRequiredViewAsType(source, R.id.toolbar_back_text, "field 'toolbarBackText'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tvToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'tvToolbarRight'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.authName = Utils.findRequiredViewAsType(source, R.id.auth_name, "field 'authName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.name_delete, "field 'nameDelete' and method 'onClick'");
    target.nameDelete = Utils.castView(view, R.id.name_delete, "field 'nameDelete'", TextView.class);
    viewNameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The shared handler receives the clicked view and switches on its id to pick the action.
        target.onClick(v);
      }
    });
    target.authId = Utils.findRequiredViewAsType(source, R.id.auth_id, "field 'authId'", EditText.class);
    view = Utils.findRequiredView(source, R.id.id_delete, "field 'idDelete' and method 'onClick'");
    target.idDelete = Utils.castView(view, R.id.id_delete, "field 'idDelete'", TextView.class);
    viewIdDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.authPhone = Utils.findRequiredViewAsType(source, R.id.auth_phone, "field 'authPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.phone_delete, "field 'phoneDelete' and method 'onClick'");
    target.phoneDelete = Utils.castView(view, R.id.phone_delete, "field 'phoneDelete'", TextView.class);
    viewPhoneDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.authCode = Utils.findRequiredViewAsType(source, R.id.auth_code_r, "field 'authCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.code_delete, "field 'codeDelete' and method 'onClick'");
    target.codeDelete = Utils.castView(view, R.id.code_delete, "field 'codeDelete'", TextView.class);
    viewCodeDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cbAuthAgree = Utils.findRequiredViewAsType(source, R.id.cb_auth_agree, "field 'cbAuthAgree'", CheckBox.class);
    target.tvAuthAgree = Utils.findRequiredViewAsType(source, R.id.tv_auth_agree, "field 'tvAuthAgree'", TextView.class);
    target.llAuthAgree = Utils.findRequiredViewAsType(source, R.id.ll_auth_agree, "field 'llAuthAgree'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_confirm, "field 'authConfirm' and method 'onClick'");
    target.authConfirm = Utils.castView(view, R.id.auth_confirm, "field 'authConfirm'", Button.class);
    viewAuthConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.spinnerAuthId = Utils.findRequiredViewAsType(source, R.id.spinner_auth_id, "field 'spinnerAuthId'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.get_auth_code_r, "field 'getAuthCode' and method 'onClick'");
    target.getAuthCode = Utils.castView(view, R.id.get_auth_code_r, "field 'getAuthCode'", TextView.class);
    viewGetAuthCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The password fields get no listeners; the activity reads them only when confirm is tapped.
    target.pwdAginEdit = Utils.findRequiredViewAsType(source, R.id.login_password_agin, "field 'pwdAginEdit'", EditText.class);
    target.pwdEdit = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'pwdEdit'", EditText.class);
  }

  /**
   * Nulls every bound field, then detaches the seven listeners through the saved views; a second
   * call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    RealNameAuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so any repeat call fails the check above.
    this.target = null;

    target.toolbarBack = null;
    target.toolbarBackText = null;
    target.toolbarTitle = null;
    target.tvToolbarRight = null;
    target.toolbar = null;
    target.authName = null;
    target.nameDelete = null;
    target.authId = null;
    target.idDelete = null;
    target.authPhone = null;
    target.phoneDelete = null;
    target.authCode = null;
    target.codeDelete = null;
    target.cbAuthAgree = null;
    target.tvAuthAgree = null;
    target.llAuthAgree = null;
    target.authConfirm = null;
    target.spinnerAuthId = null;
    target.getAuthCode = null;
    target.pwdAginEdit = null;
    target.pwdEdit = null;

    // Removing each listener drops the anonymous class's reference to target, so a view that
    // outlives the activity doesn't keep it reachable.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewNameDelete.setOnClickListener(null);
    viewNameDelete = null;
    viewIdDelete.setOnClickListener(null);
    viewIdDelete = null;
    viewPhoneDelete.setOnClickListener(null);
    viewPhoneDelete = null;
    viewCodeDelete.setOnClickListener(null);
    viewCodeDelete = null;
    viewAuthConfirm.setOnClickListener(null);
    viewAuthConfirm = null;
    viewGetAuthCode.setOnClickListener(null);
    viewGetAuthCode = null;
  }
}
