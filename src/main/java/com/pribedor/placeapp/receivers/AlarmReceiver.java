/*
 * Shows a notification when an alarm broadcast arrives. Its text joins the intent's company name,
 * project name and action extras, and tapping it opens CRMMainActivity on top of that activity's
 * parent stack. On Lollipop and later it hides the framework's right_icon view in each layout the
 * notification has. It then posts the notification under an id taken from the task_id extra.
 */
package com.pribedor.placeapp.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.codesgood.views.R;

/**
 * Broadcast receiver for alarm which will show the notification
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts empty so each extra that is present can be appended. With company "A", project
        // "B" and no action, the text becomes "A - B"; with only project "B" it becomes " - B".
        String notificationText = "";
        // Bundle.getLong returns 0 when task_id is absent. The value becomes the notification id,
        // so alarms with the same task id replace each other's notification.
        long taskId = intent.getExtras().getLong("task_id");
        if (intent.getExtras().getString("company_name") != null) {
            notificationText = notificationText + intent.getExtras().getString("company_name");
        }
        if (intent.getExtras().getString("project_name") != null) {
            notificationText = notificationText + " - " + intent.getExtras().getString("project_name");
        }
        if (intent.getExtras().getString("action") != null) {
            notificationText = notificationText + " - " + intent.getExtras().getString("action");
        }

        Intent resultIntent = new Intent(context, CRMMainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parents declared for CRMMainActivity in the manifest, so Back from the opened
        // screen walks up to them instead of leaving the app.
        stackBuilder.addParentStack(CRMMainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Every alarm uses request code 100, so all these notifications share one pending intent,
        // and FLAG_UPDATE_CURRENT refreshes it in place.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Notification notification = builder.setContentTitle(context.getString(com.sollatra.cemacsf.R.string.app_name))
                .setContentText(notificationText)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(resultPendingIntent)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the framework's "right_icon" view id by name; a result of 0 means no such
            // id exists, and the hiding is skipped.
            int smallIconViewId = context.getResources().getIdentifier(
                    "right_icon", "id", android.R.class.getPackage().getName());
            if (smallIconViewId != 0) {
                // Any of the three layouts can be null, so each is checked on its own.
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
                }
            }
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast keeps only the low 32 bits, so task id 4294967297 is posted as notification 1.
        mNotifyMgr.notify((int)taskId, notification);
    }
}
