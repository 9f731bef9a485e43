/*
 * Fetches one order as JSON from a URL built from a host prefix and an order id, and reports the
 * outcome through a three-way callback. findOne does the blocking HTTP read and the parsing on a
 * new thread, then posts one answer to the main looper through the shared handler, so the callback
 * can touch views. A true "success" hands over the "data" element, a false one the "message"
 * string, and any exception calls connErr.
 */
package com.taltanix.daijia.consumer.xmdishiclient.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class Api {

    private static final Api instance = new Api();
    /**
     * Bound to the main looper, so each posted answer runs on the UI thread whichever thread posts
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return instance;
    }

    /** GETs urlHost + "orderId=" + orderId off the main thread and answers on the main thread. */
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try (Reader reader = new InputStreamReader(new URL(urlHost + "orderId=" + orderId).openStream(), "UTF-8")) {
                    final JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
                    // A missing "success" or "message" field, or a body that is not a JSON object,
                    // throws here and ends in connErr.
                    if (body.get("success").getAsBoolean()) {
                        answer = new Runnable() {
                            public void run() {
                                callback.doSuccess(body.get("data"));
                            }
                        };
                    } else {
                        final String message = body.get("message").getAsString();
                        answer = new Runnable() {
                            public void run() {
                                callback.doError(message);
                            }
                        };
                    }
                } catch (Exception e) {
                    Log.e("Api", "findOne " + urlHost, e);
                    answer = new Runnable() {
                        public void run() {
                            callback.connErr();
                        }
                    };
                }
                handler.post(answer);
            }
        }).start();
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }
}
