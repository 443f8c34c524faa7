/*
 * Robolectric tests that call TAInstallReferrer.Start and compare the messages that reached the
 * UnityPlayer stub with the expected lines, in the form GameObject.method: message. The messages
 * are read back from the log under tag Unity.
 */
package com.gartano.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TAInstallReferrerTest {

    /**
     * Robolectric resets the log between tests, so this list holds only the current test's sends,
     * in the order they were made.
     */
    private static List<String> unityReceived() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void unityReceivesTheStoredReferrer() {
        UnityExample.installPlayStore("utm_source=newsletter&utm_campaign=winter");
        UnityExample.start("Shop", "OnInstall");
        assertEquals(List.of("Shop.OnInstall: utm_source=newsletter&utm_campaign=winter"), unityReceived());
    }

    @Test
    public void failuresReachUnityAsErrorsUnlessItsActivityIsGone() {
        // Expected outcomes, in order: with no Play Store the result is not supported, with an
        // unbindable service it is unable to connect, and with a throwing bindService it is
        // responseCode not found.
        UnityExample.start("Shop", "OnInstall");
        UnityExample.installPlayStore("utm_source=newsletter");
        var application = shadowOf(RuntimeEnvironment.getApplication());
        application.declareComponentUnbindable(UnityExample.SERVICE);
        UnityExample.start("Shop", "OnInstall");
        application.setThrowInBindService(new SecurityException("not allowed"));
        UnityExample.start("Shop", "OnInstall");

        TAInstallReferrer.Start("Shop", "OnInstall");
        // The activity is cleared after Start but before the looper runs its callbacks, so this
        // last start must log nothing.
        UnityPlayer.currentActivity = null;
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Shop.OnInstall: ERROR: InstallReferrer not supported",
                "Shop.OnInstall: ERROR: Unable to connect to the service",
                "Shop.OnInstall: ERROR: responseCode not found"), unityReceived());
    }
}
