package com.ixsavo.shoppinglist.dialogs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.MyApplication;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.server.OnResponseListener;
import com.ixsavo.shoppinglist.server.SetUsernameTask;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen. A changed username is sent to the server, the tutorial entry triggers a list
 * action instead of storing a value, and the FAB is hidden a moment after resume.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    private Preference usernamePreference;
    private Preference tutorialPreference;
    private String TAG = "PrefsFragmen";
    private ListActions listener;

    /**
     * Re-creation goes through this constructor, so listener stays null afterwards and the
     * tutorial and FAB actions are skipped.
     */
    public PreferencesFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public PreferencesFragment(ListActions callback) {
        listener = callback;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        usernamePreference = findPreference(getActivity().getApplicationContext().getResources().getString(R.string.settings_username_key));
        SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The summary shows the stored username, or "user" when none is set.
        usernamePreference.setSummary(getActivity().getApplicationContext().getResources().getString(R.string.settings_username_desc) + " " + mySPrefs.getString(getActivity().getApplicationContext().getResources().getString(R.string.settings_username_key), "user"));
        usernamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (AndroidUtils.isNetworkConnected(getActivity())) {
                    usernamePreference.setSummary(getActivity().getApplicationContext().getResources().getString(R.string.settings_username_desc) + " " + newValue.toString());
                    SetUsernameTask usernameTask = new SetUsernameTask(getActivity(), newValue.toString());
                    usernameTask.execute(new OnResponseListener[]{new OnResponseListener() {
                        @Override
                        public void onResult(Boolean resultCode, String message) {

                        }
                    }});
                } else {
                    AndroidUtils.showNoConnectionMessage(getActivity());
                    // Offline the name is not stored, so it never differs from the server's.
                    return false;
                }
                return true;
            }
        });
        tutorialPreference = findPreference(getActivity().getString(R.string.settings_tutorial_key));
        tutorialPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                tutorialPreference.setPersistent(false);
                if (listener != null) {
                    MainActivity.showTutorial = true;
                    listener.showFragment(2, null);
                }
                // Returning false keeps the tutorial setting from being stored.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Timer task runs one second later on the Timer's own background thread, not the main
        // thread; each resume creates a new Timer, which the task cancels after its one run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Hides the FAB only while the visible fragment is the settings screen.
                if (listener != null && listener.getVisibleFragmentTag().equals("tag_fragment_preferences")) {
                    listener.hideFab();
                }
                timer.cancel();

            }
        }, 1000);
        MyApplication.tracker.setScreenName("fragment_settings");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
