/*
 * Checks Api.findOne end to end against a real HTTP server on an ephemeral port of 127.0.0.1. It
 * also checks that BaseActivity's private findOne fills its order with the requested type. The
 * server answers odd order ids with success and the id as data, and even ones with an error
 * message. Each callback appends its outcome to the answers buffer. Because findOne answers
 * through a main-looper post, awaitAnswer drains the Robolectric main looper until something lands
 * there.
 */
package com.taltanix.daijia.consumer.xmdishiclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.daijia.consumer.xmdishiclient.view.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Api.findOne against an order server on 127.0.0.1 that finds odd order ids and refuses even ones. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private HttpServer server;
    private String url;
    private final StringBuilder answers = new StringBuilder();

    private final Api.ApiCallbackJson1 callback = new Api.ApiCallbackJson1() {
        public void doSuccess(JsonElement data) {
            answers.append("success ").append(data);
        }

        public void doError(String message) {
            answers.append("error ").append(message);
        }

        public void connErr() {
            answers.append("connErr");
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads that port back after the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The query is "orderId=N", and dropping the prefix leaves N. For example, 7 % 2
                // == 1 gives success, while 8 gives the error body.
                long orderId = Long.parseLong(exchange.getRequestURI().getQuery().replace("orderId=", ""));
                String body = orderId % 2 == 1
                        ? "{\"success\":true,\"data\":{\"orderId\":" + orderId + "}}"
                        : "{\"success\":false,\"message\":\"订单不存在\"}";
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/daijia/findOne?";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void awaitAnswer() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 seconds; each round runs any posted answer so that
        // the buffer can fill.
        for (int i = 0; i < 200 && answers.length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void findOneAnswersSuccessErrorOrConnErr() throws Exception {
        Api.getInstance().findOne(url, 7, callback);
        awaitAnswer();
        assertEquals("success {\"orderId\":7}", answers.toString());

        answers.setLength(0);
        Api.getInstance().findOne(url, 8, callback);
        awaitAnswer();
        assertEquals("error 订单不存在", answers.toString());

        int closedPort;
        // Binding to port 0 and then closing the socket yields a port that nothing is expected to
        // listen on, so the request should be refused and end in connErr.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        answers.setLength(0);
        Api.getInstance().findOne("http://127.0.0.1:" + closedPort + "/findOne?", 7, callback);
        awaitAnswer();
        assertEquals("connErr", answers.toString());
    }

    @Test
    public void screenLooksUpOrderWithItsType() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Reflection reaches the private findOne(String, long, int) and the mOder field; the loop
        // below waits, as awaitAnswer does, until the field is set.
        Method findOne = BaseActivity.class.getDeclaredMethod("findOne", String.class, long.class, int.class);
        findOne.setAccessible(true);
        findOne.invoke(screen, url, 9L, 3);
        Field order = BaseActivity.class.getDeclaredField("mOder");
        order.setAccessible(true);
        for (int i = 0; i < 200 && order.get(screen) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gson reads private fields, so serializing the order exposes its type even though the
        // class has no getter.
        assertEquals(3, new Gson().toJsonTree(order.get(screen)).getAsJsonObject().get("type").getAsInt());
    }
}
