package com.zalvelix.common.native_share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a file through the system share sheet (ACTION_SEND with the file's Uri).
 */
public class NativeShare {
    private final Activity activity;
    private final String type;
    private final Uri uri;
    private final String title;

    private NativeShare(Builder builder) {
        this.activity = builder.activity;
        this.type = builder.type;
        this.uri = builder.uri;
        this.title = builder.title;
    }

    public void share() {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private final Activity activity;
        private String type = "*/*";
        private Uri uri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NativeShare build() {
            return new NativeShare(this);
        }
    }
}
