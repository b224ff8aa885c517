package com.zalvelix.common.ui.loadingview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvenex.xyzw.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A small "busy" dialog with an optional text. Every shown dialog is kept under its id, so that
 * H5 pages can close one by id, and the app can close the latest or all of them.
 */
public class LoadingDialog extends Dialog {
    private static final Map<String, LoadingDialog> SHOWING = new LinkedHashMap<>();

    private final String id = UUID.randomUUID().toString();
    private final String text;

    public LoadingDialog(Context context, String text) {
        this(context, text, true);
    }

    public LoadingDialog(Context context, String text, boolean cancelable) {
        super(context, R.style.CustomDialogStyle);
        this.text = text;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(dialog -> {
            synchronized (SHOWING) {
                SHOWING.remove(id);
            }
        });
    }

    public String getId() {
        return id;
    }

    /**
     * Builds the dialog's views ahead of the first show.
     */
    public void prepare() {
        create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView textView = findViewById(R.id.tv_loading);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
        synchronized (SHOWING) {
            SHOWING.put(id, this);
        }
    }

    public static void dismiss(String id) {
        LoadingDialog dialog;
        synchronized (SHOWING) {
            dialog = SHOWING.get(id);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog shown last.
     */
    public static void dismissCurrent() {
        LoadingDialog last = null;
        synchronized (SHOWING) {
            for (LoadingDialog dialog : SHOWING.values()) {
                last = dialog;
            }
        }
        if (last != null) {
            last.dismiss();
        }
    }

    public static void dismissAll() {
        LoadingDialog[] dialogs;
        synchronized (SHOWING) {
            dialogs = SHOWING.values().toArray(new LoadingDialog[0]);
        }
        for (LoadingDialog dialog : dialogs) {
            dialog.dismiss();
        }
    }
}
