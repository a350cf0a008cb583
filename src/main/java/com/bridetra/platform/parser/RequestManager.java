/*
 * Lazily creates one shared RequestManager that holds a single RequestBuilder and a single
 * ResponseParser. The static getters go through the synchronized getInstance, so whichever call
 * comes first builds both, and initialize only forces that creation early.
 */
package com.bridetra.platform.parser;

public class RequestManager {
    public static RequestManager instance;

    public RequestBuilder requestBuilder = null;
    public ResponseParser responseParser = null;

    public RequestManager() {
        requestBuilder = new RequestBuilder();
        responseParser = new ResponseParser();
    }

    public static RequestBuilder getRequestBuilder() {
        return getInstance().getBuilder();
    }

    public static ResponseParser getResponseParser() {
        return getInstance().getParser();
    }

    public static void initialize() {
        getInstance();
    }

    /**
     * Synchronized so that two threads calling for the first time at once cannot build two
     * managers.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestBuilder getBuilder() {
        return requestBuilder;
    }

    private ResponseParser getParser() {
        return responseParser;
    }
}
