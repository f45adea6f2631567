package com.ellevan.abcplus.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * The subscriber of the server's answers. A result goes to onSuccess. An HTTP error goes to
 * onFailure with the message of its body (the server answers {"message": ..., "code": ...}) and
 * the status code; any other error (no network, a parse error) goes to onException.
 */
public abstract class BaseSubscribeForV2<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            onFailure(readMessage(httpException), httpException.code());
        } else {
            onException(e);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public abstract void onSuccess(T data);

    /** The server refused: message is what it said, code the HTTP status. */
    public void onFailure(String message, int code) {
    }

    /** The request failed before the server could answer, or its answer could not be read. */
    public void onException(Throwable throwable) {
    }

    /**
     * The "message" of the error body: a string, or the first of a list. Without one, the
     * exception's own message.
     */
    public static String readMessage(HttpException httpException) {
        try {
            String body = httpException.response() == null || httpException.response().errorBody() == null
                    ? null : httpException.response().errorBody().string();
            if (body != null) {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    JsonElement message = ((JsonObject) json).get("message");
                    if (message != null && message.isJsonPrimitive()) {
                        return message.getAsString();
                    }
                    if (message != null && message.isJsonArray() && ((JsonArray) message).size() > 0) {
                        return ((JsonArray) message).get(0).getAsString();
                    }
                }
            }
        } catch (Exception ignored) {
            // The body is not JSON; the exception's message is used below.
        }
        return httpException.message();
    }
}
