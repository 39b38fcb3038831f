package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to communicate the MainActivity with the
 * SettingsFragment and avoid the user to go to other fragment
 * if the user have data that have not been saved in
 * the SettingsFragment.
 * If the user enter data, it will set saveFlag to false
 * and if the user changes the data and saves it,
 * then the saveFlag will be true
 */
public interface SettingsFragmentCommunication {
    /**
     * True means settings are saved; while it is false, MainActivity asks before leaving the
     * screen.
     */
    boolean isFlagSettings();

    void setFlagSettings(boolean saveFlag);
}
