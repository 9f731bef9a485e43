/*
 * Launches the launch activity named in the manifest, as the system would. It checks the state the
 * start leaves: the screen is a BaseActivity and is in front in AppManager, a CrashHandler is the
 * default handler, and seven receivers are registered. It then expects no dialog for a push
 * broadcast from another package, nor for one sent after the screen is stopped.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.taltanix.daijia.consumer.xmdishiclient.adapter.AppManager;
import com.taltanix.daijia.consumer.xmdishiclient.app.App;
import com.taltanix.daijia.consumer.xmdishiclient.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: the launch intent of the package, from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensAndListensWhileStarted() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The launch intent names the activity class as a string, so the class is loaded with
        // Class.forName and checked as an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity screen = controller.get();
        System.out.println("opened " + screen.getClass().getName() + " in " + app.getClass().getName());

        assertEquals(BaseActivity.class, screen.getClass());
        assertSame(screen, AppManager.getAppManager().currentActivity());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(7, shadowOf(app).getRegisteredReceivers().size());

        PackageInfo other = new PackageInfo();
        other.packageName = "org.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // This broadcast comes from another installed package's context, and the screen is
        // expected to ignore it.
        app.createPackageContext("org.other", 0).sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // After pause and stop, the screen is expected not to react to a push at all.
        controller.pause().stop();
        app.sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
