/*
 * Bottom sheet that lists items from a caller-supplied adapter under a title, with confirm and
 * cancel buttons. Setters return the dialog so calls can be chained, and setAdapter must run
 * before the first show, because onCreate reads the adapter once to attach it and its click
 * callback. An item click records the clicked data, and confirm hands the last recorded item to
 * the listener. Neither button closes the sheet here; the listener decides that.
 */
package com.galvenex.xyzw.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.utils.ItemCallback;

import java.util.List;

/**
 * 底部弹出框
 */

public class CustomBottomSheetDialog extends BottomSheetDialog {

    private String positiveText;  //"确认"
    private String negativeText;  //"取消"
    private String titleText;  //标题
    /**
     * Stays null until an item is clicked, so confirming before any click passes null; a later
     * click replaces the earlier choice.
     */
    private Object selectedItem; // 选中项

    private Context context;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView titleView;
    public OnConfirmListener listener;
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private BaseAdapter adapter;

    public CustomBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BottomSheetDialog);
        this.context = context;
    }


    /**
     * 设置窗口属性
     */
    private void configureWindow() {
        Window window = getWindow();
        // Before the dialog has a window, none of the layout settings are changed.
        if (window == null) return;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        View view = window.getDecorView();
        // The decor view's default padding would leave gaps around the sheet; zeroing it lets the
        // full-width, bottom-anchored content reach the screen edges.
        view.setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
    }

    /**
     * 监听事件
     */
    private void bindListeners() {
        if (adapter != null) {
            // Only the clicked data is kept; the position is ignored.
            adapter.setClickMoreListener(new ItemCallback() {
                @Override
                public void onItemCallback(Object data, int position) {
                    selectedItem = data;
                }
            });
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(selectedItem);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_dialog);
        negativeButton = findViewById(R.id.tv_negative);
        positiveButton = findViewById(R.id.tv_positive);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * 设置数据
     */
    private void setupContent() {
        // Null or empty labels fall back to string resources, and a null or empty title falls back
        // to a fixed default title.
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(context.getResources().getString(R.string.confirm));
        } else {
            positiveButton.setText(positiveText);
        }

        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(context.getResources().getString(R.string.cancel));
        } else {
            negativeButton.setText(negativeText);
        }
        if (TextUtils.isEmpty(titleText)) {
            titleView.setText("请选择免登录天数");
        } else {
            titleView.setText(titleText);
        }

        // Without a preset layout manager the list is a plain vertical one.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
        }

        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }


    public CustomBottomSheetDialog setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public CustomBottomSheetDialog setItems(List list) {
        // Requires setAdapter to have been called first, since the items go straight to that
        // adapter.
        adapter.appendItems(list);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before bindViews looks up its children, and the views must be bound
        // before setupContent and bindListeners use them.
        this.setContentView(R.layout.bottom_dialog_custom);
        configureWindow();
        setCanceledOnTouchOutside(true);
        bindViews();
        setupContent();
        bindListeners();
    }


    public CustomBottomSheetDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Receives the selected item on confirm, or a callback on cancel; both fire only while a
     * listener is set.
     */
    public interface OnConfirmListener {
        public void onConfirm(Object data);

        public void onNegativeClick();
    }
}
