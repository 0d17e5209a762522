package com.telreno.countdown_for_events.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.telreno.countdown_for_events.App;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.final_actions.EditEventService;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.analytics.Analytics;
import com.telreno.countdown_for_events.utils.analytics.AnalyticsTags;

/**
 * Rings for an alarm event until FinalAlarmServiceStopper stops it or the silence time passes, and
 * updates the event row via editEvent. Extends EditEventService only for editEvent: onStartCommand
 * is replaced, so the service is not stopped after one intent as an IntentService would be.
 */
public class AlarmService extends EditEventService {

    private static final String CHANNEL_ALARM_ID = "alarms";
    private static final int NOTIFICATION_ID = 5693;
    // "600" is the silence option shown as "Never".
    private static final String SILENCE_NEVER = "600";

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long eventId = intent.getLongExtra("eventId", 1);
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        int icon = intent.getIntExtra("icon",1);
        int repeatMode = intent.getIntExtra("repeat_mode",-1);
        long ended = intent.getLongExtra("ended",0);
        int eventFire = intent.getIntExtra("event_fire",0);
        int eventBeforeTime = intent.getIntExtra("event_before_time",0);

        startForeground(NOTIFICATION_ID, createAlarmNotification(title, description, icon));
        // A second alarm while ringing only replaces the notification and updates its event.
        if (mediaPlayer == null) {
            startRinging();
        }
        editEvent(repeatMode, eventFire, eventBeforeTime, eventId, ended, this);
        // Releases the receiver's wake lock once the row has been updated.
        FinalAlarmBroadcastReceiver.completeWakefulIntent(intent);
        return START_NOT_STICKY;
    }

    private void startRinging() {
        Analytics analytics = ((App) getApplication()).getAnalytics();
        mediaPlayer = new MediaPlayer();
        // The sound chosen in settings, else the default alarm, else any sound the device has.
        String chosen = PrefsWrapper.getUriForRingtonePref(this);
        if (!playSound(chosen == null ? null : Uri.parse(chosen))) {
            analytics.event(AnalyticsTags.Action.ALARM_PRESET_SOUND_NOT_FOUND, null);
            if (!playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))) {
                analytics.event(AnalyticsTags.Action.ALARM_VALID_SOUND_NOT_FOUND, null);
                if (!playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        && !playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))) {
                    analytics.event(AnalyticsTags.Action.ALARM_ANY_SOUND_NOT_FOUND, null);
                }
            }
        }

        if (PrefsWrapper.getAlarmVibratePref(this)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Repeats from index 0: one second off, one second on.
            vibrator.vibrate(new long[]{1000, 1000}, 0);
        }

        String silence = PrefsWrapper.getAlarmSilencePref(this);
        if (!SILENCE_NEVER.equals(silence)) {
            handler.postDelayed(this::stopSelf, Integer.parseInt(silence) * 60 * 1000L);
        }
    }

    /**
     * Plays uri in a loop on the alarm stream; false when it cannot be played.
     */
    private boolean playSound(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Notification createAlarmNotification(String title, String description, int icon) {
        createNotificationChannel();
        PendingIntent stopPending = PendingIntent.getBroadcast(this, FinalAlarmServiceStopper.REQUEST_CODE,
                new Intent(this, FinalAlarmServiceStopper.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // icon indexes ResArrays.iconIds directly, like in FinalNotificationService.
        return new NotificationCompat.Builder(this, CHANNEL_ALARM_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(R.drawable.image_done)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), ResArrays.iconIds[icon]))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(0, getString(R.string.alarm_stop), stopPending)
                .build();
    }

    private void createNotificationChannel() {
        // Only on API 26+; creating it again with the same id is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ALARM_ID,
                    getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // The alarm plays its own sound, so the channel stays silent.
            channel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        stopForeground(true);
        super.onDestroy();
    }
}
