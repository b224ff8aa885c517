package com.misarel.everisk.core.exception;

import com.misarel.everisk.core.loaderUtils.LogS;

/**
 * Handler exception
 *
 * @ClassName: ExceptionHandler
 */
public class ExceptionHandler {

    /**
     * The TAG.
     */
    private static String TAG = "EveriskLog-Loader-UncaughtException";

    /**
     * The myInstance.
     */
    private static ExceptionHandler myInstance;

    /**
     * 指定sleep时间//.
     */
    public int mSleepTime = 60000;

    /**
     * 上次未捕捉异常的处理handler//.
     */
    private Thread.UncaughtExceptionHandler oldHandler = null;

    /**
     * 异常处理后的动作回调接口//.
     */
    private ExceptionHandlerInterface handlerAction = null;

    /**
     * 是否初始化的标志//.
     */
    private boolean isInit = false;

    /**
     * 未捕捉异常的handler//.
     */
    private MisarelCoreUncaughtExceptionHandler myExceptionHandler = new MisarelCoreUncaughtExceptionHandler();

    /**
     * Private, so getInstance is the only way to obtain the single shared instance.
     */
    private ExceptionHandler() {
    }

    public static void DealException(Throwable throwable) {

        if (ExceptionHandler.getInstance().handlerAction != null) {
            ExceptionHandler.getInstance().handlerAction.Handler(throwable);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("misarelCore default UncaughtException messages:[").append(LogS.getExceptionAllinformation(throwable))
                .append("]");
        LogS.d(builder.toString());
    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance.
     */
    public static final synchronized ExceptionHandler getInstance() {

        if (myInstance == null) {
            myInstance = new ExceptionHandler();
        }
        return myInstance;
    }

    /**
     * Init.
     */
    public synchronized void Init() {

        // 默认动作//.

        if (!this.isInit) {
            // Set before anything else, so repeated Init calls start at most one watcher thread
            // and do not replace the handler action again.
            this.isInit = true;

            this.setHandlerAction(new ExceptionHandlerMisarelAction());

            // The watcher captures the default handler present when it starts, then every
            // mSleepTime ms (60000, one minute, by default) reinstalls this object's handler if
            // another one took its place. A handler installed later is replaced, not chained. The
            // loop never ends, and exceptions, including an interrupt during sleep, are logged
            // before the loop continues.
            new Thread() {

                // 初始化oldHandler//.

                @Override
                public void run() {

                    // 初始化//.

                    ExceptionHandler.this.oldHandler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    while (true) {

                        try {

                            // 取得当前默认的UncaughtException Handler//.

                            Thread.UncaughtExceptionHandler temp = Thread
                                    .getDefaultUncaughtExceptionHandler();

                            // 如果默认的不是自定义的//.

                            if (ExceptionHandler.this.myExceptionHandler != temp) {

                                // 就设置为自定义的//.

                                Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.this.myExceptionHandler);
                            }

                            // 指定时间后重新执行判断//.

                            Thread.sleep(ExceptionHandler.this.mSleepTime);
                        } catch (Exception e) {

                            LogS.e(e);
                        }
                    }
                }
            }.start();

            LogS.d("initialize jvm stack, no exception catch handler.");
        }
    }

    /**
     * 设置异常处理动作//.
     */
    public ExceptionHandlerInterface setHandlerAction(ExceptionHandlerInterface bcehi) {

        return this.handlerAction = bcehi;
    }

    private class MisarelCoreUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            // 调用外部处理，返回为false时，不再继续进行处理//.

            if (ExceptionHandler.this.handlerAction != null) {

                // A false result ends handling here, so neither the default handling nor the
                // earlier handler runs.
                if (!ExceptionHandler.this.handlerAction.Handler(throwable)) {

                    return;
                }
            }

            // 默认处理//.

            LogS.d("misarelCore default UncaughtException messages:[" + LogS.getExceptionAllinformation(throwable) + "]");

            // 最后交给原来的默认handler处理//.

            ExceptionHandler.this.oldHandler.uncaughtException(thread, throwable);
        }
    }
}
