package com.garrivia.chickenfree;

import android.content.Context;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the recipe servers, handed to the app in place of its loopj client: it records each URL it
 * is asked for and answers, on the calling thread, with the body given for the first part that URL contains,
 * or with a 404.
 */
public class FakeServer extends SyncHttpClient {

    public final List<String> requests = new ArrayList<>();
    private final Map<String, String> answers = new LinkedHashMap<>();

    public FakeServer answer(String urlPart, String body) {
        answers.put(urlPart, body);
        return this;
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
            String contentType, ResponseHandlerInterface responseHandler, Context context) {
        String url = uriRequest.getURI().toString();
        requests.add(url);
        responseHandler.setUseSynchronousMode(true);
        responseHandler.sendStartMessage();
        String body = null;
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (url.contains(answer.getKey())) {
                body = answer.getValue();
                break;
            }
        }
        if (body != null) {
            responseHandler.sendSuccessMessage(200, new Header[0], body.getBytes(StandardCharsets.UTF_8));
        } else {
            responseHandler.sendFailureMessage(404, new Header[0], new byte[0], new IOException("no answer for " + url));
        }
        responseHandler.sendFinishMessage();
        return new RequestHandle(null);
    }
}
