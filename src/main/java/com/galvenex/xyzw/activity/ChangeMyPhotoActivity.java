/*
 * Lets the user crop an image and returns the crop through a static field rather than through the
 * result Intent. onCreate loads the Uri from the "imageUri" extra into the crop view, if that
 * extra is present. Cancel finishes with RESULT_CANCELED. Finish stores getCroppedImage() in
 * croppedBitmap, sets RESULT_OK and finishes, so the caller reads getCroppedBitmap() after an OK
 * result.
 */
package com.galvenex.xyzw.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;

/**
 * 更换个人头像
 */
public class ChangeMyPhotoActivity extends BaseActivity implements View.OnClickListener {


    private CropImageView cropImageView;

    /**
     * Static, so one value is shared by every instance. It holds the last finished crop until
     * another crop or setCroppedBitmap replaces it, and it is never cleared on cancel.
     */
    private static Bitmap croppedBitmap;

    public static Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public static void setCroppedBitmap(Bitmap croppedBitmap) {
        ChangeMyPhotoActivity.croppedBitmap = croppedBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_my_photo_activity);

        // 初始化
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // 初始化数据
        Uri imageUri = getIntent().getParcelableExtra("imageUri");
        // Without the extra, the crop view stays empty and Finish still stores whatever
        // getCroppedImage() returns.
        if (imageUri != null) {
            cropImageView.setImageUriAsync(imageUri);
        }

        // 设置监听
        findViewById(R.id.cropImageCancel).setOnClickListener(this);
        findViewById(R.id.cropImageFinish).setOnClickListener(this);

    }


    // 点击“取消”或“完成裁剪”按钮时回调
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cropImageCancel: {
                setResult(RESULT_CANCELED);// 这句话代表不做任何处理
                finish();
                break;
            }
            case R.id.cropImageFinish: {
                // The bitmap is stored before setResult and finish(), so it is already there when
                // the caller's result callback runs.
                croppedBitmap = cropImageView.getCroppedImage();// 获取裁剪后的图片
                setResult(RESULT_OK);// 裁剪完成
                finish();
                break;
            }
            default:
                break;
        }
    }
}
