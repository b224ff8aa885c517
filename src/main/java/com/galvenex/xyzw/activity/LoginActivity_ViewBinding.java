/*
 * Connects LoginActivity's inflated layout to the activity. The constructor looks up each required
 * view in the source hierarchy, casts it into the matching activity field, and attaches debounced
 * click listeners that forward to the activity's handler methods. Every clickable view is also
 * kept in a private field of this binding, so unbind can remove its listener later, even when the
 * activity has no field for that view. The constructor must run on the UI thread after the layout
 * is inflated, and unbind may run only once; a second call throws.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views and click callbacks. It is set in the constructor, and
   * unbind clears it; unbind's null check relies on that to detect a repeated call.
   */
  private LoginActivity target;

  /**
   * Each view* field holds a clickable view only so unbind can detach its listener. Each is
   * written once in the constructor and nulled in unbind.
   */
  private View viewLoginButton;

  private View viewShowPassword;

  private View viewAccountsAllegedly;

  private View viewRegisterButton;

  private View viewGetAuthCodePhone;

  private View viewLoginButtonPhone;

  private View viewNameDelete;

  private View viewPwdDelete;

  private View viewPhoneDelete;

  private View viewLlFinger;

  private View viewGoOpenFinger;

  private View viewLoginWaySwitchCode;

  private View viewForgetPwd;

  private View viewLoginWaySwitchPhone;

  private View viewToolbarBack;

  /**
   * All lookups search source, so every id must exist in the activity's layout; the first missing
   * one aborts binding with an exception.
   */
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field and
    // method in that error message. castView then checks the type, so a layout change that makes
    // loginButton anything other than a Button fails here at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'login'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    viewLoginButton = view;
    // DebouncingOnClickListener runs doClick only for the first of rapid repeated clicks, so a
    // quick double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // Views without a click handler are found and cast in one step. They get no view* field,
    // because unbind only needs to null the activity's own reference to them.
    target.legalUser = Utils.findRequiredViewAsType(source, R.id.legal_person_login, "field 'legalUser'", RadioButton.class);
    target.natureUser = Utils.findRequiredViewAsType(source, R.id.normalLogin, "field 'natureUser'", RadioButton.class);
    target.loginName = Utils.findRequiredViewAsType(source, R.id.login_name, "field 'loginName'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", EditText.class);
    target.userOrLegal = Utils.findRequiredViewAsType(source, R.id.login_uesr_legal, "field 'userOrLegal'", RadioGroup.class);
    // The eye icon is both stored as showPwd and wired to setShowPassword, so the activity can
    // change the icon from inside that handler.
    view = Utils.findRequiredView(source, R.id.eye_show_password, "field 'showPwd' and method 'setShowPassword'");
    target.showPwd = Utils.castView(view, R.id.eye_show_password, "field 'showPwd'", ImageView.class);
    viewShowPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setShowPassword();
      }
    });
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolBar'", RelativeLayout.class);
    target.toolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolBarTitle'", TextView.class);
    target.toolBarBackText = Utils.findRequiredViewAsType(source, R.id.toolbar_back_text, "field 'toolBarBackText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.accounts_allegedly, "field 'accountsAllegedly' and method 'accountsAllegedly'");
    target.accountsAllegedly = Utils.castView(view, R.id.accounts_allegedly, "field 'accountsAllegedly'", TextView.class);
    viewAccountsAllegedly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountsAllegedly();
      }
    });
    target.loginShow = Utils.findRequiredViewAsType(source, R.id.login_show, "field 'loginShow'", LinearLayout.class);
    target.llQuickDes = Utils.findRequiredViewAsType(source, R.id.ll_quick_des, "field 'llQuickDes'", LinearLayout.class);
    // rvLoginWay is bound as a plain RecyclerView; its adapter and layout manager must be set by
    // the activity after binding.
    target.rvLoginWay = Utils.findRequiredViewAsType(source, R.id.rv_login_way, "field 'rvLoginWay'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'register'");
    target.registerButton = Utils.castView(view, R.id.registerButton, "field 'registerButton'", TextView.class);
    viewRegisterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    // This view, the phone login button, the code-switch text and the phone-switch text all call
    // the same target.onClick with the clicked view. The activity must therefore branch on that
    // view's id to tell the four apart.
    view = Utils.findRequiredView(source, R.id.get_auth_code_phone, "field 'getAuthCodePhone' and method 'onClick'");
    target.getAuthCodePhone = Utils.castView(view, R.id.get_auth_code_phone, "field 'getAuthCodePhone'", TextView.class);
    viewGetAuthCodePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginPhone = Utils.findRequiredViewAsType(source, R.id.login_phone, "field 'loginPhone'", EditText.class);
    target.loginVerifycode = Utils.findRequiredViewAsType(source, R.id.login_verifyCode, "field 'loginVerifycode'", EditText.class);
    target.cbLoginAgreePhone = Utils.findRequiredViewAsType(source, R.id.cb_login_agree_phone, "field 'cbLoginAgreePhone'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.loginButton_phone, "field 'loginButtonPhone' and method 'onClick'");
    target.loginButtonPhone = Utils.castView(view, R.id.loginButton_phone, "field 'loginButtonPhone'", Button.class);
    viewLoginButtonPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginByPhoneView = Utils.findRequiredViewAsType(source, R.id.login_by_phone_view, "field 'loginByPhoneView'", LinearLayout.class);
    target.loginByAccount = Utils.findRequiredViewAsType(source, R.id.login_by_account, "field 'loginByAccount'", LinearLayout.class);
    // The three delete views each call their own method, deleteName, deletePwd and deletePhone, so
    // no id check is needed for them.
    view = Utils.findRequiredView(source, R.id.name_delete, "field 'nameDelete' and method 'deleteName'");
    target.nameDelete = Utils.castView(view, R.id.name_delete, "field 'nameDelete'", TextView.class);
    viewNameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteName();
      }
    });
    view = Utils.findRequiredView(source, R.id.pwd_delete, "field 'pwdDelete' and method 'deletePwd'");
    target.pwdDelete = Utils.castView(view, R.id.pwd_delete, "field 'pwdDelete'", TextView.class);
    viewPwdDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_delete, "field 'phoneDelete' and method 'deletePhone'");
    target.phoneDelete = Utils.castView(view, R.id.phone_delete, "field 'phoneDelete'", TextView.class);
    viewPhoneDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePhone();
      }
    });
    // The field and the handler share the name llFinger; the handler is a no-argument method,
    // distinct from the LinearLayout field.
    view = Utils.findRequiredView(source, R.id.ll_finger, "field 'llFinger' and method 'llFinger'");
    target.llFinger = Utils.castView(view, R.id.ll_finger, "field 'llFinger'", LinearLayout.class);
    viewLlFinger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.llFinger();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_open_finger, "field 'tvGoOpenFinger' and method 'clickGoOpenFinger'");
    target.tvGoOpenFinger = Utils.castView(view, R.id.go_open_finger, "field 'tvGoOpenFinger'", TextView.class);
    viewGoOpenFinger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGoOpenFinger();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_way_switch_code, "field 'tvLoginWaySwitchCode' and method 'onClick'");
    target.tvLoginWaySwitchCode = Utils.castView(view, R.id.login_way_switch_code, "field 'tvLoginWaySwitchCode'", TextView.class);
    viewLoginWaySwitchCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // forgetPwd, login_way_switch_phone and toolbar_back bind only a method, not a field. The
    // view* field is therefore the only reference this binding keeps, and unbind needs it to clear
    // the listener.
    view = Utils.findRequiredView(source, R.id.forgetPwd, "method 'forgetPwd'");
    viewForgetPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_way_switch_phone, "method 'onClick'");
    viewLoginWaySwitchPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so any later unbind call hits
    // the check and throws instead of clearing twice.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields releases its references to the view hierarchy even while
    // the activity object itself stays referenced.
    target.loginButton = null;
    target.legalUser = null;
    target.natureUser = null;
    target.loginName = null;
    target.loginPassword = null;
    target.userOrLegal = null;
    target.showPwd = null;
    target.toolBar = null;
    target.toolBarTitle = null;
    target.toolBarBackText = null;
    target.accountsAllegedly = null;
    target.loginShow = null;
    target.llQuickDes = null;
    target.rvLoginWay = null;
    target.registerButton = null;
    target.getAuthCodePhone = null;
    target.loginPhone = null;
    target.loginVerifycode = null;
    target.cbLoginAgreePhone = null;
    target.loginButtonPhone = null;
    target.loginByPhoneView = null;
    target.loginByAccount = null;
    target.nameDelete = null;
    target.pwdDelete = null;
    target.phoneDelete = null;
    target.llFinger = null;
    target.tvGoOpenFinger = null;
    target.tvLoginWaySwitchCode = null;

    // The anonymous listeners capture target. Removing them breaks the link from each view back to
    // the activity, so a view that outlives the activity no longer keeps it reachable.
    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewShowPassword.setOnClickListener(null);
    viewShowPassword = null;
    viewAccountsAllegedly.setOnClickListener(null);
    viewAccountsAllegedly = null;
    viewRegisterButton.setOnClickListener(null);
    viewRegisterButton = null;
    viewGetAuthCodePhone.setOnClickListener(null);
    viewGetAuthCodePhone = null;
    viewLoginButtonPhone.setOnClickListener(null);
    viewLoginButtonPhone = null;
    viewNameDelete.setOnClickListener(null);
    viewNameDelete = null;
    viewPwdDelete.setOnClickListener(null);
    viewPwdDelete = null;
    viewPhoneDelete.setOnClickListener(null);
    viewPhoneDelete = null;
    viewLlFinger.setOnClickListener(null);
    viewLlFinger = null;
    viewGoOpenFinger.setOnClickListener(null);
    viewGoOpenFinger = null;
    viewLoginWaySwitchCode.setOnClickListener(null);
    viewLoginWaySwitchCode = null;
    viewForgetPwd.setOnClickListener(null);
    viewForgetPwd = null;
    viewLoginWaySwitchPhone.setOnClickListener(null);
    viewLoginWaySwitchPhone = null;
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
