package com.misarel.everisk.core.exception;

import com.misarel.everisk.core.loaderUtils.LogS;

/**
 * The default action: logs the exception and lets the handling go on.
 */
public class ExceptionHandlerMisarelAction implements ExceptionHandlerInterface {
    @Override
    public boolean Handler(Throwable throwable) {
        LogS.e(throwable);
        return true;
    }
}
