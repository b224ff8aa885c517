package com.galvenex.xyzw.utils.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet offering to call a phone number; a tap on the number opens the dialler with it.
 */
public class CallBottomSheetDialog extends BottomSheetDialog {
    private String phoneNumber = "";

    public CallBottomSheetDialog(Context context) {
        super(context, R.style.BottomSheetDialog);
    }

    public CallBottomSheetDialog setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call);
        TextView numberView = findViewById(R.id.tv_call_number);
        numberView.setText(phoneNumber);
        numberView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            dismiss();
        });
        findViewById(R.id.tv_call_cancel).setOnClickListener(v -> dismiss());
    }
}
