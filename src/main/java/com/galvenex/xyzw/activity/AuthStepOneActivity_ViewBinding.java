/*
 * Connects the views of AuthStepOneActivity's layout to its fields and click methods, in the form
 * ButterKnife generates. The constructor looks up each id in source, casts the view to the field's
 * widget type and stores it on the target. Utils throws, quoting the description string, if an id
 * is absent or the view has another type. Eight clickable views get a DebouncingOnClickListener:
 * one calls target.exit() and seven call target.onClick(v), and each of the eight is also kept in
 * a private field. unbind() may run only once; it nulls every bound target field and detaches
 * those eight listeners.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class AuthStepOneActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which sets it to null; a null here is how a second
   * unbind() is detected.
   */
  private AuthStepOneActivity target;

  /**
   * Each view* field keeps a view that received a click listener, so unbind() can detach that
   * listener after the target's own fields are nulled.
   */
  private View viewToolbarBack;

  private View viewNameDelete;

  private View viewIdDelete;

  private View viewNextBtn;

  private View viewPhoneDelete;

  private View viewAuthConfirm;

  private View viewGetAuthCode;

  private View viewIvImageCode;

  @UiThread
  public AuthStepOneActivity_ViewBinding(final AuthStepOneActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing toolbar_back view fails
    // with a message naming everything that depends on it.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'exit'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    // The debouncing wrapper filters rapid repeat taps before they reach exit(), so a double tap
    // does not act twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    // Text inputs such as authName are only looked up and cast, with no listener, so unbind() only
    // nulls them.
    target.authName = Utils.findRequiredViewAsType(source, R.id.auth_name, "field 'authName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.name_delete, "field 'nameDelete' and method 'onClick'");
    target.nameDelete = Utils.castView(view, R.id.name_delete, "field 'nameDelete'", TextView.class);
    viewNameDelete = view;
    // Seven views forward to the same target.onClick(v), so that method must branch on v's id to
    // tell the delete buttons, next, confirm, code request and image code apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = Utils.castView(view, R.id.next_btn, "field 'nextBtn'", TextView.class);
    viewNextBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // stepTwoView is kept as a plain View, so no cast and no widget type check apply to it.
    target.stepTwoView = Utils.findRequiredView(source, R.id.step_two, "field 'stepTwoView'");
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
    // The authCode field is bound to the id auth_code_r, not to an id matching its own name; the
    // same holds for getAuthCode and get_auth_code_r.
    target.authCode = Utils.findRequiredViewAsType(source, R.id.auth_code_r, "field 'authCode'", EditText.class);
    target.cbAuthAgree = Utils.findRequiredViewAsType(source, R.id.cb_auth_agree, "field 'cbAuthAgree'", CheckBox.class);
    target.tvAuthAgree = Utils.findRequiredViewAsType(source, R.id.tv_auth_agree, "field 'tvAuthAgree'", TextView.class);
    target.llAuthAgree = Utils.findRequiredViewAsType(source, R.id.ll_auth_agree, "field 'llAuthAgree'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_confirm, "field 'authConfirm' and method 'onClick'");
    target.authConfirm = Utils.castView(view, R.id.auth_confirm, "field 'authConfirm'", TextView.class);
    viewAuthConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_auth_code_r, "field 'getAuthCode' and method 'onClick'");
    target.getAuthCode = Utils.castView(view, R.id.get_auth_code_r, "field 'getAuthCode'", TextView.class);
    viewGetAuthCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pwdEdit = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'pwdEdit'", EditText.class);
    target.loginImgCode = Utils.findRequiredViewAsType(source, R.id.login_imgCode, "field 'loginImgCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_image_code, "field 'ivImageCode' and method 'onClick'");
    target.ivImageCode = Utils.castView(view, R.id.iv_image_code, "field 'ivImageCode'", ImageView.class);
    viewIvImageCode = view;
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
    AuthStepOneActivity target = this.target;
    // A second call, or a call after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the activity drop its view references; code in the activity that
    // runs after unbind() sees null here.
    target.toolbarBack = null;
    target.authName = null;
    target.nameDelete = null;
    target.authId = null;
    target.idDelete = null;
    target.nextBtn = null;
    target.stepTwoView = null;
    target.authPhone = null;
    target.phoneDelete = null;
    target.authCode = null;
    target.cbAuthAgree = null;
    target.tvAuthAgree = null;
    target.llAuthAgree = null;
    target.authConfirm = null;
    target.getAuthCode = null;
    target.pwdEdit = null;
    target.loginImgCode = null;
    target.ivImageCode = null;

    // Listeners are cleared before the view fields are released, because each anonymous listener
    // holds a reference to the target.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewNameDelete.setOnClickListener(null);
    viewNameDelete = null;
    viewIdDelete.setOnClickListener(null);
    viewIdDelete = null;
    viewNextBtn.setOnClickListener(null);
    viewNextBtn = null;
    viewPhoneDelete.setOnClickListener(null);
    viewPhoneDelete = null;
    viewAuthConfirm.setOnClickListener(null);
    viewAuthConfirm = null;
    viewGetAuthCode.setOnClickListener(null);
    viewGetAuthCode = null;
    viewIvImageCode.setOnClickListener(null);
    viewIvImageCode = null;
  }
}
