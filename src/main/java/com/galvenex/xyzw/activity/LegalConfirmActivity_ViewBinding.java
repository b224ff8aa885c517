/*
 * Connects LegalConfirmActivity's fields and click handler to its layout. The constructor looks up
 * each required view by id, casts it to the field's type and stores it in the activity. Each
 * clickable view gets a DebouncingOnClickListener that forwards to the activity's single onClick
 * method, and the binding keeps its own reference to each so unbind can detach it. unbind clears
 * the activity's fields and these listeners; a second call throws.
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

public class LegalConfirmActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    private LegalConfirmActivity target;

    /**
     * Held only so unbind can remove each click listener; closeView has no matching field in the
     * activity.
     */
    private View sendCodeView;
    private View confirmView;
    private View nameDeleteView;
    private View idDeleteView;
    private View phoneDeleteView;
    private View companyDeleteView;
    private View closeView;

    /**
     * Runs on the UI thread; a missing id or a view of the wrong type fails at lookup, and the
     * quoted field or method name goes into the error.
     */
    @UiThread
    public LegalConfirmActivity_ViewBinding(final LegalConfirmActivity target, View source) {
        this.target = target;

        // Reused for each clickable view in turn.
        View view;
        target.companyEv = Utils.findRequiredViewAsType(source, R.id.company_edit, "field 'companyEv'", EditText.class);
        target.companyCodeEv = Utils.findRequiredViewAsType(source, R.id.company_code_edit, "field 'companyCodeEv'", EditText.class);
        target.nameEv = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEv'", EditText.class);
        target.idEv = Utils.findRequiredViewAsType(source, R.id.identify_edit, "field 'idEv'", EditText.class);
        target.phoneEv = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEv'", EditText.class);
        target.codeEv = Utils.findRequiredViewAsType(source, R.id.auth_code_r, "field 'codeEv'", EditText.class);
        // Looked up once and then cast, so the same view serves both the field and the click
        // listener.
        view = Utils.findRequiredView(source, R.id.get_auth_code_r, "field 'sendCodeTv' and method 'onClick'");
        target.sendCodeTv = Utils.castView(view, R.id.get_auth_code_r, "field 'sendCodeTv'", TextView.class);
        sendCodeView = view;
        // Clicks go back to the activity's onClick, which dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
        target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.name_delete, "field 'nameDelete' and method 'onClick'");
        // The field is a plain View, so no cast is needed.
        target.nameDelete = view;
        nameDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.identify_delete, "field 'idDelete' and method 'onClick'");
        target.idDelete = view;
        idDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_delete, "field 'phoneDelete' and method 'onClick'");
        target.phoneDelete = view;
        phoneDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.company_delete, "field 'companyDelete' and method 'onClick'");
        target.companyDelete = view;
        companyDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Bound only for its click; the activity has no field for this view.
        view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        LegalConfirmActivity target = this.target;
        // Stops a second unbind from running over already cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.companyEv = null;
        target.companyCodeEv = null;
        target.nameEv = null;
        target.idEv = null;
        target.phoneEv = null;
        target.codeEv = null;
        target.sendCodeTv = null;
        target.confirmBtn = null;
        target.nameDelete = null;
        target.idDelete = null;
        target.phoneDelete = null;
        target.companyDelete = null;

        // Removing the listeners drops their references to the activity.
        sendCodeView.setOnClickListener(null);
        sendCodeView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        nameDeleteView.setOnClickListener(null);
        nameDeleteView = null;
        idDeleteView.setOnClickListener(null);
        idDeleteView = null;
        phoneDeleteView.setOnClickListener(null);
        phoneDeleteView = null;
        companyDeleteView.setOnClickListener(null);
        companyDeleteView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
