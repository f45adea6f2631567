package com.ellevan.abcplus.modules.dynamic.list;

/**
 * A list of posts that implements this decides whether the dynamic features (comments, likes,
 * the input bar) and the local post cache are used. DynamicFragment asks it before reading or
 * writing the cache; a fragment that does not implement it uses both.
 */
public interface DynamicCachePolicy {

    boolean isDynamicFeatureEnabled();

    boolean shouldReadDynamicCache();

    boolean shouldWriteDynamicCache();
}
