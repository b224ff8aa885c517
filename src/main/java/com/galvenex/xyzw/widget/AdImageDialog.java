/*
 * Dialog that shows one remote image, cropped and rounded, at 80% of the screen width, with a
 * cancel view that closes it. Tapping the image closes the dialog and opens the stored link, but
 * only when that link is non-empty. The layout is inflated and the image requested in onCreate, so
 * both values must be passed to the constructor before the dialog is first shown.
 */
package com.galvenex.xyzw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;

public class AdImageDialog extends Dialog {
    Context context;
    private ImageView imageView;
    private View cancelView;

    private String url;
    private String imageUrl;

    public AdImageDialog(Context context, String url, String imageUrl) {
        super(context, R.style.PrivacyDialogStyle);
        this.context = context;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_common_img, null);
        setContentView(rootView);

        imageView = rootView.findViewById(R.id.img);
        cancelView = rootView.findViewById(R.id.cancel);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080 px wide screen this gives 864 px; the height is left to the layout.
        lp.width = (int) (0.80 * dm.widthPixels);//设置弹出框的宽为屏幕的80%
        window.setAttributes(lp);

        loadImage();

    }

    private void loadImage() {
        // Center-crop runs before the 24 px corner rounding, so the corners are cut from the
        // cropped image; a failed load shows the bundled default drawable.
        RequestOptions options = new RequestOptions().error(R.drawable.xyzw_default_ad)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(24)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context).load(imageUrl).apply(options).into(imageView);

        cancelView.setOnClickListener(e -> {
            dismiss();
        });

        imageView.setOnClickListener(e -> {
            openUrl();
        });
    }

    private void openUrl() {
        // With no link the tap does nothing and the dialog stays open.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        dismiss();
        H5Launcher.openUrl(url);
    }
}
