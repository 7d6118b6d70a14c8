/*
 * Holds what one network call needs. A Builder collects the values through chained setters, and
 * build copies them into a Request that offers only getters. The maps are passed by reference, so
 * changing a map after build also changes what the built Request returns.
 */
package com.belmetor.money.make.cash.network;

import java.util.Map;

/**
 * One request as the executors see it: URL, id, the caller's data, params, headers and method.
 * Made only through Request.Builder.
 */
public class Request {

    private String _url;
    private NetworkManager.RequestId _requestId;
    private Object _data;
    private Map<String, String> _params;
    private Map<String, String> _headers;
    private RequestMethod _requestMethod;

    private Request(Builder builder) {
        _url = builder._url;
        _requestId = builder._requestId;
        _data = builder._data;
        _params = builder._params;
        _headers = builder._headers;
        _requestMethod = builder._requestMethod;
    }

    public String getUrl() {
        return _url;
    }

    public NetworkManager.RequestId getRequestId() {
        return _requestId;
    }

    public Object getData() {
        return _data;
    }

    /**
     * Null when none were set; the executor then falls back to Volley's defaults.
     */
    public Map<String, String> getParams() {
        return _params;
    }

    public Map<String, String> getHeaders() {
        return _headers;
    }

    public RequestMethod getRequestMethod() {
        return _requestMethod;
    }

    public enum RequestMethod {
        String_GET,
        String_POST,
        JSON_POST
    }

    /**
     * The method is String_GET unless setRequestType says otherwise.
     */
    public static class Builder {

        private String _url;
        private NetworkManager.RequestId _requestId;
        private Object _data;
        private Map<String, String> _params;
        private Map<String, String> _headers;
        private RequestMethod _requestMethod = RequestMethod.String_GET;

        /**
         * Call create before build; otherwise url, request id and data stay null, since build
         * checks nothing.
         */
        public Builder create(String url, NetworkManager.RequestId requestId, Object data) {
            _url = url;
            _requestId = requestId;
            _data = data;
            return this;
        }

        /**
         * Setters replace the earlier value, so a second setParams drops the first map rather than
         * merging.
         */
        public Builder setParams(Map<String, String> params) {
            _params = params;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            _headers = headers;
            return this;
        }

        /**
         * Passing null here clears the String_GET default and leaves the method null.
         */
        public Builder setRequestType(RequestMethod requestMethod) {
            _requestMethod = requestMethod;
            return this;
        }

        /**
         * Each call makes a new Request from the builder's current values, so one builder can
         * produce several requests that share the same maps.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
