// Stand-in for sherpa-onnx's OnlineStream (not served): one audio stream a KeywordSpotter listens to.
package com.k2fsa.sherpa.onnx;

import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class OnlineStream {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);

    final Set<String> keywords;
    final ArrayDeque<String> heard = new ArrayDeque<>();
    String result = "";
    private long ptr = NEXT_PTR.getAndIncrement();

    OnlineStream(Set<String> keywords) {
        this.keywords = keywords;
    }

    public long getPtr() {
        return ptr;
    }

    /** Audio is not analysed by the stand-in; keywords come from KeywordSpotter.simulateKeywordHeard. */
    public void acceptWaveform(float[] samples, int sampleRate) {
    }

    public void release() {
        ptr = 0;
    }
}
