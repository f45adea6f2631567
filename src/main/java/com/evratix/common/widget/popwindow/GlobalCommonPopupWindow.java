/*
 * A popup window whose content view is drawn in grey or in normal color each time it is set,
 * following the global config's memorial-day flag.
 */
package com.evratix.common.widget.popwindow;

import android.view.View;
import android.widget.PopupWindow;

import com.evratix.common.widget.layout.GlobalConfigManager;
import com.evratix.common.widget.layout.IGlobalConfig;

/**
 * @Describe 全局的 GlobalCommonPopupWindow
 */

public class GlobalCommonPopupWindow extends PopupWindow {

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // 如果是国殇日开启全局黑白
        IGlobalConfig globalConfigManager = GlobalConfigManager.getGlobalConfigManager();
        // When creating the config returned null, the filter is skipped and the view's layer is
        // not changed.
        if (globalConfigManager != null) {
            GlobalConfigManager.setViewColorFilter(contentView, globalConfigManager.checkIsNationalMemorialDay());
        }
    }

}
