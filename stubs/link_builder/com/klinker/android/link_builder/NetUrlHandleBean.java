// Stand-in for the forked link_builder's NetUrlHandleBean (not in the served 2.0.5): the original text whose web
// addresses were replaced by Link.DEFAULT_NET_SITE.
package com.klinker.android.link_builder;

import java.io.Serializable;

public class NetUrlHandleBean implements Serializable {
    private final String content;

    public NetUrlHandleBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
