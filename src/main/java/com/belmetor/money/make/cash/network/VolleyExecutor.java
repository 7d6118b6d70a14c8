/*
 * Sends each ResponseHandlerBase's request through one static Volley RequestQueue, which is built
 * the first time a handler with a non-null context arrives. executeRequestAsync picks the Volley
 * request type from the request method. The string POST and GET methods go through
 * createVolleyRequest, JSON_POST goes through createJsonRequest, and any other method throws
 * NotImplementedException. The listeners attached to each request pass the result to
 * ApplicationState's executor service, so handler callbacks run there and not on Volley's delivery
 * thread (the main thread by default). Errors are mapped to a message from string resources, may
 * sign the user out or refresh the token, and are replaced by the server's JSON body when it is
 * valid JSON, before onRequestFailed receives them.
 */
package com.belmetor.money.make.cash.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.exception.NotImplementedException;
import com.belmetor.money.make.cash.util.LogUtil;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyExecutor implements INetworkExecutor {

    /**
     * Shared by every instance. Once created it is never replaced, so later handlers' contexts are
     * not used for it.
     */
    private static RequestQueue _queue;

    @Override
    public void executeRequestAsync(ResponseHandlerBase handler) {

        // If no queue exists yet and this handler has no context, the queue stays null. The
        // request is then reported and logged but never sent, and the handler gets no callback.
        initQueue(handler);

        if(_queue != null) {
            Request request = handler.getRequest();

            // String_POST and String_GET both reach createVolleyRequest, which reads the method
            // again to choose between GET and POST.
            switch (request.getRequestMethod()) {
                case String_POST:
                    _queue.add(createVolleyRequest(handler));
                    break;
                case String_GET:
                    _queue.add(createVolleyRequest(handler));
                    break;
                case JSON_POST:
                    _queue.add(createJsonRequest(handler, request));
                    break;
                default:
                    throw new NotImplementedException();
            }
        } else {
            FirebaseCrash.report(new Exception("weak context of handler is null! therefor no queue is initialized."));
            LogUtil.e("weak context of handler is null! therefor no queue is initialized.");
        }
    }

    /**
     * GET maps to a GET StringRequest. Every other method falls through to POST, which here can
     * only be String_POST.
     */
    private com.android.volley.Request createVolleyRequest(ResponseHandlerBase handler) {

        Request request = handler.getRequest();

        switch (request.getRequestMethod()) {

            case String_GET:
                return createStringGetRequest(handler, request);

            default:
                return createStringPostRequest(handler, request);
        }
    }

    private StringRequest createStringPostRequest(ResponseHandlerBase handler, final Request request){

        // The params become the form body. When the Request has no params or headers, Volley's
        // defaults apply: no body params and an empty header map.
        return new StringRequest(com.android.volley.Request.Method.POST, request.getUrl(), getBaseSuccessListener(handler), getBaseErrorListener(handler)){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return request.getParams() == null ? super.getParams() : request.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return request.getHeaders() == null ? super.getHeaders() : request.getHeaders();
            }
        };
    }

    private StringRequest createStringGetRequest(ResponseHandlerBase handler, final Request request){

        // The constructor without a method argument makes a GET, and getParams is not overridden
        // because a GET sends no body. Any query values must already be in the URL.
        return new StringRequest(request.getUrl(), getBaseSuccessListener(handler), getBaseErrorListener(handler)){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return request.getHeaders() == null ? super.getHeaders() : request.getHeaders();
            }
        };
    }


    private JsonRequest<JSONObject> createJsonRequest(ResponseHandlerBase handler, final Request request) {

        // Params must be non-null here: the body is the JSON object built from them before the
        // null fallback in getParams is ever reached.
        return new JsonRequest<JSONObject>(com.android.volley.Request.Method.POST,
                request.getUrl(),
                new JSONObject(request.getParams()).toString(),
                getJsonSuccessListener(handler),
                getBaseErrorListener(handler)
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return request.getParams() == null ? super.getParams() : request.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return request.getHeaders() == null ? super.getHeaders() : request.getHeaders();
            }

            // Decodes the bytes with the charset named in the response headers, then builds the
            // cache entry from those headers. A bad charset or invalid JSON is reported and
            // returned as a ParseError. The error listener then turns that into
            // something_happened_error.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result;

                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    result = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    FirebaseCrash.report(e);
                    LogUtil.e(e.toString());
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    FirebaseCrash.report(je);
                    LogUtil.e(je.toString());
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
    }

    /**
     * Builds the single error path shared by all three request kinds.
     */
    private Response.ErrorListener getBaseErrorListener(final ResponseHandlerBase handler) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                // The mapping below reads resources and may call User sign-out or token refresh.
                // All of it runs on the executor.
                ApplicationState.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = handler.getWeakContext();
                        // The caller's context may be gone by now; the messages come from the
                        // application then.
                        if (context == null)
                            context = ApplicationState.getAppContext();
                        // Default message, made of two resource strings joined together. It stays
                        // in place when the error matches none of the types checked below.
                        String errorMsg = context.getString(R.string.unexpected_error_contact) + context.getString(R.string.support_email);

                        // Logged as breadcrumbs before the report so the status and body appear
                        // alongside it.
                        if (error != null && error.networkResponse != null) {
                            FirebaseCrash.log("Error Code: " + error.networkResponse.statusCode);
                            if (error.networkResponse.data != null)
                                FirebaseCrash.log("Error Response: " + new String(error.networkResponse.data));
                        }

                        FirebaseCrash.report(new Exception(handler.getRequest().getRequestId() + " : " + error.getMessage()));
                        // 400 appears in the log only as a placeholder when there is no network
                        // response.
                        LogUtil.e(handler.getClass().getName() + "[" + ((error.networkResponse != null) ? error.networkResponse.statusCode : 400) + "] - " + error.getMessage());

                        // Order matters here. In Volley, NoConnectionError is a subclass of
                        // NetworkError, so it must be tested before the NetworkError branch or
                        // that branch would catch it.
                        if (error instanceof NoConnectionError) {
                            errorMsg = context.getString(R.string.no_connection_error);

                            // A no-connection error whose text contains this phrase is treated as
                            // failed authentication and signs the user out.
                            if (error.toString().contains("No authentication challenges found")) {
                                errorMsg = context.getString(R.string.auth_failed_error);
                                User.getInstance().signOut(context, true, null);
                            }
                        } else if (error instanceof TimeoutError) {
                            errorMsg = context.getString(R.string.no_connection_error);
                        } else if (error instanceof AuthFailureError) {
                            errorMsg = context.getString(R.string.auth_failed_error);

                            // An auth failure on the refresh-token URL itself ends the session.
                            // Any other auth failure marks the token expired and starts one
                            // refresh. The isAccessTokenExpired check stops further failures from
                            // starting more refreshes while the flag is set.
                            if (handler.getRequest().getUrl().contains(context.getString(R.string.api_refresh_token))) {
                                User.getInstance().signOut(context, true, null);
                            } else {
                                if (!User.getInstance().isAccessTokenExpired()) {
                                    User.getInstance().setAccessTokenAsExpired(true);
                                    User.getInstance().refreshUserToken(context, null);
                                }

                                errorMsg = context.getString(R.string.unexpected_error);
                            }
                        } else if (error instanceof ServerError) {
                            errorMsg = context.getString(R.string.something_happened_error);
                        } else if (error instanceof NetworkError) {
                            errorMsg = context.getString(R.string.no_connection_error);
                        } else if (error instanceof ParseError) {
                            errorMsg = context.getString(R.string.something_happened_error);
                        }

                        // A body that parses as JSON overrides every message chosen above and is
                        // re-serialized compactly by Gson. For example, a 422 with body {"error":
                        // "x"} yields {"error":"x"}, which the handler can parse.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null && handler.isValidJson(new String(error.networkResponse.data))) {
                            errorMsg = new Gson().fromJson(new String(error.networkResponse.data), JsonElement.class).getAsJsonObject().toString();
                        }

                        // Only the message travels on; the original error type and status code are
                        // not passed to the handler.
                        handler.onRequestFailed(handler.getRequest().getRequestId(), new VolleyError(errorMsg));
                    }
                });
            }
        };
    }

    /**
     * Success path for string requests; the body reaches onRequestSuccess unchanged, on the
     * executor.
     */
    private Response.Listener<String> getBaseSuccessListener(final ResponseHandlerBase handler) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ApplicationState.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("SUCCESS!!!!!!!!: " + handler.getRequest().getUrl() + "   " + response);
                        handler.onRequestSuccess(response);
                    }
                });
            }
        };
    }

    /**
     * The JSONObject is turned back into a string, so handlers have one onRequestSuccess(String)
     * entry point for both request kinds.
     */
    private Response.Listener<JSONObject> getJsonSuccessListener(final ResponseHandlerBase handler) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                ApplicationState.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("SUCCESS!!!!!!!!: " + handler.getRequest().getUrl() + "   " + response);
                        handler.onRequestSuccess(response.toString());
                    }
                });

            }
        };
    }

    /**
     * Creates the queue from the first handler that has a context; after that it does nothing.
     */
    private void initQueue(ResponseHandlerBase handler){

        if(_queue == null && handler.getWeakContext() != null)
            _queue = Volley.newRequestQueue(handler.getWeakContext());
    }

}
