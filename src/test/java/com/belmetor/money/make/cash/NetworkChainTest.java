package com.belmetor.money.make.cash;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.NetworkManager.RequestId;
import com.belmetor.money.make.cash.network.request.get.RequestGetRanking;
import com.belmetor.money.make.cash.network.request.post.RequestSignIn;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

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
        backend = TestSupport.backend();
        context = ApplicationState.getAppContext();
    }

    @Test
    public void rankingRoundTripReachesOnResponseOnMainLooper() {
        backend.createUser("low@b.co", "secret1");
        backend.createUser("high@b.co", "secret1");
        backend.setTotal("low@b.co", 1.5);
        backend.setTotal("high@b.co", 7.25);

        Recorder recorder = send(RequestId.GetRanking, new RequestGetRanking().new Data());

        assertEquals(RequestId.GetRanking, recorder.requestId);
        assertTrue("answered on the main looper", recorder.onMainLooper);
        assertNull(recorder.error);
        assertEquals(2, recorder.values.size());
        assertEquals(7.25, ((TopPlayer) recorder.values.get(0)).getTotal(), 0.001);
        assertEquals(1.5, ((TopPlayer) recorder.values.get(1)).getTotal(), 0.001);
    }

    @Test
    public void errorBodyReachesOnErrorAsItsMessage() {
        backend.createUser("a@b.co", "secret1");

        Recorder recorder = send(RequestId.PostSignIn, new RequestSignIn().new Data("a@b.co", "wrong"));

        assertEquals(RequestId.PostSignIn, recorder.requestId);
        assertTrue(recorder.onMainLooper);
        assertEquals("These credentials do not match our records.", recorder.error);
        assertFalse(User.getInstance().isSynced());
    }

    @Test
    public void refusedConnectionGivesNoConnectionText() {
        int port = Uri.parse(context.getString(R.string.api_base_url)).getPort();
        backend.stop();
        try {
            Recorder recorder = send(RequestId.GetRanking, new RequestGetRanking().new Data());

            assertEquals(RequestId.GetRanking, recorder.requestId);
            assertTrue(recorder.onMainLooper);
            assertEquals(context.getString(R.string.no_connection_error), recorder.error);
        } finally {
            BackendServer.start(port);
        }
    }

    @Test
    public void headersCarryBearerTokenOnceSignedIn() {
        backend.createUser("a@b.co", "secret1");
        assertFalse(NetworkManager.getHeaders(context).containsKey("Authorization"));
        assertEquals(NetworkManager.getUserAgent(context), NetworkManager.getHeaders(context).get("User-Agent"));

        Recorder recorder = send(RequestId.PostSignIn, new RequestSignIn().new Data("a@b.co", "secret1"));

        assertNull(recorder.error);
        String token = JsonParser.parseString(backend.accountJson("a@b.co")).getAsJsonObject()
                .get("access_token").getAsString();
        assertEquals("Bearer " + token, NetworkManager.getHeaders(context).get("Authorization"));
    }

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

        private void record(RequestId id) {
            if (requestId == null) {
                onMainLooper = Looper.myLooper() == Looper.getMainLooper();
                requestId = id;
            }
        }
    }
}
