/*
 * Declares VipHelper, a final class with no fields or methods.
 */
package com.ellevan.abcplus.modules.home.mine.vip;

public final class VipHelper {
}
