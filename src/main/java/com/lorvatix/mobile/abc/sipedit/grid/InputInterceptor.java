package com.lorvatix.mobile.abc.sipedit.grid;

/**
 * Used only in plain mode. With no interceptor set, every input is accepted.
 */
public interface InputInterceptor {

    /**
     * 输入字符拦截，每当用户输入字符时触发此回调方法
     * <p>
     * 返回true表示接受此字符，返回false表示拒绝此字符的输入
     *
     * @param editor 输入框对象
     * @param input  用户输入的的字符
     * @return 是否接收此次输入的字符
     */
    boolean intercept(SecureEditText editor, String input);

}
