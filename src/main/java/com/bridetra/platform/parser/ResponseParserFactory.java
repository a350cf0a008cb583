/*
 * Sends a response body to the ResponseParser method that matches its request tag, using the
 * shared parser that RequestManager creates on first use.
 */
package com.bridetra.platform.parser;

import com.bridetra.platform.model.BaseModel;

/**
 * Chooses the parser from the request tag; any tag not listed returns null, so callers must handle
 * a null model. A body the parser cannot read throws.
 */
public final class ResponseParserFactory {
    /**
     * The tags are the ones RequestBuilder puts in its requests: 43 comes from
     * buildScreenOrientRequest, 600 from buildAuthRequest, 601 from buildLoginRequest and 605 from
     * buildTaskLogRequest. For example, create(601, body) returns the result of
     * parseBackAdResponse(body).
     */
    public static BaseModel create(int tag, String content) throws Exception {
        BaseModel model = null;
        switch (tag) {
            case 43:
                model = RequestManager.getResponseParser().parseSplashResponse(content);
                break;
            case 44:
                model = RequestManager.getResponseParser().parseAdResponse(content);
                break;
            // The push, tag-content and error builders all send tag 104, so all their replies go
            // through parseBaseResponse.
            case 104:
                model = RequestManager.getResponseParser().parseBaseResponse(content);
                break;
            case 105:
                model = RequestManager.getResponseParser().parseEmptyResponse(content);
                break;
            case 110:
                model = RequestManager.getResponseParser().parseNoticeResponse(content);
                break;
            case 112:
                model = RequestManager.getResponseParser().parseUpdateResponse(content);
                break;
            case 600:
                model = RequestManager.getResponseParser().parsePopupResponse(content);
                break;
            case 601:
                model = RequestManager.getResponseParser().parseBackAdResponse(content);
                break;
            case 604:
                model = RequestManager.getResponseParser().parseUploadTokenResponse(content);
                break;
            case 605:
                model = RequestManager.getResponseParser().parseErrorResponse(content);
                break;
        }

        return model;
    }
}
