/*
 * Installs a test handler as the default first, then opens two screens and throws through the
 * default handler. It checks that the crash is written once to crash.log and that the same
 * Throwable reaches the test handler. The finally block clears the default so that later tests
 * start without it.
 */
package com.taltanix.daijia.consumer.xmdishiclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taltanix.daijia.consumer.xmdishiclient.view.BaseActivity;
import com.taltanix.daijia.consumer.xmdishiclient.view.PostPaid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsWrittenOnceAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler system = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn[0] = ex;
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(system);
        try {
            Robolectric.buildActivity(BaseActivity.class).setup();
            Robolectric.buildActivity(PostPaid.class).setup();
            RuntimeException crash = new RuntimeException("计费出错");
            // Calls the current default handler directly instead of crashing a thread, so the test
            // keeps running afterwards.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String written = new String(Files.readAllBytes(
                    new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log").toPath()), "UTF-8");
            // split with limit -1 keeps trailing empty parts, so text holding the message once
            // splits into 2 pieces, and 2 - 1 gives 1.
            assertEquals(1, written.split("计费出错", -1).length - 1);
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
