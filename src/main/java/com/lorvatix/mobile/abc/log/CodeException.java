/*
 * Checked exception that carries an int result code along with the usual message and cause. Every
 * constructor writes an error trace through MLog.traceError, so building one reaches the native
 * log code.
 */
package com.lorvatix.mobile.abc.log;

public class CodeException extends Exception {

    public static final int CFCA_OK = 0;

    public static final int CFCA_ERROR = -1;

    private static final long serialVersionUID = -3058040130681661476L;

    public static final int ERROR_INVALID_PARAMETER = 0x80070057;

    public static final int ERROR_SERVER_RANDOM_NULL = 0xe0010004;

    private int code;

    private String message;

    /**
     * With this constructor getMessage() stays null, because no message is passed to Throwable.
     */
    public CodeException(int code) {
        this.code = code;
        MLog.traceError("error " + "new" + " CodeException :" + code);
    }

    public int getCode() {
        return code;
    }

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
        MLog.traceError("error " + "new" + " CodeException :" + code
                + ",  with meeage:" + message);
    }

    /**
     * cause must not be null: cause.getMessage() would throw NullPointerException before the trace
     * is written, so this constructor throws instead of returning.
     */
    public CodeException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        MLog.traceError("error " + "new" + " CodeException :" + code
                + ",  with Throwable:" + cause.getMessage());
    }

    public CodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        MLog.traceError("error " + "new" + " CodeException :" + code + ", "
                + message);
    }

}
