// Stand-in for sherpa-onnx's KeywordSpotterResult (not served): the keyword last spotted on a stream, or "".
package com.k2fsa.sherpa.onnx;

public class KeywordSpotterResult {
    private final String keyword;

    public KeywordSpotterResult(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
