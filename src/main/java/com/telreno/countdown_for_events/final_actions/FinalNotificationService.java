/*
 * Handles a final alarm: it may post a high-priority notification for the event, and then it
 * always edits the stored event. onHandleIntent runs createFinalNotification on the IntentService
 * worker thread, then releases the wake lock taken by FinalNotificationBroadcastReceiver.
 * createFinalNotification registers the channel first, reads the extras under the same keys and
 * defaults as the receiver, and decides from eventFire and eventBeforeTime whether to post. It
 * then hands the same values to the inherited editEvent.
 */
package com.telreno.countdown_for_events.final_actions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.utils.ResArrays;

public class FinalNotificationService extends EditEventService {

    /**
     * The channel id must be the same in createNotificationChannel and in the builder, or the
     * notification is posted to an unregistered channel on API 26+.
     */
    private static final String CHANNEL_FINAL_ID = "final notifications";

    /**
     * A public no-argument constructor is needed so the system can instantiate the service.
     */
    public FinalNotificationService() {
        super("FinalNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        createFinalNotification(this, intent);
        // Runs only after createFinalNotification returns, so the wake lock covers both posting
        // the notification and the database edit.
        FinalNotificationBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void createFinalNotification(Context context, Intent intent){

        // Called on every intent; registering an existing channel id again does not change its
        // importance.
        createNotificationChannel();

        long eventId = intent.getLongExtra("eventId", 1);
        String title = intent.getStringExtra("title");
        int icon = intent.getIntExtra("icon",1);
        int repeatMode = intent.getIntExtra("repeat_mode",-1);
        long ended = intent.getLongExtra("ended",0);
        int eventFire = intent.getIntExtra("event_fire",0);
        int eventBeforeTime = intent.getIntExtra("event_before_time",0);

        // The notification is skipped only when eventFire is 1 and eventBeforeTime is nonzero. For
        // example, eventFire 1 with eventBeforeTime 15 posts nothing, while eventFire 0 with
        // eventBeforeTime 15 posts.
        if(eventFire == 0 || eventBeforeTime == 0){
            Intent openIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0);

            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.remote_view_final_notification);
            collapsedView.setTextViewText(R.id.notification_event_title, title);
            // The icon extra is an index into ResArrays.iconIds and defaults to 1; an index
            // outside the array throws.
            collapsedView.setImageViewResource(R.id.notification_event_icon, ResArrays.iconIds[icon]);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_FINAL_ID)
                    .setContent(collapsedView)
                    .setSmallIcon(R.drawable.image_done)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            // getDefaultUri can return null when no default notification sound is set, so sound is
            // added only when it is present.
            if(notificationUri != null){
                builder.setSound(notificationUri);
            }
            builder.setLights(Color.BLUE, 1000, 1500);
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // The id is offset by 65656 so it stays apart from the notification editEvent
                // cancels under eventId; for example, eventId 7 gives id 65663. The cast to int
                // happens before the addition.
                manager.notify((int)eventId+65656, builder.build());
            }
        }

        // Runs whether or not a notification was posted, using the raw extras.
        editEvent(repeatMode, eventFire, eventBeforeTime, eventId, ended, context);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.counter_notifications_channel_name);
            String description = getString(R.string.counter_notifications_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_FINAL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
