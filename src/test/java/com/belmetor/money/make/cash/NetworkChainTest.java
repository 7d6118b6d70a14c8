/*
 * Sends requests through NetworkManager.executeRequestAsync, VolleyExecutor and the response
 * handlers to the BackendServer stub, then checks what reaches an IDataResponseEventListener and
 * on which looper. Each test seeds the stub and calls send, which blocks in TestSupport.waitFor
 * until the Recorder gets its first callback. It then asserts on the recorded id, values or error
 * text. setUp takes the stub and the application context before every test. The refused-connection
 * test stops the stub and starts it again in finally, on the same port, so later tests still reach
 * it. The last test drives VolleyExecutor directly on a stopped queue to read the encoded request
 * body.
 */
package com.belmetor.money.make.cash;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Looper;

import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.android.volley.RequestQueue;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.NetworkManager.RequestId;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.network.VolleyExecutor;
import com.belmetor.money.make.cash.network.request.get.RequestGetRanking;
import com.belmetor.money.make.cash.network.request.post.RequestSignIn;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The request chain: NetworkManager.executeRequestAsync, VolleyExecutor and the handlers, against
 * the backend replacement, with answers reaching the listener on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChainTest {

    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() {
        // Each test gets these references again; the stub is the server that every request made
        // here reaches.
        backend = TestSupport.backend();
        context = ApplicationState.getAppContext();
    }

    @Test
    public void rankingRoundTripReachesOnResponseOnMainLooper() {
        backend.createUser("low@b.co", "secret1");
        backend.createUser("high@b.co", "secret1");
        backend.setTotal("low@b.co", 1.5);
        backend.setTotal("high@b.co", 7.25);

        // The two totals are 1.5 and 7.25. The assertions below expect the values ordered highest
        // first, so index 0 holds 7.25 and index 1 holds 1.5.
        Recorder recorder = send(RequestId.GetRanking, new RequestGetRanking().new Data());

        assertEquals(RequestId.GetRanking, recorder.requestId);
        // record sets this flag only on the first callback, so it shows which thread delivered the
        // answer.
        assertTrue("answered on the main looper", recorder.onMainLooper);
        assertNull(recorder.error);
        assertEquals(2, recorder.values.size());
        assertEquals(7.25, ((TopPlayer) recorder.values.get(0)).getTotal(), 0.001);
        assertEquals(1.5, ((TopPlayer) recorder.values.get(1)).getTotal(), 0.001);
    }

    @Test
    public void errorBodyReachesOnErrorAsItsMessage() {
        backend.createUser("a@b.co", "secret1");

        // With a wrong password, the backend's error text must arrive unchanged as onError's
        // message, and the user singleton must stay unsynced.
        Recorder recorder = send(RequestId.PostSignIn, new RequestSignIn().new Data("a@b.co", "wrong"));

        assertEquals(RequestId.PostSignIn, recorder.requestId);
        assertTrue(recorder.onMainLooper);
        assertEquals("These credentials do not match our records.", recorder.error);
        assertFalse(User.getInstance().isSynced());
    }

    @Test
    public void refusedConnectionGivesNoConnectionText() {
        // The port is read from api_base_url before the stub stops, so finally can restart the
        // server at the address later requests use.
        int port = Uri.parse(context.getString(R.string.api_base_url)).getPort();
        backend.stop();
        try {
            Recorder recorder = send(RequestId.GetRanking, new RequestGetRanking().new Data());

            assertEquals(RequestId.GetRanking, recorder.requestId);
            assertTrue(recorder.onMainLooper);
            // With nothing listening, the connection is refused and the listener gets the
            // no_connection_error string instead of a server message.
            assertEquals(context.getString(R.string.no_connection_error), recorder.error);
        } finally {
            BackendServer.start(port);
        }
    }

    @Test
    public void headersCarryBearerTokenOnceSignedIn() {
        backend.createUser("a@b.co", "secret1");
        // Before sign-in the headers hold the user agent but no Authorization entry. After a
        // successful sign-in the header must read "Bearer " followed by the stored token.
        assertFalse(NetworkManager.getHeaders(context).containsKey("Authorization"));
        assertEquals(NetworkManager.getUserAgent(context), NetworkManager.getHeaders(context).get("User-Agent"));

        Recorder recorder = send(RequestId.PostSignIn, new RequestSignIn().new Data("a@b.co", "secret1"));

        assertNull(recorder.error);
        // The token is read from the stub's account JSON, so the check does not depend on how the
        // stub makes tokens.
        String token = JsonParser.parseString(backend.accountJson("a@b.co")).getAsJsonObject()
                .get("access_token").getAsString();
        assertEquals("Bearer " + token, NetworkManager.getHeaders(context).get("Authorization"));
    }

    @Test
    public void failureAfterTheCallersContextIsGoneStillReachesTheListener() throws InterruptedException {
        backend.createUser("a@b.co", "secret1");
        // The caller context is a new wrapper held only weakly, so nothing in the test keeps it
        // alive once the request is queued.
        WeakReference<Context> caller = new WeakReference<>(new ContextWrapper(context));
        Recorder recorder = new Recorder();
        NetworkManager.executeRequestAsync(caller.get(), recorder, RequestId.PostSignIn,
                new RequestSignIn().new Data("a@b.co", "wrong"));
        // This tries up to 50 rounds of gc with a 10 ms pause, about half a second in all. The
        // assert after the loop requires that the wrapper was collected.
        for (int i = 0; i < 50 && caller.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(caller.get());

        // The error must still reach the recorder, although the context the request was sent with
        // has been collected.
        TestSupport.waitFor(() -> recorder.requestId != null);
        assertEquals("These credentials do not match our records.", recorder.error);
    }

    @Test
    public void jsonPostSendsItsParamsAsAJsonObject() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        RequestQueue queue = TestSupport.queue();
        // The queue is stopped so no request is actually sent. The listener reads each request's
        // body when this queue raises an event for it.
        queue.stop();
        queue.addRequestEventListener((request, event) -> {
            try {
                // The body is decoded as UTF-8. Any failure becomes an AssertionError so that it
                // fails the test.
                bodies.add(new String(request.getBody(), "UTF-8"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The listener argument is null and onRequestSuccess is empty, because only the encoded
        // body matters here. JSON_POST must turn the one-entry params map into the JSON object
        // compared below.
        Request request = new Request.Builder().create(context.getString(R.string.api_base_url), RequestId.PostSignIn, null)
                .setParams(Collections.singletonMap("email", "a@b.co"))
                .setRequestType(Request.RequestMethod.JSON_POST)
                .build();
        new VolleyExecutor().executeRequestAsync(new ResponseHandlerBase(context, request, null) {
            @Override
            public void onRequestSuccess(String response) {
            }
        });

        assertEquals("{\"email\":\"a@b.co\"}", bodies.get(0));
    }

    /**
     * Uses the application context and blocks in waitFor until the recorder holds a request id,
     * which it gets on the first callback of either kind.
     */
    private Recorder send(RequestId requestId, Object data) {
        final Recorder recorder = new Recorder();
        NetworkManager.executeRequestAsync(context, recorder, requestId, data);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.requestId != null;
            }
        });
        return recorder;
    }

    /** Keeps the first answer and whether it came on the main looper. */
    private static class Recorder implements IDataResponseEventListener {
        RequestId requestId;
        List<?> values;
        String error;
        boolean onMainLooper;

        @Override
        public void onResponse(RequestId requestId, List<?> values) {
            this.values = values;
            record(requestId);
        }

        @Override
        public void onError(RequestId requestId, String errorMsg) {
            this.error = errorMsg;
            record(requestId);
        }

        /**
         * Only the first callback sets requestId and onMainLooper. A later onResponse or onError
         * would still overwrite values or error, because those fields are set before this call.
         */
        private void record(RequestId id) {
            if (requestId == null) {
                onMainLooper = Looper.myLooper() == Looper.getMainLooper();
                requestId = id;
            }
        }
    }
}
