/*
 * Asks the user to rate the app in a store, offering to review now, never, or later. Callers check
 * shouldShowDialog, which combines server settings with stored preferences and a static launch
 * count, then create the dialog with newInstance, which stores the settings both in a field and in
 * parcelable arguments. onCreate records the current launch count and restores the settings, and
 * onCreateDialog builds a three-button alert. Never always marks the app as reviewed, review now
 * does so only when a store app can open the link, and later only dismisses.
 */
package com.brilalor.gameguide.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.utils.LogUtil;

/**
 * Simple dialog box used to remind the user to review the app.
 */
public class ReviewDialog extends DialogFragment {

    private static final String TAG = LogUtil.makeLogTag(ReviewDialog.class);

    /**
     * Prefixed with the tag so the key cannot clash with other extras in the same Bundle.
     */
    private static final String EXTRA_APP_SETTINGS = TAG + ".extra.APP_SETTINGS";

    /**
     * Lives for the process; starting at 0 it also blocks a launch count of 0, which would
     * otherwise pass the modulo test.
     */
    private static int sLaunchCountLastShown = 0;

    private AppSettings mSettings;

    /**
     * Needs fresh, non-cached settings with non-zero reviewReminderCount, no recorded review, and
     * a launch count that is a multiple of reviewReminderCount; a count of 5 gives launches 5, 10,
     * 15.
     */
    public static boolean shouldShowDialog(AppSettings settings) {
        return settings != null && settings.reviewReminderCount != 0 && !settings.fromCache &&
                !Preferences.hasReviewedApp() && Preferences.getAppLaunchCount() != sLaunchCountLastShown &&
                Preferences.getAppLaunchCount() % settings.reviewReminderCount == 0;
    }

    public static ReviewDialog newInstance(AppSettings settings) {
        ReviewDialog dialog = new ReviewDialog();
        dialog.mSettings = settings;
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_APP_SETTINGS, settings);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recording the count here makes shouldShowDialog return false for the rest of this launch
        // count, including after the dialog is recreated.
        sLaunchCountLastShown = Preferences.getAppLaunchCount();

        // Settings in the arguments take precedence over the field, which a recreated dialog lacks;
        // with neither, creation throws.
        if (getArguments() != null && getArguments().containsKey(EXTRA_APP_SETTINGS)) {
            mSettings = getArguments().getParcelable(EXTRA_APP_SETTINGS);
        }

        if (mSettings == null) {
            throw new IllegalArgumentException("Cannot create dialog without valid AppSettings object");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mSettings.reviewReminderTitle);
        builder.setMessage(mSettings.reviewReminderContent);
        builder.setPositiveButton(R.string.review_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onReviewClicked();
            }
        });
        builder.setNegativeButton(R.string.review_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onReviewNeverClicked();
            }
        });
        builder.setNeutralButton(R.string.review_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onReviewLaterClicked();
            }
        });

        return builder.create();
    }

    private void onReviewClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme addresses this app's store page by its package name.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));

        // Checking for a handler avoids starting an activity nobody can open; the review is
        // recorded only when the store can be opened.
        if (getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
            Preferences.setHasReviewedApp();
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "Cannot perform review action", Toast.LENGTH_SHORT).show();
        }
        // The dialog closes whether or not the store opened.
        dismiss();
    }

    private void onReviewNeverClicked() {
        // Recording a review here stops all future reminders, the same as a real review.
        Preferences.setHasReviewedApp();
        dismiss();
    }

    private void onReviewLaterClicked() {
        dismiss();
    }
}
