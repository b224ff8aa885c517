package ext.notify.compat.app;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat with a big-text style that is built line by line: each addLine appends a
 * line to the expanded text.
 */
public class NotifyCompat {

    public static class Builder extends NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class BigTextStyle extends NotificationCompat.BigTextStyle {
        private final StringBuilder mLines = new StringBuilder();

        public BigTextStyle addLine(CharSequence line) {
            if (mLines.length() > 0) {
                mLines.append('\n');
            }
            mLines.append(line);
            bigText(mLines.toString());
            return this;
        }
    }
}
