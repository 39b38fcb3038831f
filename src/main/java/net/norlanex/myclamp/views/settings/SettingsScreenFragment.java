/*
 * Shows the stored user name and e-mail in two fields, marks the host's settings as unsaved on any
 * edit, and stores both fields when the save button is tapped. The host activity must implement
 * both communication interfaces, because onAttach casts it to each. onCreateView fills the fields
 * from the stored Settings and then registers one shared watcher on both of them. saveSettings
 * writes a new Settings object and sets the flag back to true.
 */
package net.norlanex.myclamp.views.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Settings;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.interfaces.BaseActivityFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.SettingsFragmentCommunication;

/**
 * Edits the user name and e-mail. An edit clears the host's settings flag until it is saved.
 */
public class SettingsScreenFragment extends Fragment {

    private BaseActivityFragmentCommunication baseActivityFragmentCommunication;
    private SettingsFragmentCommunication settingsFragmentCommunication;
    private EditText username;
    private EditText email;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts use the same context, so a host that lacks either interface fails here with a
        // ClassCastException before any view exists.
        baseActivityFragmentCommunication = (BaseActivityFragmentCommunication) context;
        settingsFragmentCommunication = (SettingsFragmentCommunication) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        baseActivityFragmentCommunication.changeToolbarTitle(getString(R.string.title_settings));
        username = view.findViewById(R.id.username);
        email = view.findViewById(R.id.email);
        // The result is used without a null check, so the utility must return a Settings object
        // for the two getters below.
        Settings settings = SharedPreferencesUtils.getStoredSettingsPreferences(requireContext());
        username.setText(settings.getUsername());
        email.setText(settings.getEmail());
        // Added after the stored values are shown, so only the user's edits clear the flag.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every character typed, deleted or pasted in either field. Only false is
                // set here, so the flag stays cleared until saveSettings runs.
                settingsFragmentCommunication.setFlagSettings(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        username.addTextChangedListener(watcher);
        email.addTextChangedListener(watcher);
        view.findViewById(R.id.save_settings_button).setOnClickListener(v -> saveSettings());
        return view;
    }

    private void saveSettings() {
        // A fresh object with only these two fields set from the current text.
        Settings settings = new Settings();
        settings.setUsername(username.getText().toString());
        settings.setEmail(email.getText().toString());
        SharedPreferencesUtils.setStoredSettingsPreferences(requireContext(), settings);
        // Set after the preferences are written, so the flag turns true only once the values are
        // stored.
        settingsFragmentCommunication.setFlagSettings(true);
        Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }
}
