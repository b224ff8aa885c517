package com.misarel.everisk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * A server-ordered message ("msg"): the alert shows its title and body, and OK closes it without ending the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertActivityTest {

    @Test
    public void messageAlertShowsAndOkClosesIt() {
        Intent intent = new Intent().putExtra("alertActionKey", "{\"title\":\"风险提示\",\"body\":\"设备存在风险\",\"action\":\"msg\"}");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("设备存在风险", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
