/*
 * Drives BaseActivity's push handling. Each test opens a screen of some class, broadcasts an
 * intent with a push action, and clicks a button on the AlertDialog it expects the push to raise.
 * The class of the screen in front and the "isAgreed" and "login" flags in the "em" preferences
 * decide which screen the started intent names and whether the old screen finishes. push runs the
 * whole cycle and destroys the screen afterwards, and next reads the intent the screen asked to
 * start, or null.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.xmdishiclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each push sent to a started screen, its dialog's button clicked. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The dialog of the latest push, kept so that tests can inspect its text and its
     * cancelability.
     */
    private AlertDialog dialog;

    /** Opens a screen of the class, sends it the push, clicks the dialog's button and closes the screen. */
    private BaseActivity push(Class<? extends BaseActivity> screenClass, Intent push, int button) {
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screenClass).setup();
        BaseActivity screen = controller.get();
        screen.sendBroadcast(push);
        // Both broadcast delivery and the dialog wait on the main looper, so idling it lets the
        // receiver run before the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ends the screen's lifecycle before the next push opens another screen.
        controller.pause().stop().destroy();
        return screen;
    }

    private static Intent order(String action) {
        // The order extras a push is expected to carry into the started screen: order id 42 and
        // type 1.
        return new Intent(action).putExtra("title", "订单").putExtra("message", "消息")
                .putExtra("orderId", 42L).putExtra("orderType", 1);
    }

    private static void assertOrder(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("orderId", 0));
        assertEquals(1, started.getIntExtra("orderType", 0));
    }

    private Intent next(BaseActivity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void noticeOpensAgreementThenLoginThenMessages() {
        Intent notice = new Intent(BaseActivity.NEW_NOTICE_ARRIVED).putExtra("title", "公告").putExtra("message", "新公告");
        BaseActivity screen = push(BaseActivity.class, notice, DialogInterface.BUTTON_POSITIVE);
        assertEquals("新公告", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("公告", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // With neither flag set, a notice opens the agreement screen first.
        assertEquals(AgreementActivity.class.getName(), next(screen).getComponent().getClassName());

        // Once "isAgreed" is true in "em", the same notice opens login instead. Setting "login"
        // through getPreferencesEditor then makes it open the messages screen with "message" true.
        RuntimeEnvironment.getApplication().getSharedPreferences("em", 0).edit().putBoolean("isAgreed", true).commit();
        screen = push(BaseActivity.class, notice, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());

        screen.getPreferencesEditor().putBoolean("login", true).commit();
        Intent started = next(push(BaseActivity.class, notice, DialogInterface.BUTTON_POSITIVE));
        assertEquals(MessageNotifiActionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("message", false));
    }

    @Test
    public void promotionOpensMessagesAsPromotion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("em", 0).edit()
                .putBoolean("isAgreed", true).putBoolean("login", true).commit();
        Intent started = next(push(BaseActivity.class, new Intent(BaseActivity.NEW_ACTIVITY_ARRIVED), DialogInterface.BUTTON_POSITIVE));
        assertEquals(MessageNotifiActionActivity.class.getName(), started.getComponent().getClassName());
        // A promotion push opens the same messages screen, but with "message" false; the default
        // of true makes a missing extra fail the check.
        assertFalse(started.getBooleanExtra("message", true));
    }

    @Test
    public void acceptAndArriveOpenRunningOrderAndReplaceIt() {
        // Accept and arrive behave alike. From a plain screen they open a running-order screen and
        // leave the old screen alone; from a running-order screen they open a new one and finish
        // the old one.
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            BaseActivity screen = push(BaseActivity.class, order(action), DialogInterface.BUTTON_POSITIVE);
            assertOrder(OrderDetailRunning.class, next(screen));
            assertFalse(screen.isFinishing());

            screen = push(OrderDetailRunning.class, order(action), DialogInterface.BUTTON_POSITIVE);
            assertOrder(OrderDetailRunning.class, next(screen));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void confirmOpensPostPaidAndEndsRunningOrder() {
        BaseActivity screen = push(BaseActivity.class, order(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_POSITIVE);
        // The confirm dialog must not be cancelable, so the user has to pick a button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOrder(PostPaid.class, next(screen));
        assertFalse(screen.isFinishing());

        // From PostPaid a confirm starts nothing, since the payment screen is already in front.
        assertNull(next(push(PostPaid.class, order(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_POSITIVE)));

        screen = push(OrderDetailRunning.class, order(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_POSITIVE);
        assertOrder(PostPaid.class, next(screen));
        assertTrue(screen.isFinishing());

        // The negative button on a running order still finishes that screen, but starts nothing.
        screen = push(OrderDetailRunning.class, order(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelOpensOrdersOrRefreshesThem() {
        // serviceType is expected to pass through unchanged to the order list.
        Intent cancel = order(BaseActivity.ORDER_CANCEL).putExtra("serviceType", "daijia");
        BaseActivity screen = push(OrderDetailRunning.class, cancel, DialogInterface.BUTTON_POSITIVE);
        assertFalse(shadowOf(dialog).isCancelable());
        Intent started = next(screen);
        assertEquals(MyOrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("daijia", started.getStringExtra("serviceType"));
        assertTrue(screen.isFinishing());

        // On MyOrderActivity a cancel starts nothing. Afterwards the screen in front is a
        // different MyOrderActivity, which is what recreate produces.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        orders.sendBroadcast(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(orders));
        assertNotSame(orders, AppManager.getAppManager().currentActivity());
        assertSame(MyOrderActivity.class, AppManager.getAppManager().currentActivity().getClass());
    }

    @Test
    public void finishedOpensReviewUnlessReviewOrPaymentIsInFront() {
        // A finished order opens the review screen unless a review or payment screen is already in
        // front.
        assertOrder(OrderDetailReview.class, next(push(BaseActivity.class, order(BaseActivity.ORDER_FINISHED), DialogInterface.BUTTON_POSITIVE)));
        assertNull(next(push(OrderDetailReview.class, order(BaseActivity.ORDER_FINISHED), DialogInterface.BUTTON_POSITIVE)));
        assertNull(next(push(PostPaid.class, order(BaseActivity.ORDER_FINISHED), DialogInterface.BUTTON_POSITIVE)));
    }
}
