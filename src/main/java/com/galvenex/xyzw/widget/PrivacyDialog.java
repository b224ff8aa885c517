/*
 * Consent dialog that shows a fixed privacy notice and reports the user's agree or disagree choice
 * to an optional listener. onCreate inflates the layout, wires both buttons, sizes the window to
 * 80% by 70% of the screen, and then builds the notice text. In that text, two tappable links open
 * policy pages through H5Launcher. The dialog does not dismiss itself on either choice; the
 * listener has to.
 */
package com.galvenex.xyzw.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;

public class PrivacyDialog extends Dialog {

    private TextView noButton, contentView, yesButton;
    private OnPrivacyChoiceListener listener;
    Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.PrivacyDialogStyle);
        this.context = context;
    }

    public void setOnPrivacyChoiceListener(OnPrivacyChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        setContentView(rootView);

        noButton = rootView.findViewById(R.id.privacy_no);
        contentView = rootView.findViewById(R.id.privacy_content);
        yesButton = rootView.findViewById(R.id.privacy_yes);

        noButton.setOnClickListener(new ButtonClickListener());
        yesButton.setOnClickListener(new ButtonClickListener());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (0.80 * dm.widthPixels);//设置弹出框的宽为屏幕的80%
        // On a 1080 by 2340 px screen the dialog is 864 by 1638 px.
        lp.height = (int) (0.70 * dm.heightPixels); // 设置弹出框的高为屏幕的70%
        window.setAttributes(lp);

        setupContentText();
    }

    private void setupContentText() {
        // The intro paragraph is appended unstyled, so it keeps the TextView's own size and color;
        // the pieces that follow are set to size 12 through applyStyle.
        contentView.append("        欢迎来到i襄阳！为了更好地保护您的权益，在此为您介绍在服务过程中我们将如何规范安全地收集、存储、保护、使用您的信息，请您充分了解：\n" +
                "       为保障APP稳定运行或提供服务，i襄阳APP徐向您申请必要的手机权限，包括手机存储权限（用于扫一扫、头像设置、文件上传下载的操作以及缓冲相关信息），手机定位权限（用于定位信息获取），指纹、人脸权限（用于快捷方式登录），设备信息（以保障您账号安全）以及隐私权政策中所列举的其他使用具体功能时所需申请的权限类型。当您开启权限后，i襄阳APP才会收集必要的信息。\n" +
                "      为采取风险防范措施保障您的账户及资金安全或提供服务，并依法履行实名制管理、反洗钱等法定义务，我们需要在必要范围内收集您的身份基本信息、账户信息、交易信息以及设备信息。\n");
        StyledSpannableString span = new StyledSpannableString("\n更多详情，敬请查阅");
        // Start 0 styles the whole piece, and the null span keeps this grey hint text unclickable.
        span.applyStyle(12,0, Color.parseColor("#999999"), null);
        contentView.append(span);

        StyledSpannableString privacyPolicySpan = new StyledSpannableString("《用户隐私政策》");
        // Each link overrides the span's empty onClick to open its page; taps only reach it
        // through the movement method set below.
        privacyPolicySpan.applyStyle(12, 0, Color.parseColor("#1491EB"), new LinkColorSpan(Color.parseColor("#128EE8")){
            @Override
            public void onClick(@NonNull View widget) {
                H5Launcher.openUrl("https://203.0.113.1:9527/sga/sgah5/usermodule/index.html#/privateProtocol");
            }
        });
        contentView.append(privacyPolicySpan);

        StyledSpannableString andSpan = new StyledSpannableString("及");
        andSpan.applyStyle(12, 0, Color.parseColor("#999999"), null);
        contentView.append(andSpan);

        StyledSpannableString serviceAgreementSpan = new StyledSpannableString("《“i襄阳”用户服务协议》");
        serviceAgreementSpan.applyStyle(12, 0,  Color.parseColor("#1491EB"), new LinkColorSpan(Color.parseColor("#128EE8")){
            @Override
            public void onClick(@NonNull View widget) {
                H5Launcher.openUrl("https://203.0.113.1:9527/sga/sgah5/usermodule/index.html#/supportProtocol");
            }
        });
        contentView.append(serviceAgreementSpan);

        // Closes the notice; like the other connector pieces, it is grey and not clickable.
        StyledSpannableString promiseSpan = new StyledSpannableString("，我们承诺：将以业界领先的个人信息安全保护水平，全力守护您的信息安全！\n");
        promiseSpan.applyStyle(12, 0,  Color.parseColor("#999999"), null);
        contentView.append(promiseSpan);

        // Without LinkMovementMethod the TextView never routes taps to the clickable spans, so the
        // two links would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置长按事件失效
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it triggers nothing further.
                return true;
            }
        });
        // 解决点击底色问题
        contentView.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
    }

    /**
     * One listener class serves both buttons, told apart by view id; a click with no listener set
     * is ignored.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.privacy_no: // 不同意
                    if (listener != null)
                        listener.onDisagree();
                    break;
                case R.id.privacy_yes: // 同意
                    if (listener != null)
                        listener.onAgree();
                    break;
            }
        }
    }

    /**
     * onAgree and onDisagree map to the yes and no buttons.
     */
    public interface OnPrivacyChoiceListener {
        void onAgree();

        void onDisagree();
    }
}
