// Stand-in for XPopup's PopupInfo (not served): the options an XPopup.Builder gives a popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public boolean isDestroyOnDismiss;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean enableDrag = true;
    public boolean moveUpToKeyboard = true;
    public boolean hasShadowBg = true;
    public int popupWidth;
    public int popupHeight;
    public View atView;
}
