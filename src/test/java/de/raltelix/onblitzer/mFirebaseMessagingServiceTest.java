/*
 * Robolectric tests of the push message service. deliver() resolves the service the manifest
 * registers for the messaging event action. It starts that service with the message intent and
 * returns every notification posted. One test checks channel, text, icon, stored sound and tap
 * target; the other checks that a message without a body posts nothing.
 */
package de.raltelix.onblitzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class mFirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers the message as the host does: to the service that the manifest registers. */
    private List<Notification> deliver(Intent message) throws Exception {
        // Action plus package limits the query to this app's manifest entry; get(0) throws if no
        // service is registered.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentServices(message, 0).get(0);
        // The service class is loaded by the name in the resolve info, so the test follows the
        // manifest; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), message)
                .create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagePostsNotificationWithChosenSound() throws Exception {
        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        // The sound is stored before delivery because the posted channel's sound is expected to
        // equal it.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("pushsound", sound.toString()).commit();

        List<Notification> posted = deliver(new Intent().putExtra("from", "/topics/android_blitzer_fd")
                .putExtra("title", "Blitzer A7").putExtra("body", "Kontrolle bei Fulda"));

        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("blitzermeldung", n.getChannelId());
        assertEquals("Blitzer A7", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kontrolle bei Fulda", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_car, n.getSmallIcon().getResId());
        // The sound is read from the notification's channel rather than the notification itself.
        assertEquals(sound, manager.getNotificationChannel(n.getChannelId()).getSound());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutBodyIsDropped() throws Exception {
        // The message carries a title but no body, and no notification may result.
        assertTrue(deliver(new Intent().putExtra("title", "Blitzer A7")).isEmpty());
    }
}
