package com.ellevan.abcplus.data.beans.share;

import com.evratix.baseproject.share.ShareContent;

/**
 * What the app shares: the share content of the base project.
 */
public class TSShareContent extends ShareContent {
}
