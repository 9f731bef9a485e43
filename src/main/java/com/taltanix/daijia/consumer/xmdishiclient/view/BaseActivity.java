/*
 * Base activity for the app's screens. It adds itself to AppManager when created and removes
 * itself when destroyed. Between onStart and onStop it listens for seven push broadcasts protected
 * by PUSH_PERMISSION: new notice, new activity, order accepted, order arrived, order confirmed,
 * order cancelled and order finished. Each broadcast becomes an AlertDialog whose confirm button
 * opens the login, agreement, message, order-detail, payment, review or order-list screen, chosen
 * by stored flags or by the name of the current top activity. Shared helpers provide a loading
 * HUD, toasts, a snackbar, a translucent status bar, a private preferences file and a runtime
 * permission check that reports through PermissionCallback.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.xmdishiclient.R;
import com.taltanix.daijia.consumer.xmdishiclient.adapter.AppManager;
import com.taltanix.daijia.consumer.xmdishiclient.app.Api;
import com.taltanix.daijia.consumer.xmdishiclient.app.App;
import com.taltanix.daijia.consumer.xmdishiclient.app.Application;
import com.taltanix.daijia.consumer.xmdishiclient.data.ShenBuOrder;
import com.taltanix.daijia.consumer.xmdishiclient.snackbar.SnackBar;
import com.taltanix.daijia.consumer.xmdishiclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.xmdishiclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.xmdishiclient.utils.Utils;
import com.taltanix.daijia.consumer.xmdishiclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.xmdishiclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * finishActivity comes from BaseViewInterface and onMessageClick from
 * SnackBar.OnMessageClickListener, so subclasses inherit both contracts without writing them
 * again.
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {

    /**
     * Holds the most recently shown snackbar so that onMessageClick can clear and hide it; it
     * stays null until snackBarShow is first called.
     */
    SnackBar snackBar;
    /**
     * The receivers declare their own local message variables, which shadow this field inside
     * onReceive.
     */
    String message = "";

    /**
     * Each call builds a new SnackBar and overwrites the stored reference; this activity is the
     * click listener, so a tap routes back to onMessageClick. The cast is needed because
     * withDuration takes a short.
     */
    public void snackBarShow(String text) {
        snackBar = new SnackBar.Builder(this).withOnClickListener(this)
                .withMessage(text)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }

    /**
     * Call after setContentView: the status bar is made translucent and the first child of the
     * content frame gets fitsSystemWindows, so the layout is padded below the bar instead of
     * drawing under it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(android.R.id.content);
            View mChildView = mContentView.getChildAt(0);
            // Without an inflated layout there is no child, so only the translucent flag takes
            // effect.
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    /**
     * All seven receivers are created fresh in every onStart and unregistered in onStop, so each
     * start/stop pair works on its own instances.
     */
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;
    /**
     * Action strings the receivers filter on; a broadcast must carry one of these exact actions to
     * be delivered to the matching receiver.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.ORDER_CANCEL";
    /**
     * Filled by a successful findOne response, with the order type stamped on after parsing.
     */
    private ShenBuOrder mOder;
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.xmdishiclient.view.activity.ORDER_FINISHED";
    /**
     * Passed as the broadcastPermission to every registerReceiver call, so only senders holding
     * this permission can reach the receivers.
     */
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.xmdishiclient.permission.PUSH";
    /**
     * Application instance cast from Application.getContext(); set in onCreate, so subclasses can
     * use it after super.onCreate.
     */
    protected Application mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering right after super.onCreate keeps AppManager's list in step with onDestroy,
        // which removes the activity before super.onDestroy.
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);
    }


    @Override
    protected void onStart() {
        super.onStart();
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // A null scheduler means onReceive runs on the main thread, which the receivers need
        // because each one builds and shows a dialog.
        registerReceiver(newNoticeReceiver, newNoticeFilter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, PUSH_PERMISSION, null);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter, PUSH_PERMISSION, null);
    }

    /**
     * Picks the lookup endpoint from the order type (0 driver-hire, 1 private car, 2 freight, 3
     * errand) and delegates to findOne. Any other type issues no request and shows no loading HUD;
     * for example, type 2 uses the freight find-by-order-id endpoint.
     */
    private void findOnOrder(long orderID, int type) {
        if (type == 0) {
            String urlHost = "http://wx.service.example/api/daijia/findOne?";
            findOne(urlHost, orderID, type);
        } else if (type == 1) {
            String urlHost = "http://wx.service.example/api/zhuanche/findOne?";
            findOne(urlHost, orderID, type);
        } else if (type == 2) {
            String urlHost = "http://wx.service.example/api/freight/findByOrderId?";
            findOne(urlHost, orderID, type);
        } else if (type == 3) {
            String urlHost = "http://wx.service.example/api/errand/v2/orders/findOne?";
            findOne(urlHost, orderID, type);
        }
    }

    /**
     * Shows the loading HUD, then asks Api to fetch one order by id. On success the JSON is parsed
     * with Gson into ShenBuOrder and stored in mOder.
     */
    private void findOne(String urlHost, long orderId, final int type) {
        showLoading(this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {

            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                mOder = gson.fromJson(data, ShenBuOrder.class);
                // The type comes from the caller's endpoint choice, not from the JSON, so it has
                // to be set after parsing.
                mOder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    /**
     * Private file "em"; the receivers read the "login" and "isAgreed" flags from here, each
     * defaulting to false when absent.
     */
    public SharedPreferences getMyPreferences() {
        return getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /**
     * The lint warning is suppressed because the editor is handed back uncommitted; the caller
     * must call apply or commit for changes to persist.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    /**
     * One ProgressHUD is reused for the whole life of the activity. alertDialog tracks the last
     * order dialog shown, so a newer order broadcast can dismiss it first.
     */
    ProgressHUD dialog;
    AlertDialog alertDialog;

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a window that is
     * going away. The context is used only on the first call, when ProgressHUD.show creates the
     * HUD; later calls just reshow the same instance if it is hidden.
     */
    public void showLoading(Context context) {
        if (!isFinishing()) {
            if (dialog == null)
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * The context argument is ignored; the call does nothing when no HUD exists or it is already
     * hidden.
     */
    public void hideLoading(Context context) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void showMessage(Context context, String message) {
        ToastUtil.showMessage(context, message);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * The token is ignored; any click clears and hides the current snackbar, if one was shown.
     */
    @Override
    public void onMessageClick(Parcelable token) {
        if (snackBar!=null){
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The unregister calls mirror the seven registrations in onStart. onStart always precedes
        // onStop, so each receiver is registered when it is removed here.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }


    /**
     * Shows the notice title and message from the intent extras. On confirm it routes by stored
     * flags: if isAgreed is false it opens AgreementActivity; if the user has agreed and is logged
     * in it opens MessageNotifiActionActivity with message=true; if the user has agreed but is not
     * logged in it opens LoginActivity.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same routing as the notice receiver, except MessageNotifiActionActivity gets message=false;
     * that flag is the only thing the target can use to tell the two kinds of push apart.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }

                }
            }).show();
        }
    }

    /**
     * Any earlier order dialog is dismissed first, so only the newest one is on screen. A missing
     * orderId or orderType extra falls back to 0.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The check compares against the name of the current top activity, not this
                    // instance. If OrderDetailRunning is not on top it is simply started. If it
                    // is, this activity finishes and a new OrderDetailRunning is started, so the
                    // details reload for the new order.
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        // finish comes before startActivity, so the old detail screen is already
                        // leaving when the new one for the same or a different order id appears.
                        finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Handles the driver-arrived push the same way as order acceptance: it replaces the previous
     * order dialog and opens or restarts OrderDetailRunning with the pushed id and type.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (!Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailRunning")) {

                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(orderAcceptIntent);
                    }


                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * The confirm dialog cannot be dismissed by back or an outside tap, so the user must choose a
     * button. Confirm opens PostPaid unless PostPaid is already on top; both buttons finish this
     * activity when OrderDetailRunning is the top activity.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The top activity name is read when the button is clicked, not when the
                    // broadcast arrived, so it reflects any navigation that happened while the
                    // dialog was open.
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * The cancel dialog is not stored in alertDialog and does not dismiss it, so order dialogs
     * cannot replace it and it cannot replace them. Confirm either opens MyOrderActivity with the
     * pushed serviceType or, if this activity already is one, refreshes it in place.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // The check uses instanceof on this instance rather than the top activity
                    // name, so the refresh happens only when the receiving activity itself is the
                    // order list.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        BaseActivity.this.startActivity(intent);
                    } else {
                        MyOrderActivity myOrderActivity = (MyOrderActivity) BaseActivity.this;
                        myOrderActivity.onRefresh();
                    }
                    // After routing, a running-order detail screen on top is finished; the order
                    // it showed has been cancelled.
                    if (currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Replaces any earlier order dialog. On confirm it opens OrderDetailReview with the pushed id
     * and type, unless the top activity is already OrderDetailReview or PostPaid; in that case
     * nothing further happens.
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.OrderDetailReview") && !currentName.equals("com.taltanix.daijia.consumer.xmdishiclient.view.PostPaid")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailReview.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removal happens before super.onDestroy, the reverse of onCreate's order.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }


    /**
     * The View parameter matches the signature of a layout android:onClick handler, so a back
     * button can call this straight from XML.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * If every permission is already granted, callback.perAccept runs at once; an empty array also
     * counts as granted. Otherwise the user is guided three ways. If a rationale should be shown,
     * a snackbar asks and then requests the permissions. If this is the first denial for this
     * requestCode, the permissions are requested directly. Later refusals offer a snackbar that
     * opens the app's settings page. Results of an actual request arrive through
     * onRequestPermissionsResult, not through the callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions, String shouldShowStr, String refuseStr,
                                     final int requestCode, View rootView, PermissionCallback callback) {
        final int[] grantResults = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(BaseActivity.this, permissions[i]);
            // The non-short-circuit & still checks every permission, and canNext stays true only
            // if all of them are granted.
            canNext = canNext & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (canNext) {
            callback.perAccept();
        } else {
            // Only the first permission decides whether the rationale is shown. The method assumes
            // permissions has at least one entry whenever any permission is missing.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permissions[0]);
            Log.e("shouldShow", shouldShow + "");
            //进入app后未勾选不再提示前
            if (shouldShow) {
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(
                                BaseActivity.this, permissions, requestCode);
                    }
                }).show();
            } else {
                //勾选不再提示后
                //判断之前是否是第一次请求过权限
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                // The key is per request code; for example, requestCode 100 reads
                // "notFirstLocPer100", so separate permission flows keep separate first-request
                // flags.
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PackageManager packageManager = getPackageManager();
                            // If the lookup throws, packageName stays empty and the settings
                            // intent is built with just the "package:" prefix.
                            String packageName = "";
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                packageName = packageInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // 打开本应用的系统设置详情页
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    // The flag is set right after the first direct request. When the next refusal
                    // comes with no rationale, the settings snackbar is offered instead of another
                    // silent request.
                    requestPermissions(permissions, requestCode);
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Implemented by callers of myCheckPermission; perAccept is invoked synchronously, and only
     * when every requested permission is already granted.
     */
    public interface PermissionCallback {
        void perAccept();
    }
}
