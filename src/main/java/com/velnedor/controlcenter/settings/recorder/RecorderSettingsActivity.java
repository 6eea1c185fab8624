package com.velnedor.controlcenter.settings.recorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.DeviceHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import java.io.Serializable;
import java.util.WeakHashMap;

import androidx.fragment.app.FragmentTransaction;

public class RecorderSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // The support action bar gets zero elevation and an up arrow.
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The platform action bar, when present, also gets zero elevation.
        if (this.getActionBar() != null) {
            this.getActionBar().setElevation(0.0F);
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The fragment goes into android.R.id.content, so no layout file is set for this activity.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace() drops whatever is in the container
        transaction.replace(android.R.id.content, new RecorderSettingsFragment(), null);
        transaction.commit();

        // System bars are styled after the fragment is queued.
        DeviceHelper.applySystemBarsStyle(this, false, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The home arrow behaves like back; the call still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference fragment for the recorder settings; onPreferenceChange below updates the summary of the matching
     * list preference by key.
     */
    public static class RecorderSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        public ListPreference audioSourcePref;
        public ListPreference encoderPref;

        public ListPreference resolutionPref;
        public SwitchPreference recordAudioPref;
        public ListPreference fpsPref;
        public ListPreference bitratePref;
        public ListPreference outputFormatPref;


        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey){
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            addPreferencesFromResource(R.xml.pref_recorder);

            // Every lookup uses the R.string key resources, and any lookup can come back null.
            // That is why the assignments below are guarded.
            recordAudioPref = (SwitchPreference) findPreference(getString(R.string.key_record_audio));

            audioSourcePref = (ListPreference) findPreference(getString(R.string.key_audio_source));
            if (audioSourcePref != null)
                audioSourcePref.setOnPreferenceChangeListener(this);

            encoderPref = (ListPreference) findPreference(getString(R.string.key_video_encoder));
            if (encoderPref != null)
                encoderPref.setOnPreferenceChangeListener(this);

            resolutionPref = (ListPreference) findPreference(getString(R.string.key_video_resolution));
            if (resolutionPref != null)
                resolutionPref.setOnPreferenceChangeListener(this);

            fpsPref = (ListPreference) findPreference(getString(R.string.key_video_fps));
            if (fpsPref != null)
                fpsPref.setOnPreferenceChangeListener(this);

            bitratePref = (ListPreference) findPreference(getString(R.string.key_video_bitrate));
            if (bitratePref != null)
                bitratePref.setOnPreferenceChangeListener(this);

            outputFormatPref = (ListPreference) findPreference(getString(R.string.key_output_format));
            if (outputFormatPref != null) {
                outputFormatPref.setOnPreferenceChangeListener(this);
            }

            if (getContext() != null){
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getContext());
                // These literal keys must equal the R.string key resources above, or the values
                // are read from different entries.
                String resolution = p.getString("key_video_resolution", null);
                boolean isChecked = p.getBoolean("key_record_audio", true);
                String audioSource = p.getString("key_audio_source", null);
                String encoderId = p.getString("key_video_encoder", null);
                String fps = p.getString("key_video_fps", null);
                String bitrate = p.getString("key_video_bitrate", null);
                String outputFormat = p.getString("key_output_format", null);

                recordAudioPref.setChecked(isChecked);
                // With a stored value, the argument comes from getEntries at the position findIndexOfValue gives. With
                // none, it is the stored string under the preference's key from getKey, or empty.
                audioSourcePref.setSummary(audioSource != null ? audioSourcePref.getEntries()[audioSourcePref.findIndexOfValue(audioSource)] : PreferenceManager.getDefaultSharedPreferences(audioSourcePref.getContext()).getString(audioSourcePref.getKey(), ""));
                encoderPref.setSummary(encoderId != null ?  encoderPref.getEntries()[encoderPref.findIndexOfValue(encoderId)] : PreferenceManager.getDefaultSharedPreferences(encoderPref.getContext()).getString(encoderPref.getKey(), ""));
                resolutionPref.setSummary(resolution != null ? resolutionPref.getEntries()[resolutionPref.findIndexOfValue(resolution)] : PreferenceManager.getDefaultSharedPreferences(resolutionPref.getContext()).getString(resolutionPref.getKey(), ""));
                fpsPref.setSummary(fps != null ? fpsPref.getEntries()[fpsPref.findIndexOfValue(fps)] : PreferenceManager.getDefaultSharedPreferences(fpsPref.getContext()).getString(fpsPref.getKey(), ""));
                bitratePref.setSummary(bitrate != null ? bitratePref.getEntries()[bitratePref.findIndexOfValue(bitrate)] : PreferenceManager.getDefaultSharedPreferences(bitratePref.getContext()).getString(bitratePref.getKey(), ""));
                outputFormatPref.setSummary(outputFormat != null ?  outputFormatPref.getEntries()[outputFormatPref.findIndexOfValue(outputFormat)] : PreferenceManager.getDefaultSharedPreferences(outputFormatPref.getContext()).getString(outputFormatPref.getKey(), ""));
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Matching is on the literal key strings; a key not listed here is ignored.
            switch (preference.getKey()) {

                case "key_audio_source":
                    // Unlike the other cases, the audio source case does not call setValue.
                    ListPreference audioSourcePref = (ListPreference) findPreference(getString(R.string.key_audio_source));
                    if (audioSourcePref != null) {
                        audioSourcePref.setSummary(audioSourcePref.getEntries()[audioSourcePref.findIndexOfValue(newValue.toString())]);
                    }
                    break;

                case "key_video_resolution":
                    ListPreference resolutionPref = (ListPreference) findPreference(getString(R.string.key_video_resolution));
                    if (resolutionPref != null) {
                        resolutionPref.setSummary(resolutionPref.getEntries()[resolutionPref.findIndexOfValue(newValue.toString())]);
                        resolutionPref.setValue(newValue.toString());
                    }
                    break;

                case "key_video_encoder":
                    ListPreference encoderPref = (ListPreference) findPreference(getString(R.string.key_video_encoder));
                    if (encoderPref != null) {
                        encoderPref.setSummary(encoderPref.getEntries()[encoderPref.findIndexOfValue(newValue.toString())]);
                        encoderPref.setValue(newValue.toString());
                    }

                    break;

                case "key_video_fps":
                    ListPreference fpsPref = (ListPreference) findPreference(getString(R.string.key_video_fps));
                    if (fpsPref != null) {
                        fpsPref.setSummary(fpsPref.getEntries()[fpsPref.findIndexOfValue(newValue.toString())]);
                        fpsPref.setValue(newValue.toString());
                    }
                    break;

                case "key_video_bitrate":
                    ListPreference bitratePref = (ListPreference) findPreference(getString(R.string.key_video_bitrate));
                    if (bitratePref != null) {
                        bitratePref.setSummary(bitratePref.getEntries()[bitratePref.findIndexOfValue(newValue.toString())]);
                        bitratePref.setValue(newValue.toString());
                    }
                    break;


                case "key_output_format":
                    ListPreference outputPref = (ListPreference) findPreference(getString(R.string.key_output_format));
                    if (outputPref != null) {
                        outputPref.setSummary(outputPref.getEntries()[outputPref.findIndexOfValue(newValue.toString())]);
                        outputPref.setValue(newValue.toString());
                    }
                    break;
            }

            // Always true, for every key including ones not listed.
            return true;
        }


    }
}
