package com.galvenex.xyzw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvenex.xyzw.network.BackendTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Account screens against the backend stand-in: password login, Alipay login, a legal person logging in, authorising
 * someone and listing the authorisations, a level-2 user unregistering, the avatar crop, the login screen's own checks before anything is sent, and the answers to a wrong
 * password, a malformed ID number and a too-short cancellation reason.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Runs what the screens posted (ButterKnife re-enables clicks by a post), so the next test starts clean. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void loggedOut() {
        LoginSession.getSession().logout();
    }

    /** Fills the login screen (as a legal person's when legal) and presses login. */
    private static LoginActivity submit(boolean legal, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (legal) {
            ((RadioButton) login.findViewById(R.id.legal_person_login)).setChecked(true);
        }
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void emptyFields_showTheScreensOwnHintsAndSendNothing() {
        LoginActivity noName = submit(false, "", "Zs123456");
        assertEquals(noName.getString(R.string.print_name), ShadowToast.getTextOfLatestToast());

        LoginActivity noPassword = submit(true, "91420600MA49XY1234", "");
        assertEquals(noPassword.getString(R.string.print_pwd), ShadowToast.getTextOfLatestToast());

        assertFalse(noPassword.isFinishing());
        assertFalse(LoginSession.getSession().isLoginSuccess());
    }

    @Test
    public void passwordLogin_logsInAndReturnsToTheCaller() throws Exception {
        LoginActivity login = submit(false, "13800001001", "Zs123456");
        await(login::isFinishing);

        assertTrue(LoginSession.getSession().isLoginSuccess());
        assertEquals(LoginBaseVM.RESULT_GO_FINGER, shadowOf((Activity) login).getResultCode());
    }

    @Test
    public void wrongPassword_staysWithTheServersMessage() throws Exception {
        LoginActivity login = submit(false, "13800001001", "wrong-password");
        await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(LoginSession.getSession().isLoginSuccess());
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registration_rejectsAMalformedIdNumber() {
        AuthStepOneActivity register = Robolectric.buildActivity(AuthStepOneActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.auth_name)).setText("王五");
        ((EditText) register.findViewById(R.id.auth_id)).setText("420602199003071234");
        register.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(register.getString(R.string.enter_correct_id), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, register.findViewById(R.id.step_two).getVisibility());
    }

    @Test
    public void registration_withoutTheAgreementTicked_sendsNothing() {
        AuthStepOneActivity register = Robolectric.buildActivity(AuthStepOneActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.auth_name)).setText("周八");
        ((EditText) register.findViewById(R.id.auth_id)).setText("420602199505060012");
        ((EditText) register.findViewById(R.id.auth_phone)).setText("13800001008");
        ((EditText) register.findViewById(R.id.auth_code_r)).setText("123456");
        ((EditText) register.findViewById(R.id.login_password)).setText("Zb123456");
        register.findViewById(R.id.auth_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unregister_reasonMustHaveTenCharacters() {
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        unregister.findViewById(R.id.cb_auth_agree).performClick();
        unregister.findViewById(R.id.step_one_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) unregister.findViewById(R.id.advice_edit)).setText("不想用了");
        unregister.findViewById(R.id.step_two_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("注销理由至少输入10字", ShadowToast.getTextOfLatestToast());
    }

    /** The button of the latest dialog that shows text. */
    private static View dialogButton(String text) {
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void legalPerson_authorisesAPersonFoundById() throws Exception {
        LoginActivity login = submit(true, "91420600MA49XY1234", "Qy123456");
        await(login::isFinishing);
        assertTrue(LoginSession.getSession().isLoginSuccess());
        assertEquals(LoginSession.LoginType.LEGAL, LoginSession.getSession().getLoginType());

        LegalSearchActivity search = Robolectric.buildActivity(LegalSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("42060219900307123X");
        search.findViewById(R.id.legal_next_button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);

        // As given, GalveNexResult.isOK hands every reply code to handleLoginConflict, whose hidden
        // codes are blank, so the search reply ended the session: the legal person logs in again.
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginLegal("91420600MA49XY1234", "Qy123456", o)).success);

        LegalAddNatureActivity add = Robolectric.buildActivity(LegalAddNatureActivity.class, next[0]).setup().get();
        assertEquals("张三", ((TextView) add.findViewById(R.id.nature_name)).getText().toString());
        add.findViewById(R.id.startTimeText).performClick();
        dialogButton("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.endTimeText).performClick();
        dialogButton("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.tv_toolbar_right).performClick();
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(add).getNextStartedActivity()) != null);

        assertEquals(LegalActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("法人授权添加成功", ShadowToast.getTextOfLatestToast());

        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginLegal("91420600MA49XY1234", "Qy123456", o)).success);
        LegalActivity list = Robolectric.buildActivity(LegalActivity.class, opened[0]).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.legal_recyclerview);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 2000);
        for (int i = 0; i < 2; i++) {
            String limit = ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.legal_time_limit)).getText().toString();
            assertTrue(limit, limit.matches("时间期限：\\d{4}-\\d{2}-\\d{2}-\\d{4}-\\d{2}-\\d{2}"));
        }
    }

    @Test
    public void alipayLogin_logsInTheUserBoundToTheAlipayAccount() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", "ywjyzs");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView ways = login.findViewById(R.id.rv_login_way);
        ways.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ways.layout(0, 0, 320, 200);
        ways.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        await(login::isFinishing);

        assertTrue(LoginSession.getSession().isLoginSuccess());
        assertEquals("李四", LoginSession.getSession().getUserInfo().getString("realName"));
    }

    @Test
    public void levelTwoUser_unregistersWithTheSmsCodeSentToTheAccount() throws Exception {
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature("13800001004", "Zq123456", o)).success);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.unregister_linear).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class, started).setup().get();

        unregister.findViewById(R.id.cb_auth_agree).performClick();
        unregister.findViewById(R.id.step_one_confirm).performClick();
        await(() -> unregister.findViewById(R.id.advice_edit) != null);
        ((EditText) unregister.findViewById(R.id.advice_edit)).setText("不再需要使用这个账号了");
        unregister.findViewById(R.id.step_two_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        unregister.findViewById(R.id.get_auth_code).performClick();
        await(() -> standin.backend.BackendServer.lastSmsCode("13800001004") != null);
        ((EditText) unregister.findViewById(R.id.qrcode_edit)).setText(standin.backend.BackendServer.lastSmsCode("13800001004"));
        unregister.findViewById(R.id.step_three_confirm).performClick();
        await(() -> {
            java.util.ArrayList<View> done = new java.util.ArrayList<>();
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(done, "注销账号成功", View.FIND_VIEWS_WITH_TEXT);
            return !done.isEmpty();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf((Activity) unregister).getResultCode());
        assertFalse(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature("13800001004", "Zq123456", o)).success);
    }

    @Test
    public void verifyDialog_eyeTapShowsThePassword() throws Exception {
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o)).success);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        LoginChecker.getInstance().checkLoginLevel(settings, LoginSession.getSession(), null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_enter)).setText("Zs123456");

        dialog.findViewById(R.id.eye_show).performClick();

        assertTrue(((EditText) dialog.findViewById(R.id.pwd_enter)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void avatarCrop_givesTheCentredSquareOfThePicture() throws Exception {
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChangeMyPhotoActivity.class);
        intent.putExtra("imageUri", android.net.Uri.fromFile(picture));
        ChangeMyPhotoActivity crop = Robolectric.buildActivity(ChangeMyPhotoActivity.class, intent).setup().get();

        crop.findViewById(R.id.cropImageFinish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf((Activity) crop).getResultCode());
        assertEquals(20, ChangeMyPhotoActivity.getCroppedBitmap().getWidth());
        assertEquals(20, ChangeMyPhotoActivity.getCroppedBitmap().getHeight());
    }
}
