/*
 * Provides the settings screen: it turns five push categories on or off and picks the notification
 * sound, keeping every choice in the private "settings" SharedPreferences that the messaging
 * service also reads. On each start it reads each category's int flag and sends the matching topic
 * subscribe or unsubscribe call to Firebase Cloud Messaging, so topic state follows the stored
 * flags. Toggling a checkbox writes the flag first and then sends the topic call. The sound button
 * opens the system ringtone picker, and its result, matched by request code 999, is stored as a
 * URI string plus a display title.
 */
package de.raltelix.onblitzer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any listener is attached; the checkbox listeners and
     * onActivityResult depend on it being set.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar();

        // The file name "settings" must match the one used in mFirebaseMessagingService, because
        // both read "pushsound" and the service also keeps "lastpush" here.
        pref = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // "default" marks that no sound was picked; "pushsound_name" is only shown once a picked
        // URI has been stored.
        String pushsound = pref.getString("pushsound", "default");
        TextView tv = findViewById(R.id.pushsound_gewaehlt);

        // Eingestelligen Sound mit Text aktuallisieren
        if (pushsound.equals("default")) {
            tv.setText("Aktueller Sound: Standard Sound");
        } else {
            String soundtitle = pref.getString("pushsound_name", "Standard");
            tv.setText("Aktueller Sound: "+soundtitle);
        }

        // FD Push AN/AUS
        CheckBox cbFD = findViewById(R.id.checkbox_fd);
        // The default of 1 makes a category that was never toggled count as on, so a fresh install
        // subscribes to all five topics.
        if (pref.getInt("push-fd",1) == 1) {
            // setChecked runs before the listener is attached, so setting the initial state writes
            // no preference and sends no second topic call.
            cbFD.setChecked(true);
            subScribePush("android_blitzer_fd");
        } else {
            cbFD.setChecked(false);
            unsubScribePush("android_blitzer_fd");
        }

        // Writes 1 or 0 with apply(), which stores asynchronously, then sends the topic call; the
        // flag is stored even if the topic call later fails.
        cbFD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Wenn CheckBox gewählt
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pref.edit().putInt("push-fd", 1).apply(); // 1 = ON
                    subScribePush("android_blitzer_fd");
                } else {
                    pref.edit().putInt("push-fd", 0).apply(); // 0 = OFF
                    unsubScribePush("android_blitzer_fd");
                }
            }
        });

        // MKK Push AN/AUS
        CheckBox cbMKK = findViewById(R.id.checkbox_mkk);
        // Same pattern as the FD block, using key "push-mkk" and topic "android_blitzer_mkk"; the
        // other three blocks differ only in key and topic.
        if (pref.getInt("push-mkk",1) == 1) {
            cbMKK.setChecked(true);
            subScribePush("android_blitzer_mkk");
        } else {
            cbMKK.setChecked(false);
            unsubScribePush("android_blitzer_mkk");
        }

        cbMKK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Wenn CheckBox gewählt
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pref.edit().putInt("push-mkk", 1).apply(); // 1 = ON
                    subScribePush("android_blitzer_mkk");
                } else {
                    pref.edit().putInt("push-mkk", 0).apply(); // 0 = OFF
                    unsubScribePush("android_blitzer_mkk");
                }
            }
        });

        // VB Push AN/AUS
        CheckBox cbVB = findViewById(R.id.checkbox_vb);
        if (pref.getInt("push-vb",1) == 1) {
            cbVB.setChecked(true);
            subScribePush("android_blitzer_vb");
        } else {
            cbVB.setChecked(false);
            unsubScribePush("android_blitzer_vb");
        }

        cbVB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Wenn CheckBox gewählt
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pref.edit().putInt("push-vb", 1).apply(); // 1 = ON
                    subScribePush("android_blitzer_vb");
                } else {
                    pref.edit().putInt("push-vb", 0).apply(); // 0 = OFF
                    unsubScribePush("android_blitzer_vb");
                }
            }
        });

        // HEF Push AN/AUS
        CheckBox cbHEF = findViewById(R.id.checkbox_hef);
        if (pref.getInt("push-hef",1) == 1) {
            cbHEF.setChecked(true);
            subScribePush("android_blitzer_hef");
        } else {
            cbHEF.setChecked(false);
            unsubScribePush("android_blitzer_hef");
        }

        cbHEF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Wenn CheckBox gewählt
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pref.edit().putInt("push-hef", 1).apply(); // 1 = ON
                    subScribePush("android_blitzer_hef");
                } else {
                    pref.edit().putInt("push-hef", 0).apply(); // 0 = OFF
                    unsubScribePush("android_blitzer_hef");
                }
            }
        });

        // RHOEN Push AN/AUS
        CheckBox cbRHOEN = findViewById(R.id.checkbox_rhoen);
        if (pref.getInt("push-rhoen",1) == 1) {
            cbRHOEN.setChecked(true);
            subScribePush("android_blitzer_rhoen");
        } else {
            cbRHOEN.setChecked(false);
            unsubScribePush("android_blitzer_rhoen");
        }

        cbRHOEN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Wenn CheckBox gewählt
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pref.edit().putInt("push-rhoen", 1).apply(); // 1 = ON
                    subScribePush("android_blitzer_rhoen");
                } else {
                    pref.edit().putInt("push-rhoen", 0).apply(); // 0 = OFF
                    unsubScribePush("android_blitzer_rhoen");
                }
            }
        });
    }

    /**
     * The View argument is not used. The picker lists notification sounds only, hides the silent
     * entry and shows the default entry; its result arrives in onActivityResult.
     */
    public void chooseRingtone(View v) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                "Select ringtone for notifications:");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

        // 999 must match the request code checked in onActivityResult, or the picked sound is
        // ignored.
        startActivityForResult(intent, 999);
    }

    /**
     * subscribeToTopic runs asynchronously and only success is logged; a failed call leaves no
     * trace here and is sent again on the next onCreate.
     */
    public void subScribePush(final String name){
        FirebaseMessaging.getInstance().subscribeToTopic(name).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("PUSH", "subscribed "+name);
            }
        });
    }

    /**
     * Mirror of subScribePush, removing this installation from the topic.
     */
    public void unsubScribePush(final String name){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(name).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("PUSH", "unsubscribed "+name);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code fall through with nothing stored.
        if (requestCode == 999){
            try {
                // If data or its extras are null, as when the picker returns without extras, the
                // exception is caught below and the earlier sound stays in place.
                Uri soundurl = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Ringtone r = RingtoneManager.getRingtone(this, soundurl);
                String soundtitle = r.getTitle(this);
                // The URI string is what the messaging service later parses as the notification
                // sound; the two keys are written by separate apply() calls.
                pref.edit().putString("pushsound", soundurl.toString()).apply();
                pref.edit().putString("pushsound_name", soundtitle).apply();
                TextView tv = findViewById(R.id.pushsound_gewaehlt);
                tv.setText("Aktueller Sound: "+soundtitle);
            } catch (Exception ex) {
                // Reached before any put if lookup or title fails, so the stored sound and the
                // label stay unchanged.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // Makes the Up arrow visible; its clicks reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
