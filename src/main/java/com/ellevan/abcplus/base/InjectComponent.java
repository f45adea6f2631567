package com.ellevan.abcplus.base;

/**
 * A screen's component: it fills the screen's injected members (its presenter).
 */
public interface InjectComponent<T> {

    void inject(T t);
}
