package com.lorvatix.mobile.abc.sipkeyboard;

/**
 * getKeyboardBounds must return at least four entries, since OutsideTouchListener reads indices 1
 * and 3. If acceptInput returns false, the key is rejected.
 */
public interface KeyboardCallback {
    /**
     * 删除字符
     */
    void onDelete();

    /**
     * 输入字符，参数即输入的字符
     *
     * @param input 用户输入的字符
     */
    void onInput(String input);

    /**
     * 完成
     */
    void onDone();

    /**
     * 输入拦截回调，由触发方决定是否可以输入当前字符，返回<code>true</code>表示接受点击事件，<code>false</code>表示拦截点击事件
     *
     * @param input 当前用户输入的字符
     * @return 返回<code>true</code>表示接受点击事件，<code>false</code>表示拦截点击事件
     */
    boolean acceptInput(String input);

    /**
     * 键盘隐藏回调方法
     */
    void onKeyboardHidden();

    /**
     * 键盘显示回调方法
     */
    void onKeyboardShown();

    /**
     * 获取输入框相对屏幕的位置信息，返回的数组长度为4，其中第0个元素为x轴坐标，第1个元素为y轴坐标，第2个元素为输入框宽度，第3个元素为输入框高度
     *
     * @return 获取输入框相对屏幕的位置信息
     */
    int[] getKeyboardBounds();

    /**
     * 清空当前焦点输入框内容
     */
    void clearText();

}
