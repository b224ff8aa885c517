package com.galvenex.xyzw.bridge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.nebula.provider.H5ViewProvider;

/**
 * The container's title bar: one centred line that shows the page title.
 */
public class NebulaViewProvider implements H5ViewProvider {
    @Override
    public View createTitleView(Context context) {
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        return title;
    }
}
