/*
 * Checks BaseActivity's screen helpers on one set-up screen: the snack bar, the loading dialog,
 * toasts, the permission check, the translucent status bar and ending the screen. content is the
 * activity's android.R.id.content, passed as the view the permission check anchors its bars to.
 * textIn returns the first view in a window whose text matches, or null. Tests step the
 * Robolectric main looper by hand, so delayed hides and posted work run only when idle or idleFor
 * is called.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.xmdishiclient.R;
import com.taltanix.daijia.consumer.xmdishiclient.app.App;
import com.taltanix.daijia.consumer.xmdishiclient.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final ViewGroup content = screen.findViewById(android.R.id.content);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView textIn(Window window, String text) {
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    @Test
    public void snackBarShowsTextGoesByItselfAndOnClick() {
        screen.snackBarShow("司机已到达");
        TextView bar = textIn(screen.getWindow(), "司机已到达");
        // The bar's background must come from the sb__snack_bkgnd color resource.
        assertEquals(ContextCompat.getColor(screen, R.color.sb__snack_bkgnd), ((ColorDrawable) bar.getBackground()).getColor());
        // Clicking the bar is expected to take it away at once, before its delay runs out.
        bar.performClick();
        assertNull(textIn(screen.getWindow(), "司机已到达"));

        screen.snackBarShow("订单已取消");
        // The bar is still there at 1900 ms and gone by 2100 ms, so its duration lies within that
        // 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNotNull(textIn(screen.getWindow(), "订单已取消"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(textIn(screen.getWindow(), "订单已取消"));
    }

    @Test
    public void loadingShowsOnceThenHides() {
        screen.showLoading(screen);
        // A second showLoading while one dialog is up must not open another.
        screen.showLoading(screen);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ProgressHUD hud = (ProgressHUD) ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertNotNull(textIn(hud.getWindow(), screen.getString(R.string.please_wait)));
        screen.hideLoading(screen);
        assertFalse(hud.isShowing());
    }

    @Test
    public void messageShowsToast() {
        screen.showMessage(screen, "下单成功");
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionCheckCallsBackAsksOrOffersSettings() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        final int[] accepted = {0};
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            public void perAccept() {
                accepted[0]++;
            }
        };

        // The first check with request code 7 requests the permission directly and stores
        // "notFirstLocPer7" in the "app" preferences.
        screen.myCheckPermission(location, "需要定位", "请在设置中打开定位", 7, content, callback);
        assertEquals(location[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        // Checking again with code 7, with no rationale due, offers a bar whose action opens this
        // app's settings page.
        screen.myCheckPermission(location, "需要定位", "请在设置中打开定位", 7, content, callback);
        idle();
        clickSnackbarAction("请在设置中打开定位");
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        // With a rationale due, code 8 shows a bar carrying the rationale text, whose action
        // requests the permission with code 8; the callback is still not called.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        screen.myCheckPermission(location, "需要定位", "请在设置中打开定位", 8, content, callback);
        idle();
        clickSnackbarAction("需要定位");
        assertEquals(8, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(0, accepted[0]);

        // Once the permission is granted, the check calls perAccept right away, so the count goes
        // from 0 to 1.
        shadowOf(screen.getApplication()).grantPermissions(location);
        screen.myCheckPermission(location, "需要定位", "请在设置中打开定位", 7, content, callback);
        assertEquals(1, accepted[0]);
    }

    private void clickSnackbarAction(String text) {
        // The message TextView's parent is the bar that holds the action button.
        View bar = (View) textIn(screen.getWindow(), text).getParent();
        bar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void stateBarIsTranslucent() {
        FrameLayout child = new FrameLayout(screen);
        screen.setContentView(child);
        screen.setStateBar();
        // The translucent-status flag must be set, and the content child must fit system windows.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(child.getFitsSystemWindows());
    }

    @Test
    public void backAndFinishEndTheScreen() {
        // backAction accepts a null view and finishes the screen.
        screen.backAction(null);
        assertTrue(screen.isFinishing());
        BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
        other.finishActivity();
        assertTrue(other.isFinishing());
    }
}
