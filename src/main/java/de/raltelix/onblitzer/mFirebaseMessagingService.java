/*
 * Receives Firebase Cloud Messaging messages, reads the "title" and "body" data keys and posts a
 * notification that opens MainActivity when tapped. From Android O on, it creates the
 * "blitzermeldung" channel with the sound stored by SettingsActivity and posts under id 0. On
 * older versions it skips a body identical to the last one shown, tracked in "lastpush", and posts
 * under NOTIFICATION_ID. The category preference is looked up but only logged, so it never stops a
 * notification.
 */
package de.raltelix.onblitzer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class mFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * Used only by the pre-O branch; because the id is fixed, each new notification there replaces
     * the previous one.
     */
    public static final int NOTIFICATION_ID = 32798327;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getFrom() names where the message came from; it serves only to build the preference key
        // that is logged below.
        String category = remoteMessage.getFrom();
        Log.d("PUSH", remoteMessage.toString());

        Log.d("PUSH","message received...");

        // look up the category setting (only logged)
        String prefstring = "push-fd";

        if (category != "") {
            prefstring = "push-"+category;
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A default of -1 tells a missing key apart from the 0 and 1 that SettingsActivity writes.
        int push_kat_on = pref.getInt(prefstring, -1);
        Log.d("Prefstring", "Prefstirng:  "+prefstring);
        Log.d("Prefstring", "Push Kat activated? "+push_kat_on);

        try {
            // If either data key is missing, toString throws and the catch drops the message
            // without a notification, logging why.
            String title = remoteMessage.getData().get("title").toString();
            String message = remoteMessage.getData().get("body").toString();

            // show notific.
            sendNotification(message, title);

        } catch (Exception e) {
            Log.w(TAG, "push dropped", e);
        }
    }

    // the first argument is used as notification text, the second as notification title
    private void sendNotification(String messageBody,String messageTitle) {
        // Channels exist only from API 26 (O), so the two branches build the notification
        // differently.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created on every message; creating a channel whose ID already exists
            // does not add a second channel.
            NotificationChannel mChannel = new NotificationChannel("blitzermeldung","blitzer", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Blitzermeldung");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            SharedPreferences pref = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

            // Holds either "default" or a URI string written by SettingsActivity.onActivityResult.
            String pushsound = pref.getString("pushsound", "default");
            Uri soundUri;

            if (pushsound != "default") {
                soundUri = Uri.parse(pushsound);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            // From Android O on, the channel decides the sound.
            mChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);

            Intent i = new Intent(this, MainActivity.class);

            // Tapping the notification opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

            // Vibration {200, 200} waits 200 ms and then vibrates 200 ms; the light blinks red,
            // 3000 ms on and 3000 ms off.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "blitzermeldung").setContentTitle(messageTitle)
                    .setSound(soundUri)
                    .setVibrate(new long[]{200, 200})
                    .setLights(Color.RED, 3000, 3000)
                    .setSmallIcon(R.drawable.ic_car)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setContentText(messageBody);

            mBuilder.setContentIntent(pendingIntent);

            // Id 0 is fixed, so each message replaces the notification shown before; this branch
            // has no duplicate check.
            notificationManager.notify(0, mBuilder.build());
        }else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // check if already pushed
            SharedPreferences pref = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The fallback applies when no push has been stored yet; only the single last body is
            // kept.
            boolean isequal = messageBody.equals(pref.getString("lastpush","nüx"));

            // Only the directly preceding body is compared, so the sequence A, B, A posts all
            // three, while A, A posts once.
            if (isequal) {
                return;
            }

            // setting as value for pushdupcheck
            pref.edit().putString("lastpush",messageBody).apply();

            // pending intend
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            String pushsound = pref.getString("pushsound", "default");
            Uri soundUri;

            if (pushsound != "default") {
                soundUri = Uri.parse(pushsound);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // On versions before O the channel ID given to the builder does not affect the
            // notification.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Blitzermeldungen")
                    .setContentTitle(messageTitle)
                    .setSound(soundUri)
                    .setVibrate(new long[]{200, 200})
                    .setLights(Color.RED, 3000, 3000)
                    .setSmallIcon(R.drawable.ic_car)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setContentText(messageBody);

            mBuilder.setContentIntent(pendingIntent);

            // Reuses the fixed NOTIFICATION_ID, so a new message replaces the last one shown
            // instead of stacking.
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

}
