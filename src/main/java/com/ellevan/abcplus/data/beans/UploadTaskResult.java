/*
 * Describes where and how to send one file, holding uri, url, method, headers and node, and moves
 * between components as a Parcelable. The String constructor builds a result for a local file: uri
 * and url both hold the path, and method, headers and node stay null. writeToParcel and the Parcel
 * constructor share one field order: uri, url, method, headers, node.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * An upload task: where to send the file, and the node the stored file gets.
 */
public class UploadTaskResult implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String uri;
    private String url;
    private String method;
    private Map<String,String> headers;
    private String node;

    public UploadTaskResult() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String,String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String,String> headers) {
        this.headers = headers;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    /** A result for a file not sent: it points at the file on this phone. */
    public UploadTaskResult(String file) {
        // Both fields take the same local path, so code reading either one finds the file.
        this.uri = file;
        this.url = file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(url);
        dest.writeString(method);
        // writeValue tags the map with its type and also accepts null, so a missing headers map
        // comes back as null.
        dest.writeValue(headers);
        dest.writeString(node);
    }

    @SuppressWarnings("unchecked")
    protected UploadTaskResult(Parcel in) {
        uri = in.readString();
        url = in.readString();
        method = in.readString();
        // The unchecked cast relies on writeToParcel above having put a Map<String,String> in this
        // position.
        headers = (Map<String,String>) in.readValue(UploadTaskResult.class.getClassLoader());
        node = in.readString();
    }

    public static final Creator<UploadTaskResult> CREATOR = new Creator<UploadTaskResult>() {
        @Override
        public UploadTaskResult createFromParcel(Parcel source) {
            return new UploadTaskResult(source);
        }

        @Override
        public UploadTaskResult[] newArray(int size) {
            return new UploadTaskResult[size];
        }
    };
}
