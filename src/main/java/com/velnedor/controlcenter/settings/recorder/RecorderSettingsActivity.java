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

import ui.ActionBarImpl;
import ui.ActivityHolder;

import java.io.Serializable;
import java.util.WeakHashMap;

import view.ViewCompat;
import view.ViewPropertyValues;

public class RecorderSettingsActivity extends ActivityHolder {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // The cast requires the support action bar to be an ActionBarImpl.
            ActionBarContainer containerView = ((ActionBarImpl) getSupportActionBar()).containerView;
            WeakHashMap<View, ViewPropertyValues> viewProperties = ViewCompat.a;
            ViewCompat.d_2.s(containerView, 0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The platform action bar, when present, also gets zero elevation.
        if (this.getActionBar() != null) {
            this.getActionBar().setElevation(0.0F);
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The fragment goes into android.R.id.content, so no layout file is set for this activity.
        androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(fragmentManager);
        // 2 replaces whatever is in the container
        transaction.doAddOp(android.R.id.content, new RecorderSettingsFragment(), null, 2);
        transaction.d();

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
     * Preference fragment for the recorder settings; f below updates the summary of the matching
     * list preference by key.
     */
    public static class RecorderSettingsFragment extends androidx.preference.c_2 implements Preference.d_2 {

        public ListPreference audioSourcePref;
        public ListPreference encoderPref;

        public ListPreference resolutionPref;
        public SwitchPreference recordAudioPref;
        public ListPreference fpsPref;
        public ListPreference bitratePref;
        public ListPreference outputFormatPref;


        @Override
        public void a0(){
        }

        @Override
        public void y(Bundle bundle) {
            super.y(bundle);

            Y(R.xml.pref_recorder);

            // Every lookup uses the R.string key resources, and any lookup can come back null.
            // That is why the assignments below are guarded.
            recordAudioPref = (SwitchPreference) e(u(R.string.key_record_audio));

            audioSourcePref = (ListPreference) e(u(R.string.key_audio_source));
            if (audioSourcePref != null)
                audioSourcePref.o = this;

            encoderPref = (ListPreference) e(u(R.string.key_video_encoder));
            if (encoderPref != null)
                encoderPref.o = this;

            resolutionPref = (ListPreference) e(u(R.string.key_video_resolution));
            if (resolutionPref != null)
                resolutionPref.o = this;

            fpsPref = (ListPreference) e(u(R.string.key_video_fps));
            if (fpsPref != null)
                fpsPref.o = this;

            bitratePref = (ListPreference) e(u(R.string.key_video_bitrate));
            if (bitratePref != null)
                bitratePref.o = this;

            outputFormatPref = (ListPreference) e(u(R.string.key_output_format));
            if (outputFormatPref != null) {
                outputFormatPref.o = this;
            }

            if (k() != null){
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(k());
                // These literal keys must equal the R.string key resources above, or the values
                // are read from different entries.
                String resolution = p.getString("key_video_resolution", null);
                boolean isChecked = p.getBoolean("key_record_audio", true);
                String audioSource = p.getString("key_audio_source", null);
                String encoderId = p.getString("key_video_encoder", null);
                String fps = p.getString("key_video_fps", null);
                String bitrate = p.getString("key_video_bitrate", null);
                String outputFormat = p.getString("key_output_format", null);

                recordAudioPref.G(isChecked);
                // With a stored value, the argument comes from d0 at the position G gives. With
                // none, it is the stored string under the preference's own key v, or empty.
                audioSourcePref.C(audioSource != null ? audioSourcePref.d0[audioSourcePref.G(audioSource)] : PreferenceManager.getDefaultSharedPreferences(audioSourcePref.k).getString(audioSourcePref.v, ""));
                encoderPref.C(encoderId != null ?  encoderPref.d0[encoderPref.G(encoderId)] : PreferenceManager.getDefaultSharedPreferences(encoderPref.k).getString(encoderPref.v, ""));
                resolutionPref.C(resolution != null ? resolutionPref.d0[resolutionPref.G(resolution)] : PreferenceManager.getDefaultSharedPreferences(resolutionPref.k).getString(resolutionPref.v, ""));
                fpsPref.C(fps != null ? fpsPref.d0[fpsPref.G(fps)] : PreferenceManager.getDefaultSharedPreferences(fpsPref.k).getString(fpsPref.v, ""));
                bitratePref.C(bitrate != null ? bitratePref.d0[bitratePref.G(bitrate)] : PreferenceManager.getDefaultSharedPreferences(bitratePref.k).getString(bitratePref.v, ""));
                outputFormatPref.C(outputFormat != null ?  outputFormatPref.d0[outputFormatPref.G(outputFormat)] : PreferenceManager.getDefaultSharedPreferences(outputFormatPref.k).getString(outputFormatPref.v, ""));
            }
        }

        @Override
        public boolean f(Preference preference, Serializable newValue) {
            // Matching is on the literal key strings; a key not listed here is ignored.
            switch (preference.v) {

                case "key_audio_source":
                    // Unlike the other cases, the audio source case does not call J.
                    ListPreference audioSourcePref = (ListPreference) e(u(R.string.key_audio_source));
                    if (audioSourcePref != null) {
                        audioSourcePref.C(audioSourcePref.d0[audioSourcePref.G(newValue.toString())]);
                    }
                    break;

                case "key_video_resolution":
                    ListPreference resolutionPref = (ListPreference) e(u(R.string.key_video_resolution));
                    if (resolutionPref != null) {
                        resolutionPref.C(resolutionPref.d0[resolutionPref.G(newValue.toString())]);
                        resolutionPref.J(newValue.toString());
                    }
                    break;

                case "key_video_encoder":
                    ListPreference encoderPref = (ListPreference) e(u(R.string.key_video_encoder));
                    if (encoderPref != null) {
                        encoderPref.C(encoderPref.d0[encoderPref.G(newValue.toString())]);
                        encoderPref.J(newValue.toString());
                    }

                    break;

                case "key_video_fps":
                    ListPreference fpsPref = (ListPreference) e(u(R.string.key_video_fps));
                    if (fpsPref != null) {
                        fpsPref.C(fpsPref.d0[fpsPref.G(newValue.toString())]);
                        fpsPref.J(newValue.toString());
                    }
                    break;

                case "key_video_bitrate":
                    ListPreference bitratePref = (ListPreference) e(u(R.string.key_video_bitrate));
                    if (bitratePref != null) {
                        bitratePref.C(bitratePref.d0[bitratePref.G(newValue.toString())]);
                        bitratePref.J(newValue.toString());
                    }
                    break;


                case "key_output_format":
                    ListPreference outputPref = (ListPreference) e(u(R.string.key_output_format));
                    if (outputPref != null) {
                        outputPref.C(outputPref.d0[outputPref.G(newValue.toString())]);
                        outputPref.J(newValue.toString());
                    }
                    break;
            }

            // Always true, for every key including ones not listed.
            return true;
        }


    }
}
