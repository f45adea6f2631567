/*
 * Hosts the local quick-start page by giving the base activity a new LocalTutorialFragment; it
 * needs no component injection.
 */
package com.ellevan.abcplus.modules.home.tutorial;

import com.evratix.baseproject.base.TSActivity;

/**
 * 本地快速上手页面。
 */
public class LocalTutorialActivity extends TSActivity {

    @Override
    public LocalTutorialFragment getFragment() {
        return LocalTutorialFragment.newInstance();
    }

    @Override
    public void componentInject() {
    }
}
