package net.norlanex.myclamp.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.norlanex.myclamp.Ui;

/**
 * Runs the address lookup that the app started, as Android would run the IntentService's work.
 */
public final class AddressLookup {

    private AddressLookup() {
    }

    public static void runStarted() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().get().onHandleIntent(started);
        Ui.idle();
    }
}
