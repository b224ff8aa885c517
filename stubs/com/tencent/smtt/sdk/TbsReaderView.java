// Stand-in for the TBS SDK's TbsReaderView (Tencent's document reader), whose renderer no served tbssdk gives
// (44286 refuses it). It comes ahead of the tbssdk jar on the class path. A plain reader: preOpen answers by
// the file's type (pictures: jpg, png, gif, bmp; text: txt, xml, html), and openFile shows the file named by
// the bundle's "filePath" (a picture in an ImageView, text in a TextView); a type it can't read shows nothing.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {
    private static final List<String> PICTURES = Arrays.asList("jpg", "png", "gif", "bmp");
    private static final List<String> TEXTS = Arrays.asList("txt", "xml", "html");

    private String type;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String type, boolean isDownload) {
        this.type = type;
        return PICTURES.contains(type) || TEXTS.contains(type);
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        File file = new File(String.valueOf(bundle.getString("filePath")));
        if (PICTURES.contains(type)) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            image.setContentDescription(file.getName());
            addView(image);
        } else if (TEXTS.contains(type)) {
            TextView text = new TextView(getContext());
            try {
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return;
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(text);
            addView(scroll);
        }
    }

    public void onStop() {
        removeAllViews();
    }
}
