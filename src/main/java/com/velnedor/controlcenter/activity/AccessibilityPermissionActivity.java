/*
 * Shows an alert dialog asking the user to grant an accessibility-service permission. The request
 * text is built from localized strings, with the service name and a feature title bolded inside
 * the formatted message. The allow button gets AccessibilityPermissionOkListener, cancel gets a
 * plain dismiss listener, and closing the dialog in any way reaches
 * AccessibilityPermissionDismissListener with this activity. The activity sets no content view, so
 * the dialog is all the user sees.
 */
package com.velnedor.controlcenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.appcompat.app.AlertDialog;

import app.calvovo.util.DeviceHelper;

import com.velnedor.controlcenter.freegg.R;

import app.control.settings.AccessibilityPermissionOkListener;
import app.control.settings.DismissDialogClickListener;
import app.control.settings.AccessibilityPermissionDismissListener;

public class AccessibilityPermissionActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language must be applied before any string is read below, or the dialog text
        // comes out in the device language.
        DeviceHelper.applySavedLanguage(getBaseContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Context appContext = this.getApplicationContext();
        String serviceAccess = appContext.getResources().getString(R.string.permission_accessibility_service);
        String feature = appContext.getResources().getString(R.string.title_setting_screenshot_entire);
        // The format string takes the service name and then the feature title as its two
        // arguments.
        String readyMsg = String.format(appContext.getResources().getString(R.string.please_allow_permission), serviceAccess, feature);

        SpannableStringBuilder styledMessage = new SpannableStringBuilder(readyMsg);
        // indexOf gives -1 when the name does not appear in the formatted text, and the span is
        // set only for a positive start.
        int startAccService = readyMsg.indexOf(serviceAccess);
        int endAccService = serviceAccess.length() + startAccService;
        if (startAccService > 0) {
            styledMessage.setSpan(new StyleSpan(Typeface.BOLD), startAccService, endAccService, 0);
        }
        // The feature title is searched for after the service name first, so text it shares with
        // the service name is not bolded twice. If nothing is found there, the search starts again
        // from the beginning of the text.
        int startFeature = readyMsg.indexOf(feature, endAccService);
        if (startFeature < 0) {
            startFeature = readyMsg.indexOf(feature);
        }
        int endFeature = feature.length() + startFeature;
        if (startFeature > 0) {
            styledMessage.setSpan(new StyleSpan(Typeface.BOLD), startFeature, endFeature, 0);
        }

        builder.setMessage(styledMessage);
        // Back press or an outside touch can close the dialog, and that still reaches the dismiss
        // listener set below.
        builder.setCancelable(true);
        String allowText = getResources()
                .getString(R.string.permission_allow);
        // The allow and cancel buttons get their text and listeners through the same builder
        // calls as the message.
        AccessibilityPermissionOkListener okListener = new AccessibilityPermissionOkListener(this);
        builder.setPositiveButton(allowText, okListener);
        String cancelText = getResources()
                .getString(R.string.action_cancel);
        DismissDialogClickListener cancelListener = new DismissDialogClickListener();
        builder.setNegativeButton(cancelText, cancelListener);
        Dialog dialog = builder.create();
        // Set on the created dialog rather than the builder, so every way of closing the dialog
        // passes through this listener.
        dialog.setOnDismissListener(new AccessibilityPermissionDismissListener(this));
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        // Adds nothing beyond the default teardown.
        super.onDestroy();
    }

}
