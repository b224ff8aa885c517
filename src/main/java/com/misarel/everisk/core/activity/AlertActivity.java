package com.misarel.everisk.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarel.everisk.core.loaderUtils.LogS;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a dialog built from the JSON string in the "alertActionKey" extra, using its "title",
 * "body" and "action" fields.
 */
public class AlertActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    private static final String ALERT_ACTION_KEY = "alertActionKey";
    private static final int MSG_EXIT = 1;

    private static final int NO_ACTION = 0;
    private static final int EXIT = NO_ACTION + 2;
    private static final int CUSTOM_ACTION = NO_ACTION + 3;
    private Timer timer = new Timer();

    private AlertDialog dlg = null;
    private String title = null;
    private String body = null;
    private int action = NO_ACTION;

    private AlertDialog createAlertDialog(View view) {
        AlertDialog.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // The dialog is not cancelable and back presses are consumed in onKey, so only its buttons
        // can close it.
        builder.setTitle(this.title).setMessage(this.body).setView(view).setOnKeyListener(this).setCancelable(false);

        // 确定
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK exits the process for "quit" and "msgquit" and closes the activity
                        // for "msg". With no action, the dialog is dismissed but the activity
                        // stays.
                        switch (action) {
                            case EXIT:
                            case MSG_EXIT:
                                processExit(getApplicationContext());
                                break;
                            case CUSTOM_ACTION:
                                finish();
                                break;
                        }
                    }
                });

        // 取消
        if (action == EXIT) {
            // For "quit" there is no cancel button, and the process exits after 10000 ms, which is
            // 10 s, even if OK is never tapped.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    processExit(getApplicationContext());
                }

            }, 10000);
        } else if (action == MSG_EXIT) {
            // Only "msgquit" gets a cancel button, and it just closes the activity.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            finish();
                        }
                    });
        }

        // dialogStyle() must run after show(), because the panel views exist only once the dialog
        // is shown. It finds framework views by name. If any is missing, it stops at that point
        // with partial styling and returns false.
        AlertDialog dlg = builder.create();
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dialogStyle(dlg);

        return dlg;
    }

    private boolean dialogStyle(AlertDialog dialog) {
        try {
            // 标题区域
            int topPanelId = dialog.getContext().getResources()
                    .getIdentifier("android:id/topPanel", null, null);
            ViewGroup topPanel = (ViewGroup) dialog.findViewById(topPanelId);
            topPanel.setBackgroundColor(0xFF000000);

            // 中部区域
            int contentPanelId = dialog.getContext().getResources()
                    .getIdentifier("android:id/contentPanel", null, null);
            int customPanelId = dialog.getContext().getResources()
                    .getIdentifier("android:id/customPanel", null, null);
            int messageId = dialog.getContext().getResources()
                    .getIdentifier("android:id/message", null, null);
            ViewGroup contentPanel = (ViewGroup) dialog
                    .findViewById(contentPanelId);
            ViewGroup customPanel = (ViewGroup) dialog
                    .findViewById(customPanelId);
            contentPanel.setBackgroundColor(0xFF000000);
            customPanel.setBackgroundColor(0xFF000000);
            TextView tv = (TextView) dialog.findViewById(messageId);
            tv.setTextColor(0xFFFFFFFF);

            // 底部按钮区域
            int topbuttonPanelId = dialog.getContext().getResources()
                    .getIdentifier("android:id/buttonPanel", null, null);
            int topbutton1 = dialog.getContext().getResources()
                    .getIdentifier("android:id/button1", null, null);
            int topbutton2 = dialog.getContext().getResources()
                    .getIdentifier("android:id/button2", null, null);
            int topbutton3 = dialog.getContext().getResources()
                    .getIdentifier("android:id/button3", null, null);
            ViewGroup buttonPanel = (ViewGroup) dialog
                    .findViewById(topbuttonPanelId);
            buttonPanel.setBackgroundColor(0xFF000000);
            Button btnP = (Button) dialog.findViewById(topbutton1);
            btnP.setTextColor(0xFFFFFFFF);
            Button btnN = (Button) dialog.findViewById(topbutton2);
            btnN.setTextColor(0xFFFFFFFF);
            Button btnNe = (Button) dialog.findViewById(topbutton3);
            btnNe.setTextColor(0xFFFFFFFF);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject getAlertAction(String key) {
        Bundle bundle = getIntent().getExtras();
        // A missing key gives "{}", which yields "default", "default body" and NO_ACTION. An
        // unknown action string leaves action at NO_ACTION. Without any extras the bundle is null,
        // the exception is caught in onCreate, and no dialog appears.
        String actionJson = bundle.getString(key, "{}");
        JSONObject obj = null;
        try {
            obj = new JSONObject(actionJson);
            title = obj.has("title") ? obj.getString("title") : "default";
            body = obj.has("body") ? obj.getString("body") : "default body";
            String temporalAction = obj.has("action") ? obj
                    .getString("action") : "";

            switch (temporalAction) {
                case "quit":
                    action = EXIT;
                    break;
                case "msgquit":
                    action = MSG_EXIT;
                    break;
                case "":
                    action = NO_ACTION;
                    break;
                case "msg":
                    action = CUSTOM_ACTION;
                    break;
            }
        } catch (JSONException e) {
            // If the JSON fails to parse, title and body stay null and action stays NO_ACTION.
            obj = new JSONObject();
        }

        return obj;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate() and before any content is set, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            RelativeLayout l = new RelativeLayout(this);
            l.setGravity(Gravity.CENTER);

            getAlertAction(ALERT_ACTION_KEY);
            this.dlg = this.createAlertDialog(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // The dialog is dismissed here so it does not outlive the activity window.
        if (null != this.dlg) {
            this.dlg.dismiss();
        }
        this.finish();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first back event is consumed. Repeats return false, but the non-cancelable
            // dialog still ignores them.
            if (event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system does not deliver HOME to applications, so in practice only BACK and MENU are
        // blocked here.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 杀掉进程
     */
    public void processExit(Context context) {
        // Relaunches this package's launcher activity as a fresh task, then shows the home screen.
        // A package without a launch intent fails at getComponent(), and that is caught.
        try {
            //重启应用
            LogS.i("keepalive[warning]start to exit the current process due to server side instruction");
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            ComponentName restartService = intent.getComponent();
            Intent restart = Intent.makeRestartActivityTask(restartService);
            context.startActivity(restart);
            //退出到桌面
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(home);
        } catch (Exception e) {
            LogS.i("get exception on process exit");
            LogS.i(e.getMessage());
        } finally {
            // In finally so the process ends even when either startActivity call fails.
            System.exit(0);
        }
    }
}
