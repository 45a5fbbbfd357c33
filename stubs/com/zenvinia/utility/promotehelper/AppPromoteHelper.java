/* Stand-in for the app promotion helper (an ad service, not served): there is no remote config, so no suggested
 * apps; the promote dialog is a plain AlertDialog whose buttons call the listener. */
package com.zenvinia.utility.promotehelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AppPromoteHelper {
    private static AppPromoteHelper instance;
    private boolean exitDialog;
    private boolean suggestedAppsShow;

    public static abstract class OnPromoteDialogClickListener {
        public void OnExitClicked() {
        }

        public void OnDismissClicked() {
        }

        public void OnMinimizeClicked() {
        }
    }

    private AppPromoteHelper() {
    }

    public static synchronized AppPromoteHelper getInstances(Context context) {
        if (instance == null) instance = new AppPromoteHelper();
        return instance;
    }

    /** There is no config to load. */
    public void loadRemoteConfigOffUiThread() {
    }

    public boolean isSuggestedAppsShow() {
        return suggestedAppsShow;
    }

    /** What a loaded config would decide; with none, it stays false. */
    public void setSuggestedAppsShow(boolean suggestedAppsShow) {
        this.suggestedAppsShow = suggestedAppsShow;
    }

    /** With true, the next dialogs get an Exit button. */
    public void setExitDialog(boolean exitDialog) {
        this.exitDialog = exitDialog;
    }

    public void showPromoteDialog(Activity activity, final OnPromoteDialogClickListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;
                if (which == DialogInterface.BUTTON_POSITIVE) listener.OnExitClicked();
                else if (which == DialogInterface.BUTTON_NEUTRAL) listener.OnMinimizeClicked();
                else listener.OnDismissClicked();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("More apps")
                .setMessage("No suggested apps right now.")
                .setNegativeButton("Dismiss", click)
                .setNeutralButton("Minimize", click);
        if (exitDialog) builder.setPositiveButton("Exit", click);
        builder.show();
    }
}
