/*
 * Robolectric tests that drive the settings screen against the shared "settings" preferences. They
 * check what the screen shows, what it stores, and which topic subscriptions it reports through
 * log entries under the "PUSH" tag. Each test writes any preferences it needs first, then opens
 * the screen through open(). It then asserts on views, stored values and the log, so subscription
 * changes are seen only through log messages.
 */
package de.raltelix.onblitzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application context gives the test the same "settings" store the activity reads, so
     * values committed here before open() are visible when the screen is created.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Draining the main looper runs work the activity posted during setup, such as
        // subscription callbacks, so their log entries exist before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> pushLog() {
        List<String> messages = new ArrayList<>();
        // Only entries logged under "PUSH" are collected, in logging order, and just their message
        // text is kept for contains and equality checks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PUSH")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pushsound_gewaehlt)).getText().toString();
    }

    @Test
    public void openShowsStoredSoundAndFlagsAndSyncsTopics() {
        // Only mkk is stored, as 0, so the expected result shows unset flags act as on: fd and
        // rhoen end up checked and subscribed, mkk unchecked and unsubscribed.
        pref.edit().putInt("push-mkk", 0).putString("pushsound", "content://media/internal/audio/media/7")
                .putString("pushsound_name", "Glocke").commit();

        SettingsActivity activity = open();

        assertEquals("Aktueller Sound: Glocke", label(activity));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_fd)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_mkk)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_rhoen)).isChecked());
        assertTrue(pushLog().contains("subscribed android_blitzer_fd"));
        assertTrue(pushLog().contains("unsubscribed android_blitzer_mkk"));
        assertTrue(pushLog().contains("subscribed android_blitzer_rhoen"));
    }

    @Test
    public void toggleStoresFlagAndChangesSubscription() {
        SettingsActivity activity = open();
        CheckBox vb = activity.findViewById(R.id.checkbox_vb);

        // The box starts checked because no flag is stored, so the first click turns it off and is
        // expected to store 0 and unsubscribe.
        vb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pref.getInt("push-vb", -1));
        assertTrue(pushLog().contains("unsubscribed android_blitzer_vb"));

        // Clearing the log makes the exact-list check below see only entries from the second
        // click, which must yield exactly one subscribe message.
        ShadowLog.reset();
        vb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pref.getInt("push-vb", -1));
        assertEquals(List.of("subscribed android_blitzer_vb"), pushLog());
    }

    @Test
    public void chooseSoundStoresPickAndIgnoresCancel() {
        SettingsActivity activity = open();
        assertEquals("Aktueller Sound: Standard Sound", label(activity));

        TextView tv = activity.findViewById(R.id.pushsound_gewaehlt);
        ViewGroup root = (ViewGroup) tv.getParent();
        // The choose button is found by position as the view right after the label in the same
        // parent, so this depends on that layout order.
        root.getChildAt(root.indexOfChild(tv) + 1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // 999 is the request code the result is routed back under; the picker must ask for
        // notification sounds.
        assertEquals(999, picker.requestCode);
        assertEquals(RingtoneManager.TYPE_NOTIFICATION,
                picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        // A cancelled pick must store nothing and keep the default label.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(pref.contains("pushsound"));
        assertEquals("Aktueller Sound: Standard Sound", label(activity));

        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        // The shadow media player needs info registered for this URI, here a 1000 ms duration and
        // no preparation delay, before the activity can use it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), pref.getString("pushsound", null));
        // The expected name "12" matches the last path segment of the picked URI.
        assertEquals("12", pref.getString("pushsound_name", null));
        assertEquals("Aktueller Sound: 12", label(activity));
    }

    @Test
    public void upArrowShowsAndFinishesScreen() {
        SettingsActivity activity = open();
        // Masking the display options with the home-as-up bit confirms the back arrow is enabled.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }
}
