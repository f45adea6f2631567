// Stand-in for sherpa-onnx's OnlineModelConfig (not served).
package com.k2fsa.sherpa.onnx;

/**
 * These settings are only stored; sherpa-onnx uses them to load and run the model.
 */
public class OnlineModelConfig {
    private OnlineTransducerModelConfig transducer;
    private String tokens;
    private int numThreads;
    private String provider;
    private boolean debug;

    public void setTransducer(OnlineTransducerModelConfig transducer) {
        this.transducer = transducer;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
