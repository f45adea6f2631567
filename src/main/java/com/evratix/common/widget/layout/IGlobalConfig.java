package com.evratix.common.widget.layout;

/**
 * @Describe 全局配置
 */

public interface IGlobalConfig {

    /**
     * 检测是否要开启全局黑白控制
     *
     * @return true 开启，用于国家公祭日等 UI 全局黑白的情况
     */
    boolean checkIsNationalMemorialDay();

}
