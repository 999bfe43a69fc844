/*
 * Asks the user to enable notifications, reusing the generic message dialog layout with a fixed
 * icon and fixed texts from resources. The settings button opens the system notification settings
 * for this app and then closes the dialog. The dismiss button stores the current time in the
 * default preferences and then closes it. bindView caches the views before calling bindContent,
 * which depends on them.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.prefs.PrefsRegistry;

import dialog.BaseDialog;

import compat.ColorUtil;

public class NotificationsDialog extends BaseDialog {

    public TextView titleText;
    public TextView settingsButton;
    public TextView closeButton;
    public TextView messageText;
    public ImageView iconView;
    public Context context;

    public NotificationsDialog(Context context) {
        super(context, 2);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    public static Context contextOf(NotificationsDialog dialog) {
        return dialog.context;
    }

    @Override public int getLayoutId() { return LayoutIds.dialog_message; }

    @Override public void bindView(View view) {
        // titleText holds the tv_content view and receives the content string, while messageText
        // holds tv_title and receives the title string.
        titleText = view.findViewById(ResourceIds.tv_content);
        settingsButton = view.findViewById(ResourceIds.btn_confirm);
        closeButton = view.findViewById(ResourceIds.btn_cancel);
        messageText = view.findViewById(ResourceIds.tv_title);
        iconView = view.findViewById(ResourceIds.iv_icon);
        bindContent();
    }

    public final void bindContent() {
        iconView.setImageDrawable(ColorUtil.getDrawable(context, DrawableIds.ic_notification_dialog));
        titleText.setText(context.getText(StringIds.notification_dialog_content));
        messageText.setText(context.getText(StringIds.notification_dialog_title));
        settingsButton.setText(context.getText(StringIds.notification_dialog_settings));
        closeButton.setText(context.getText(StringIds.notification_dialog_dismiss));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are opened before dismissing, using the stored context, and no time is
                // recorded on this path.
                NotificationsDialog.openNotificationSettings(contextOf(NotificationsDialog.this));
                NotificationsDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    // Remembers when the prompt was dismissed
    public final void onCloseClicked(View view) {
        // Saves the dismissal time in epoch milliseconds under the notifications_click_time key.
        long currentTime = System.currentTimeMillis();
        PrefsRegistry.getDefaultPrefs().putLong("notifications_click_time", currentTime);
        dismiss();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();

        try {
            // From Android 8.0 the package goes in the platform's EXTRA_APP_PACKAGE extra; older
            // versions get the package name and uid as app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }

            // NEW_TASK lets the activity start even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Fall back to the app details screen
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // If the notification settings screen cannot be started, this opens the app's details
            // screen instead, addressed by a package: URI; an exception here is not caught.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

}
