package com.selvetro.openbank.opensdk.common.ui.autosize;

/**
 * 副单位: 与 dp/sp 互不影响的布局单位
 */
public enum Subunits {
    NONE, PT, IN, MM
}
