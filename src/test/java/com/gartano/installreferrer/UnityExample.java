/*
 * Sets up a fake Play Store referrer service and a Unity activity under Robolectric, then calls
 * TAInstallReferrer.Start. installPlayStore has to run before start, because start binds and idles
 * the main looper at once. The run test drives the same steps from system properties.
 */
package com.gartano.installreferrer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    static void installPlayStore(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = SERVICE.getPackageName();
        store.versionCode = 80837300;
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(store);
        // The service and its intent filter for the bind action let intent resolution for that
        // action find SERVICE.
        packages.addServiceIfNotPresent(SERVICE);
        packages.addIntentFilterForService(SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // After this, a bindService call to SERVICE connects to this binder, which answers with
        // the given referrer.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(SERVICE, new GetInstallReferrerService(referrer));
    }

    static void start(String gameObject, String method) {
        // setup() takes a new Activity through create, start and resume, and each call replaces
        // the previous activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        TAInstallReferrer.Start(gameObject, method);
        // Runs the callbacks that bindService posted, so the result is logged before start
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        String referrer = System.getProperty("referrer");
        // Without a referrer property no store is installed, so the run reports the failure case
        // instead of a referrer.
        if (referrer != null) {
            installPlayStore(referrer);
        }
        start(System.getProperty("gameObject", "GameObject"), System.getProperty("method", "OnInstallReferrer"));
    }
}
