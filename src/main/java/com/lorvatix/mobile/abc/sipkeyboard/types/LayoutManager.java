/*
 * Builds keyboard key definitions from layout JSON that is held in string constants. One cached
 * instance exists at a time, and it is rebuilt whenever the keyboard type or display mode changes.
 * The constructor runs loadLayouts, which fills groups and groupKeys from a table of group names.
 * It fills layouts with JSON text from selectLayout, which asks getLightLayout or getDarkLayout
 * and picks tablet or phone text through SipUtils.isTablet. getLayoutRows then reads these three
 * fields and turns each entry into a KeyDefinition, building a capital layout on top of its parent
 * small layout. The fields are written only during construction and only read afterwards.
 */
package com.lorvatix.mobile.abc.sipkeyboard.types;

import android.content.Context;

import com.lorvatix.mobile.abc.sipedit.SipUtils;
import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码键盘布局管理类，按键盘类型、展示模式以及是否为平板加载对应的布局。
 */
public final class LayoutManager {

    /**
     * 单例
     */
    private static LayoutManager instance = null;

    /**
     * 密码键盘的布局，布局名称->布局数据
     */
    private JSONObject layouts;

    /**
     * 当前的密码键盘类型
     */
    private SIPKeyboardType keyboardType;


    /**
     * 上下文
     */
    private Context context;

    /**
     * 密码键盘的布局分组，每组为一个数组
     */
    private JSONArray[] groups;
    /**
     * 布局对应的key，在{@link #getLayoutRows()}获取布局完成样式将会使用
     */
    private String[] groupKeys;

    /**
     * 展示模式
     */
    private DisplayMode displayMode;

    /**
     * 构造方法，会自动加载密码键盘布局。
     */
    private LayoutManager(Context context, SIPKeyboardType newType, DisplayMode style) {
        // All three fields are assigned before loadLayouts runs. loadLayouts branches on the
        // displayMode field, not on a parameter, and the layout getters pass context to
        // SipUtils.isTablet. If the call were moved above these assignments, both would read null:
        // loadLayouts would return false at once and leave nothing loaded.
        this.context = context;
        this.keyboardType = newType;
        this.displayMode = style;
        // The boolean result is dropped, so a failed load only shows up later. For example,
        // getLayoutRows returns null when groups or layouts was never assigned, as happens when
        // displayMode is neither LIGHT nor DARK.
        loadLayouts(newType);
    }

    /**
     * Returns the shared instance. It builds a new one when none exists yet, or when the cached
     * one was made for a different keyboard type or display mode. Each rebuild parses all layout
     * text again, so callers switching back and forth between two types pay that cost on every
     * switch.
     */
    public static LayoutManager getInstance(Context context, SIPKeyboardType keyboardType,
                                            DisplayMode displayMode) {
        // The context argument takes no part in this test. Suppose getInstance(a, QWERT_KEYBOARD,
        // LIGHT) is followed by getInstance(b, QWERT_KEYBOARD, LIGHT): the second call returns the
        // same object, whose context field still holds a. That field is what the getters pass to
        // SipUtils.isTablet.
        if (instance == null || instance.keyboardType != keyboardType
                || instance.displayMode != displayMode) {
            // Replacing the static reference does not touch objects handed out earlier. A caller
            // still holding the previous instance keeps its old groups, groupKeys and layouts.
            instance = new LayoutManager(context, keyboardType, displayMode);
        }
        // The returned object has finished loadLayouts, whether or not that load succeeded; the
        // caller cannot tell the difference except through getLayoutRows returning null.
        return instance;
    }

    /**
     * 根据展示模式选择对应的布局数据
     * @param layout 布局分组名称
     * @return 布局数据，展示模式未知时返回null
     */
    private String selectLayout(String layout) {
        // Dispatches on the display mode fixed at construction. When called from loadLayouts this
        // never reaches the null return, because loadLayouts has already returned false for any
        // mode other than LIGHT and DARK.
        if (displayMode == DisplayMode.LIGHT) {
            return getLightLayout(layout);
        } else if (displayMode == DisplayMode.DARK) {
            return getDarkLayout(layout);
        }
        // Only reached for a mode that is neither LIGHT nor DARK. The switch in loadLayouts cannot
        // get here because of its earlier check.
        return null;
    }

    /**
     * 将source的数据合并到target中
     *
     * @param target 目标
     * @param source 被合并的数据
     * @return 合并后的数据
     */
    private static JSONObject mergeJson(JSONObject target, JSONObject source) {
        // A null source leaves target untouched. loadLayouts depends on this, because a group
        // whose text is null or empty yields a null object, as the "digit" group always does.
        if (source == null) {
            return target;
        }

        // Each top-level key of source is copied into target, so when two sources share a key, the
        // one merged later wins. In the shown layout strings the top-level names
        // (CompleteLetterLayout_small, CompleteSymbolLayout and the rest) are all distinct, so
        // merge order does not change the result.
        Iterator<String> it = source.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optJSONObject gives null for any value that is not a JSON object, and putOpt then
            // skips the pair. Only object-valued entries reach target, which fits the layout
            // strings, where every top-level value is a layout object.
            JSONObject value = source.optJSONObject(key);
            try {
                // putOpt declares JSONException. Catching it inside the loop means one entry that
                // cannot be written does not stop the remaining keys from being copied.
                target.putOpt(key, value);
            } catch (JSONException e) {
                // 忽略无法写入的项
            }
        }
        // target is changed in place and also returned. loadLayouts ignores the return value and
        // relies on the mutation of the layouts field.
        return target;
    }

    /**
     * 加载键盘的布局
     *
     * @param newType 键盘类型
     */
    private boolean loadLayouts(SIPKeyboardType newType) {
        // Assigns groups, groupKeys and layouts for the given type. It returns true, or false when
        // the display mode is not recognised or a JSON text fails to parse. groups and groupKeys
        // are filled index by index in the same order, because getLayoutRows pairs groups[j] with
        // groupKeys[j] when it picks a style.
        try {
            JSONObject layoutJson;
            // layoutJson maps each group name to an array of entries, each with a fileName and an
            // optional parent naming another fileName in the same group. The light and dark tables
            // hold the same groups and entries. Each fileName equals a top-level key in that
            // group's text from getLightLayout or getDarkLayout, which is how getLayoutRows finds
            // its data. Neither table has a "digit" key.
            if (displayMode == DisplayMode.LIGHT) {
                // 轻展示模式
                layoutJson = new JSONObject(
                        "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"letterPersonal\":[{\"fileName\":\"CompleteLetterLayoutPersonal_small\"},{\"fileName\":\"CompleteLetterLayoutPersonal_capital\",\"parent\":\"CompleteLetterLayoutPersonal_small\"}],\"digitPersonal\":[{\"fileName\":\"CompleteDigitLayoutPersonal\"}],\"pureDigitPersonal\":[{\"fileName\":\"PureDigitLayoutPersonal\"}],\"letterEnterprise\":[{\"fileName\":\"CompleteLetterLayoutEnterprise_small\"},{\"fileName\":\"CompleteLetterLayoutEnterprise_capital\",\"parent\":\"CompleteLetterLayoutEnterprise_small\"}],\"symbolEnterprise\":[{\"fileName\":\"CompleteSymbolLayoutEnterprise\"}],\"digitEnterprise\":[{\"fileName\":\"CompleteDigitLayoutEnterprise\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else if (displayMode == DisplayMode.DARK) {
                // 深展示模式
                layoutJson = new JSONObject(
                        "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"letterPersonal\":[{\"fileName\":\"CompleteLetterLayoutPersonal_small\"},{\"fileName\":\"CompleteLetterLayoutPersonal_capital\",\"parent\":\"CompleteLetterLayoutPersonal_small\"}],\"digitPersonal\":[{\"fileName\":\"CompleteDigitLayoutPersonal\"}],\"pureDigitPersonal\":[{\"fileName\":\"PureDigitLayoutPersonal\"}],\"letterEnterprise\":[{\"fileName\":\"CompleteLetterLayoutEnterprise_small\"},{\"fileName\":\"CompleteLetterLayoutEnterprise_capital\",\"parent\":\"CompleteLetterLayoutEnterprise_small\"}],\"symbolEnterprise\":[{\"fileName\":\"CompleteSymbolLayoutEnterprise\"}],\"digitEnterprise\":[{\"fileName\":\"CompleteDigitLayoutEnterprise\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else {
                // Any other display mode, including null, ends the load here with groups,
                // groupKeys and layouts still unassigned.
                return false;
            }

            // Each listed case sizes groups and groupKeys to the number of groups the keyboard
            // switches between. That is one for the four numeric types, two for
            // PERSONAL_QWERTY_KEYBOARD, and three for QWERT_KEYBOARD and ENTERPRISE_KEYBOARD.
            switch (newType) {
                case NUMBER_KEYBOARD:
                    groups = new JSONArray[1];
                    groupKeys = new String[1];
                    // Here optJSONArray returns the one-element array holding the PureDigitLayout
                    // entry. A missing key would give null instead, which getLayoutRows leaves as
                    // a null row.
                    groups[0] = layoutJson.optJSONArray("pureDigit");
                    groupKeys[0] = "pureDigit";
                    // selectLayout cannot return null at this point, since the mode is LIGHT or
                    // DARK and "pureDigit" is a case in both getters. The text has the single
                    // top-level key PureDigitLayout, so layouts ends up with exactly that one
                    // entry.
                    String pure = selectLayout("pureDigit");
                    layouts = new JSONObject(pure);
                    break;
                // The single-group cases below follow the NUMBER_KEYBOARD pattern and differ only
                // in the group name. That name must match both a layoutJson key and a case in the
                // layout getters, or the row or the data comes back null.
                case NUMBER_DECIMAL_KEYBOARD:
                    groups = new JSONArray[1];
                    groupKeys = new String[1];
                    groups[0] = layoutJson.optJSONArray("digitMoney");
                    groupKeys[0] = "digitMoney";
                    // On a phone, "digitMoney" yields DigitMoneyLayout with id 5. On a tablet the
                    // 1530-wide variant with id 4 is used instead; both are stored under the same
                    // top-level name.
                    String money = selectLayout("digitMoney");
                    layouts = new JSONObject(money);
                    break;
                case IDENTITY_KEYBOARD:
                    groups = new JSONArray[1];
                    groupKeys = new String[1];
                    groups[0] = layoutJson.optJSONArray("digitId");
                    groupKeys[0] = "digitId";
                    // "digitId" yields DigitIdLayout. Its eleven digit keys (three rows of three,
                    // then key_3_0 and key_3_1) line up with the eleven characters of its
                    // digitTitles.
                    String id = selectLayout("digitId");
                    layouts = new JSONObject(id);
                    break;
                case PERSONAL_DIGIT_KEYBOARD:
                    groups = new JSONArray[1];
                    groupKeys = new String[1];
                    groups[0] = layoutJson.optJSONArray("pureDigitPersonal");
                    groupKeys[0] = "pureDigitPersonal";
                    // Both getters return identical text for "pureDigitPersonal" on tablet and
                    // phone, so this keyboard type looks the same on either device class.
                    String puerdit = selectLayout("pureDigitPersonal");
                    layouts = new JSONObject(puerdit);
                    break;
                // Three groups are prepared, but only the first two are backed by data. layoutJson
                // has no "digit" key, so groups[2] is null, and selectLayout("digit") returns an
                // empty string that is skipped below. getLayoutRows therefore returns an array
                // whose third element is null for this type.
                case QWERT_KEYBOARD:
                    groups = new JSONArray[3];
                    groupKeys = new String[3];
                    groups[0] = layoutJson.optJSONArray("letter");
                    groups[1] = layoutJson.optJSONArray("symbol");
                    groups[2] = layoutJson.optJSONArray("digit");
                    groupKeys[0] = "letter";
                    groupKeys[1] = "symbol";
                    groupKeys[2] = "digit";
                    // layouts starts empty so each group's top-level entries can be merged in. For
                    // this type it ends with CompleteLetterLayout_small,
                    // CompleteLetterLayout_capital and CompleteSymbolLayout.
                    layouts = new JSONObject();
                    String letter = selectLayout("letter");
                    JSONObject lettersJSON = null;
                    // This checks only for null, not for empty text. Both getters return non-empty
                    // text for "letter", so parsing always happens here.
                    if (letter != null) {
                        lettersJSON = new JSONObject(letter);
                    }
                    String symbol = selectLayout("symbol");
                    JSONObject symbolJSON = null;
                    // The length check matters for groups whose getter returns "". Parsing an
                    // empty string throws JSONException, which would abort the whole load and make
                    // it return false.
                    if (symbol != null && symbol.length() != 0) {
                        symbolJSON = new JSONObject(symbol);
                    }
                    // Worked example: selectLayout("digit") returns "" on both tablet and phone.
                    // The length test fails, digitsJSON stays null, and mergeJson returns layouts
                    // unchanged.
                    String digit = selectLayout("digit");
                    JSONObject digitsJSON = null;
                    if (digit != null && digit.length() != 0) {
                        digitsJSON = new JSONObject(digit);
                    }
                    // Merge order only decides collisions between top-level names, and these three
                    // sources have none.
                    mergeJson(layouts, lettersJSON);
                    mergeJson(layouts, symbolJSON);
                    mergeJson(layouts, digitsJSON);
                    break;
                // Two groups, letters then digits. The letter layout's switch key has target 7,
                // the id of CompleteDigitLayoutPersonal. That layout's switch key has target 61,
                // the id of the lowercase letter layout, so each group points at the other.
                case PERSONAL_QWERTY_KEYBOARD:
                    groups = new JSONArray[2];
                    groupKeys = new String[2];
                    groups[0] = layoutJson.optJSONArray("letterPersonal");
                    groups[1] = layoutJson.optJSONArray("digitPersonal");
                    groupKeys[0] = "letterPersonal";
                    groupKeys[1] = "digitPersonal";
                    // layouts ends with three entries: CompleteLetterLayoutPersonal_small,
                    // CompleteLetterLayoutPersonal_capital and CompleteDigitLayoutPersonal.
                    layouts = new JSONObject();
                    String letter_per = selectLayout("letterPersonal");
                    JSONObject lettersJSONPer = null;
                    if (letter_per != null) {
                        lettersJSONPer = new JSONObject(letter_per);
                    }
                    String digit_per = selectLayout("digitPersonal");
                    JSONObject digitsJSONPer = null;
                    // Unlike "digit", the "digitPersonal" group has non-empty text in both
                    // getters, so this length check passes and the digit layout is always parsed.
                    if (digit_per != null && digit_per.length() != 0) {
                        digitsJSONPer = new JSONObject(digit_per);
                    }
                    mergeJson(layouts, lettersJSONPer);
                    mergeJson(layouts, digitsJSONPer);
                    break;
                // Groups are ordered letters, digits, symbols, and getLayoutRows returns them in
                // that order. The ids chain across the groups. Lowercase id 91 switches to target
                // 10, the digit layout. The digit layout's key_2_0 targets 13, the symbol layout,
                // whose key_2_0 targets 10 again. Both of those use key_3_0 to target 91.
                case ENTERPRISE_KEYBOARD:
                    groups = new JSONArray[3];
                    groupKeys = new String[3];
                    groups[0] = layoutJson.optJSONArray("letterEnterprise");
                    groups[1] = layoutJson.optJSONArray("digitEnterprise");
                    groups[2] = layoutJson.optJSONArray("symbolEnterprise");
                    groupKeys[0] = "letterEnterprise";
                    groupKeys[1] = "digitEnterprise";
                    groupKeys[2] = "symbolEnterprise";
                    // The three texts are parsed in letter, symbol, digit order. They are merged
                    // in the same letters, digits, symbols order as the groups, which has no
                    // effect on the result because their top-level names differ.
                    layouts = new JSONObject();
                    String letterEnterprise = selectLayout("letterEnterprise");
                    JSONObject lettersJSONEnterprise = null;
                    if (letterEnterprise != null) {
                        lettersJSONEnterprise = new JSONObject(letterEnterprise);
                    }
                    String symbolEnterprise = selectLayout("symbolEnterprise");
                    JSONObject symbolJSONEnterprise = null;
                    if (symbolEnterprise != null && symbolEnterprise.length() != 0) {
                        symbolJSONEnterprise = new JSONObject(symbolEnterprise);
                    }
                    String digitEnterprise = selectLayout("digitEnterprise");
                    JSONObject digitsJSONEnterprise = null;
                    if (digitEnterprise != null && digitEnterprise.length() != 0) {
                        digitsJSONEnterprise = new JSONObject(digitEnterprise);
                    }
                    // All three enterprise texts are non-empty for both device classes, so each
                    // mergeJson call here adds its entries. layouts ends with four keys: the two
                    // letter layouts, CompleteDigitLayoutEnterprise and
                    // CompleteSymbolLayoutEnterprise.
                    mergeJson(layouts, lettersJSONEnterprise);
                    mergeJson(layouts, digitsJSONEnterprise);
                    mergeJson(layouts, symbolJSONEnterprise);
                    break;
                // A keyboard type with no case leaves groups and layouts null yet still returns
                // true; getLayoutRows then returns null for it.
                default:
                    break;
            }

            // true only means that no parse threw. It does not mean every group was found, as the
            // null "digit" row of QWERT_KEYBOARD shows.
            return true;
        } catch (JSONException e) {
            // A parse failure can leave the fields partly set. In the QWERT case, for example,
            // groups, groupKeys and an empty layouts are already assigned when a later parse
            // throws. getLayoutRows would then run on that partial data rather than return null.
            return false;
        }
    }

    /**
     * 获取轻展示模式下密码键盘数据
     *
     * @param layout 布局分组名称
     * @return 布局数据，未知的分组返回null
     */
    private String getLightLayout(String layout) {
        // Returns one group's JSON text for light mode, or null for a name with no case. Every
        // case has the same two steps. First it sets the tablet string, but only on a tablet. Then
        // it overwrites that with the phone string when not on a tablet, or when the tablet string
        // is null, empty or "{}". SipUtils.isTablet is asked once per call.
        String result = null;
        // 是否为平板
        boolean isTablet = SipUtils.isTablet(context);
        // 轻展示模式下布局数据
        switch (layout) {
            // Both letter strings hold two top-level entries. One is the lowercase layout, with id
            // 11 and full parameters. The other is the capital layout, with id 12, which carries
            // only its id, uppercase letterTitles and the key_2_0 changes. getLayoutRows completes
            // the capital layout from its parent.
            case "letter":
                if (isTablet) {
                    // Here key_2_0 targets 12 and the capital layout's key_2_0 targets 11, so the
                    // two ids point at each other. key_3_0 targets 2, the id of
                    // CompleteSymbolLayout, whose key_3_2 targets 11 again. The heights add up:
                    // topMargin 30 + 4 rows × 88 + 3 gaps × 32 + bottomMargin 12 = 490, the
                    // keyboard height.
                    result = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":30,\"leftMargin\":6,\"bottomMargin\":12,\"keySpacing\":13,\"rowSpacing\":32,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#ABB5BD\",\"#FCFCFC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#7A7D7F\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"isHoldOn\":false,\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]},\"key_3_0\":{\"title\":\".?123\"},\"key_3_1\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"image\":[\"space_logo\",\"space_logo\"]},\"key_3_2\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"}},\"keyParams\":{\"normalInputKey\":{\"width\":62,\"height\":88},\"normalFunctionKey\":{\"width\":88,\"height\":88},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_1_0\":{\"leftMargin\":44,\"type\":\"letter\"},\"key_2_1\":{\"leftMargin\":25,\"type\":\"letter\"},\"key_2_8\":{\"type\":\"delete\",\"leftMargin\":25,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":169,\"target\":2,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitalkeyboard\"]},\"key_3_1\":{\"type\":\"space\",\"width\":376,\"desc\":[\"\u7a7a\u683c\u952e\",\"Spacekey\"]},\"key_3_2\":{\"width\":169,\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                // Worked trace. On a tablet, result holds the non-empty tablet string, none of the
                // emptiness tests holds and !isTablet is false, so the tablet string stays. On a
                // phone, result is still null and !isTablet is true, so the phone string is
                // assigned. The emptiness tests only matter if a tablet string is left blank.
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // The phone string differs from the tablet one only by "inputSpace":true on
                    // the space key key_3_1. There are ten, nine and seven letter keys: key_0_0_9;
                    // key_1_0 with key_1_1_8; key_2_1 with key_2_2_7. Together they make 26, the
                    // length of letterTitles, while key_2_0 and key_2_8 are capslock and delete.
                    result = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":30,\"leftMargin\":6,\"bottomMargin\":12,\"keySpacing\":13,\"rowSpacing\":32,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#ABB5BD\",\"#FCFCFC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#7A7D7F\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"isHoldOn\":false,\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]},\"key_3_0\":{\"title\":\".?123\"},\"key_3_1\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"image\":[\"space_logo\",\"space_logo\"]},\"key_3_2\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"}},\"keyParams\":{\"normalInputKey\":{\"width\":62,\"height\":88},\"normalFunctionKey\":{\"width\":88,\"height\":88},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_1_0\":{\"leftMargin\":44,\"type\":\"letter\"},\"key_2_1\":{\"leftMargin\":25,\"type\":\"letter\"},\"key_2_8\":{\"type\":\"delete\",\"leftMargin\":25,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":169,\"target\":2,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitalkeyboard\"]},\"key_3_1\":{\"type\":\"space\",\"width\":376,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\u952e\",\"Spacekey\"]},\"key_3_2\":{\"width\":169,\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // Columns [3,3,3,2] give eleven keys. Ten are digit keys, for the ten characters of
            // digitTitles, and key_3_1 is delete. In both variants, key_3_0's leftMargin equals
            // the first column's width plus one keySpacing.
            case "pureDigit":
                if (isTablet) {
                    // Tablet variant: height 1 + 4 × 121 + 3 × 1 + 2 = 490. The middle-column keys
                    // are 249 wide and the others 248. key_3_0's leftMargin of 249 is one 248 key
                    // plus the 1-unit keySpacing.
                    result = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":1,\"leftMargin\":0,\"bottomMargin\":2,\"keySpacing\":1,\"rowSpacing\":1,\"isShowBubble\":false,\"backgroundColor\":\"#D2D6DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#BCCCDE\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#D2D6DC\",\"#D2D6DC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":248,\"height\":121},\"normalFunctionKey\":{\"width\":248,\"height\":121},\"key_0_0\":{\"type\":\"digit\"},\"key_0_2\":{\"type\":\"digit\"},\"key_1_0\":{\"type\":\"digit\"},\"key_1_2\":{\"type\":\"digit\"},\"key_2_0\":{\"type\":\"digit\"},\"key_2_2\":{\"type\":\"digit\"},\"key_0_1\":{\"width\":249,\"type\":\"digit\"},\"key_1_1\":{\"width\":249,\"type\":\"digit\"},\"key_2_1\":{\"width\":249,\"type\":\"digit\"},\"key_3_0\":{\"width\":249,\"type\":\"digit\",\"leftMargin\":249},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        ||  !isTablet) {
                    // Phone variant, with 2-unit spacing and 120-high keys. It is 2 + 4 × 120 + 3
                    // × 2 + 2 = 490 high and 250 + 248 + 248 + 2 × 2 = 750 wide, matching its
                    // width. key_3_0's leftMargin of 252 is the first column's 250 plus one
                    // spacing. Range names such as key_0_1_2 take the place of the tablet string's
                    // per-key entries.
                    result = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":2,\"leftMargin\":0,\"bottomMargin\":2,\"keySpacing\":2,\"rowSpacing\":2,\"isShowBubble\":false,\"backgroundColor\":\"#D2D6DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#BCCCDE\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#D2D6DC\",\"#D2D6DC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":248,\"height\":120},\"normalFunctionKey\":{\"width\":248,\"height\":120},\"key_0_0\":{\"width\":250,\"type\":\"digit\"},\"key_0_1_2\":{\"type\":\"digit\"},\"key_1_0\":{\"width\":250,\"type\":\"digit\"},\"key_1_1_2\":{\"type\":\"digit\"},\"key_2_0\":{\"width\":250,\"type\":\"digit\"},\"key_2_1_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":252},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Second group of QWERT_KEYBOARD, with id 2. Columns are [4,3,4,3]. key_0_3 (delete)
            // and key_2_3 (done) are 216 high, two 98-high rows plus the 20-unit rowSpacing, so
            // each reaches into the row below and rows 1 and 3 hold three keys. Eleven digit keys
            // match the eleven characters of digitTitles.
            case "symbol":
                if (isTablet) {
                    // Width adds up as leftMargin 20 + 4 × 164 + 3 × keySpacing 18 + 20 = 750.
                    // Height adds up as 20 + 4 × 98 + 3 × 20 + 18 = 490. key_3_2 has type back and
                    // target 11, the lowercase letter layout's id.
                    result = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":20,\"bottomMargin\":18,\"keySpacing\":18,\"rowSpacing\":20,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"digitTitles\":\"123456789.0\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]},\"key_2_3\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_3_2\":{\"title\":\"ABC\"}},\"keyParams\":{\"normalInputKey\":{\"width\":164,\"height\":98},\"normalFunctionKey\":{\"width\":164,\"height\":98},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_0_3\":{\"type\":\"delete\",\"height\":216,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"height\":216,\"desc\":[\"\u767b\u5f55\",\"Done\"]},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"back\",\"target\":11,\"desc\":[\"\u8fd4\u56de\u5b57\u6bcd\u952e\u76d8\",\"Backtoletterkeyboard\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // The phone string repeats the tablet sizes, so this group looks the same on
                    // both device classes. The fallback still runs on phones, because !isTablet
                    // holds there.
                    result = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":20,\"bottomMargin\":18,\"keySpacing\":18,\"rowSpacing\":20,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"digitTitles\":\"123456789.0\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]},\"key_2_3\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_3_2\":{\"title\":\"ABC\"}},\"keyParams\":{\"normalInputKey\":{\"width\":164,\"height\":98},\"normalFunctionKey\":{\"width\":164,\"height\":98},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_0_3\":{\"type\":\"delete\",\"height\":216,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"height\":216,\"desc\":[\"\u767b\u5f55\",\"Done\"]},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"back\",\"target\":11,\"desc\":[\"\u8fd4\u56de\u5b57\u6bcd\u952e\u76d8\",\"Backtoletterkeyboard\"]}}}}";
                }
                break;
            // Both branches assign an empty string, so "digit" never yields layout data.
            // loadLayouts treats the empty text as a missing group by checking its length before
            // parsing.
            case "digit":
                if (isTablet) {
                    result = "";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // Trace: on a tablet, result becomes "", then length() == 0 makes the test
                    // true and it is set to "" again. On a phone, the first branch is skipped and
                    // !isTablet sets "". The return value is "", never null.
                    result = "";
                }
                break;
            // Identity-number layout with id 3 in both variants. digitTitles has eleven characters
            // for eleven digit keys, and key_3_2 is delete. key_3_0 is marked positionFixed.
            case "digitId":
                if (isTablet) {
                    // Tablet variant, 1530 wide: leftMargin 8 + 3 × 494 + 2 × 16 + 8 = 1530.
                    // Height: 16 + 4 × 106 + 3 × 16 + 8 = 496.
                    result = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // Phone variant, 750 wide: 6 + 3 × 238 + 2 × 12 + 6 = 750. Height: 10 + 4 × 95
                    // + 3 × 12 + 6 = 432, the declared height.
                    result = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Amount layout. The tablet and phone variants differ in id (4 against 5), in size and
            // in key styling. Both give key_3_0 type digit and positionFixed, and the phone styles
            // also give it an empty title.
            case "digitMoney":
                if (isTablet) {
                    // Tablet variant with the same geometry as the identity tablet layout: 8 + 3 ×
                    // 494 + 2 × 16 + 8 = 1530 wide and 16 + 4 × 106 + 3 × 16 + 8 = 496 high.
                    result = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // Phone variant: 12 + 3 × 234 + 2 × 12 + 12 = 750 wide and 16 + 4 × 100 + 3 ×
                    // 12 + 30 = 482 high.
                    result = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Personal letter layouts use ids 61 and 62, which target each other through key_2_0.
            // key_3_0 is a switch with target 7, the id of the personal digit layout.
            case "letterPersonal":
                if (isTablet) {
                    // Light tablet variant, 1474 wide: 15 + 10 × 130 + 9 × 16 + 15 = 1474. The
                    // bottom row fits too: 15 + 276 + 860 + 276 + 2 × 16 + 15 = 1474. Height: 20 +
                    // 4 × 96 + 3 × 18 + 24 = 482.
                    result = "{\"CompleteLetterLayoutPersonal_small\":{\"keyboardParams\":{\"id\":61,\"width\":1474,\"height\":482,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":15,\"bottomMargin\":24,\"keySpacing\":16,\"rowSpacing\":18,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"123.\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":130,\"height\":96},\"normalFunctionKey\":{\"width\":203,\"height\":96},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":89},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":62,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_2_8\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":276,\"target\":7,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_3_1\":{\"type\":\"space\",\"width\":860,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":276,\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayoutPersonal_capital\":{\"keyboardParams\":{\"id\":62,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // Phone variant: 12 + 10 × 60 + 9 × 14 + 12 = 750 wide, and the bottom row 12
                    // + 180 + 338 + 180 + 2 × 14 + 12 = 750. Height: 17 + 4 × 100 + 3 × 12 + 30 =
                    // 483. The space key adds "inputSpace":true.
                    result = "{\"CompleteLetterLayoutPersonal_small\":{\"keyboardParams\":{\"id\":61,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"123.\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":62,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":7,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayoutPersonal_capital\":{\"keyboardParams\":{\"id\":62,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // Personal digit layout with id 7. Columns are [4,3,4,3], with eleven digit keys for
            // the eleven characters of digitTitles. Delete (key_0_3) and done (key_2_3) take
            // normalFunctionKey sizes, whose height spans two rows. key_3_0 switches back to
            // target 61.
            case "digitPersonal":
                if (isTablet) {
                    // Light tablet variant: 15 + 4 × 349 + 3 × 16 + 15 = 1474 wide. The
                    // function-key height is 208 = 2 × 96 + 16, and the total is 20 + 4 × 96 + 3 ×
                    // 18 + 24 = 482.
                    result = "{\"CompleteDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":7,\"width\":1474,\"height\":482,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":15,\"bottomMargin\":24,\"keySpacing\":16,\"rowSpacing\":18,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890.\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"ABC\"},\"key_2_3\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":349,\"height\":96},\"normalFunctionKey\":{\"width\":349,\"height\":208},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_0\":{\"type\":\"switch\",\"width\":349,\"height\":96,\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_0_3\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // Phone variant: 12 + 3 × 172 + 174 + 3 × 12 + 12 = 750 wide. The function-key
                    // height is 212 = 2 × 100 + 12, and the total is 17 + 4 × 100 + 3 × 12 + 30 =
                    // 483.
                    result = "{\"CompleteDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":7,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890.\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"ABC\"},\"key_2_3\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":172,\"height\":100},\"normalFunctionKey\":{\"width\":174,\"height\":212},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_0\":{\"type\":\"switch\",\"width\":172,\"height\":100,\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_0_3\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}}}";
                }
                break;
            // Ten digit keys (nine in rows 0 to 2 plus key_3_1) match the ten characters of
            // digitTitles. key_3_0 is a space key and key_3_2 is delete.
            case "pureDigitPersonal":
                // 平板与手机使用同一套布局
                if (isTablet) {
                    // Geometry: 12 + 3 × 234 + 2 × 12 + 12 = 750 wide and 16 + 4 × 100 + 3 × 12 +
                    // 30 = 482 high.
                    result = "{\"PureDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":8,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\",\"backgroundColor\":[\"#E5E5E7\",\"#E5E5E7\"]},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"],\"backgroundColor\":[\"#E5E5E7\",\"#FFFFFF\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"space\",\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                // On a tablet the test fails and the tablet string stays, but since both strings
                // are identical the outcome is the same either way.
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"PureDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":8,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\",\"backgroundColor\":[\"#E5E5E7\",\"#E5E5E7\"]},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"],\"backgroundColor\":[\"#E5E5E7\",\"#FFFFFF\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"space\",\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Enterprise letter layouts use ids 91 and 92, which target each other. key_3_0
            // targets 10, the enterprise digit layout.
            case "letterEnterprise":
                if (isTablet) {
                    // Width: 12 + 10 × 60 + 9 × 14 + 12 = 750. Height: 17 + 4 × 100 + 3 × 12 + 30
                    // = 483.
                    result = "{\"CompleteLetterLayoutEnterprise_small\":{\"keyboardParams\":{\"id\":91,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\".?123\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":92,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Backspace\"]}}},\"CompleteLetterLayoutEnterprise_capital\":{\"keyboardParams\":{\"id\":92,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // The phone string adds "inputSpace":true to the space key key_3_1.
                    result = "{\"CompleteLetterLayoutEnterprise_small\":{\"keyboardParams\":{\"id\":91,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\".?123\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":92,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Backspace\"]}}},\"CompleteLetterLayoutEnterprise_capital\":{\"keyboardParams\":{\"id\":92,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // Enterprise symbol layout with id 13. key_0_0_9, key_1_0 with key_1_1_7, and
            // key_2_1_4 give 10 + 8 + 4 = 22 symbol keys, the length of symbolTitles. key_2_0
            // switches to target 10 and key_3_0 to target 91.
            case "symbolEnterprise":
                if (isTablet) {
                    // Column counts [10,8,6,3] total 27 keys. After the 22 symbol keys come
                    // key_2_0, key_2_5 (delete), key_3_0, key_3_1 (space) and key_3_2 (done).
                    result = "{\"CompleteSymbolLayoutEnterprise\":{\"keyboardParams\":{\"id\":13,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"symbolTitles\":\"?_'[%`~*!]|/-$}{#+.&^=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"123\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // The phone string adds "inputSpace":true on key_3_1.
                    result = "{\"CompleteSymbolLayoutEnterprise\":{\"keyboardParams\":{\"id\":13,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"symbolTitles\":\"?_'[%`~*!]|/-$}{#+.&^=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"123\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                break;
            // Enterprise digit layout with id 10. key_0_0_9 gives ten digit keys for the
            // ten-character digitTitles. The eight plus four symbol keys in rows 1 and 2 match the
            // twelve characters of symbolTitles. key_2_0 switches to target 13, the enterprise
            // symbol layout.
            case "digitEnterprise":
                if (isTablet) {
                    // Layout values match the enterprise symbol layout, [10,8,6,3] and 750 by 483,
                    // so switching between the two keeps the keyboard size unchanged.
                    result = "{\"CompleteDigitLayoutEnterprise\":{\"keyboardParams\":{\"id\":10,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"symbolTitles\":\"~]&[-.!+$#_=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"#+=\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":13,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    // As in the other enterprise strings, the phone variant adds "inputSpace":true
                    // on key_3_1.
                    result = "{\"CompleteDigitLayoutEnterprise\":{\"keyboardParams\":{\"id\":10,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"symbolTitles\":\"~]&[-.!+$#_=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"#+=\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":13,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                break;
            // A group name with no case returns null at once, skipping the tablet check result
            // entirely.
            default:
                return result;
        }
        // The result is one group's JSON text, whose top-level keys are the fileName values listed
        // for that group in loadLayouts.
        return result;
    }

    /**
     * 获取深展示模式下密码键盘数据
     *
     * @param layout 布局分组名称
     * @return 布局数据，未知的分组返回null
     */
    private String getDarkLayout(String layout) {
        // Dark-mode counterpart of getLightLayout, with the same case names and the same
        // tablet-then-phone steps. Here an unknown name falls through the default break and
        // returns the initial null.
        String result = null;
        // 是否为平板
        boolean isTablet = SipUtils.isTablet(context);
        // 深展示模式下布局数据
        switch (layout) {
            // The dark letter strings carry the same data as the light ones, including the id 11
            // and 12 pair and the switch target 2.
            case "letter":
                if (isTablet) {
                    result = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":30,\"leftMargin\":6,\"bottomMargin\":12,\"keySpacing\":13,\"rowSpacing\":32,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#ABB5BD\",\"#FCFCFC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#7A7D7F\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"isHoldOn\":false,\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]},\"key_3_0\":{\"title\":\".?123\"},\"key_3_1\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"image\":[\"space_logo\",\"space_logo\"]},\"key_3_2\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"}},\"keyParams\":{\"normalInputKey\":{\"width\":62,\"height\":88},\"normalFunctionKey\":{\"width\":88,\"height\":88},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_1_0\":{\"leftMargin\":44,\"type\":\"letter\"},\"key_2_1\":{\"leftMargin\":25,\"type\":\"letter\"},\"key_2_8\":{\"type\":\"delete\",\"leftMargin\":25,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":169,\"target\":2,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitalkeyboard\"]},\"key_3_1\":{\"type\":\"space\",\"width\":376,\"desc\":[\"\u7a7a\u683c\u952e\",\"Spacekey\"]},\"key_3_2\":{\"width\":169,\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":30,\"leftMargin\":6,\"bottomMargin\":12,\"keySpacing\":13,\"rowSpacing\":32,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#ABB5BD\",\"#FCFCFC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#7A7D7F\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"isHoldOn\":false,\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]},\"key_3_0\":{\"title\":\".?123\"},\"key_3_1\":{\"backgroundColor\":[\"#FCFCFC\",\"#ABB5BD\"],\"image\":[\"space_logo\",\"space_logo\"]},\"key_3_2\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"}},\"keyParams\":{\"normalInputKey\":{\"width\":62,\"height\":88},\"normalFunctionKey\":{\"width\":88,\"height\":88},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_1_0\":{\"leftMargin\":44,\"type\":\"letter\"},\"key_2_1\":{\"leftMargin\":25,\"type\":\"letter\"},\"key_2_8\":{\"type\":\"delete\",\"leftMargin\":25,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":169,\"target\":2,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitalkeyboard\"]},\"key_3_1\":{\"type\":\"space\",\"width\":376,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\u952e\",\"Spacekey\"]},\"key_3_2\":{\"width\":169,\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // The same data as the light pureDigit strings, so 490 units high in both variants.
            case "pureDigit":
                if (isTablet) {
                    result = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":1,\"leftMargin\":0,\"bottomMargin\":2,\"keySpacing\":1,\"rowSpacing\":1,\"isShowBubble\":false,\"backgroundColor\":\"#D2D6DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#BCCCDE\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#D2D6DC\",\"#D2D6DC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":248,\"height\":121},\"normalFunctionKey\":{\"width\":248,\"height\":121},\"key_0_0\":{\"type\":\"digit\"},\"key_0_2\":{\"type\":\"digit\"},\"key_1_0\":{\"type\":\"digit\"},\"key_1_2\":{\"type\":\"digit\"},\"key_2_0\":{\"type\":\"digit\"},\"key_2_2\":{\"type\":\"digit\"},\"key_0_1\":{\"width\":249,\"type\":\"digit\"},\"key_1_1\":{\"width\":249,\"type\":\"digit\"},\"key_2_1\":{\"width\":249,\"type\":\"digit\"},\"key_3_0\":{\"width\":249,\"type\":\"digit\",\"leftMargin\":249},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        ||  !isTablet) {
                    result = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":2,\"leftMargin\":0,\"bottomMargin\":2,\"keySpacing\":2,\"rowSpacing\":2,\"isShowBubble\":false,\"backgroundColor\":\"#D2D6DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#BCCCDE\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#D2D6DC\",\"#D2D6DC\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":0,\"shadowColor\":\"#FFFFFF\",\"shadowOffset\":\"0,0\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":248,\"height\":120},\"normalFunctionKey\":{\"width\":248,\"height\":120},\"key_0_0\":{\"width\":250,\"type\":\"digit\"},\"key_0_1_2\":{\"type\":\"digit\"},\"key_1_0\":{\"width\":250,\"type\":\"digit\"},\"key_1_1_2\":{\"type\":\"digit\"},\"key_2_0\":{\"width\":250,\"type\":\"digit\"},\"key_2_1_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":252},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Same as the light symbol strings, with the 216-high delete and done keys spanning
            // two rows.
            case "symbol":
                if (isTablet) {
                    result = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":20,\"bottomMargin\":18,\"keySpacing\":18,\"rowSpacing\":20,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"digitTitles\":\"123456789.0\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]},\"key_2_3\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_3_2\":{\"title\":\"ABC\"}},\"keyParams\":{\"normalInputKey\":{\"width\":164,\"height\":98},\"normalFunctionKey\":{\"width\":164,\"height\":98},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_0_3\":{\"type\":\"delete\",\"height\":216,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"height\":216,\"desc\":[\"\u767b\u5f55\",\"Done\"]},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"back\",\"target\":11,\"desc\":[\"\u8fd4\u56de\u5b57\u6bcd\u952e\u76d8\",\"Backtoletterkeyboard\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":490,\"rowNumber\":4,\"topMargin\":20,\"leftMargin\":20,\"bottomMargin\":18,\"keySpacing\":18,\"rowSpacing\":20,\"isShowBubble\":false,\"backgroundColor\":\"#D7DBE1\",\"digitTitles\":\"123456789.0\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#ABB5BD\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":4,\"shadowColor\":\"#999A9B\",\"shadowOffset\":\"0,1\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]},\"key_2_3\":{\"backgroundColor\":[\"#01AA90\",\"#0F5F55\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_3_2\":{\"title\":\"ABC\"}},\"keyParams\":{\"normalInputKey\":{\"width\":164,\"height\":98},\"normalFunctionKey\":{\"width\":164,\"height\":98},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_0_3\":{\"type\":\"delete\",\"height\":216,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"height\":216,\"desc\":[\"\u767b\u5f55\",\"Done\"]},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"back\",\"target\":11,\"desc\":[\"\u8fd4\u56de\u5b57\u6bcd\u952e\u76d8\",\"Backtoletterkeyboard\"]}}}}";
                }
                break;
            // As in light mode, "" is returned for both device classes, which loadLayouts skips by
            // its length check.
            case "digit":
                if (isTablet) {
                    result = "";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "";
                }
                break;
            // Same values as the light identity layouts: 1530 by 496 on a tablet and 750 by 432 on
            // a phone.
            case "digitId":
                if (isTablet) {
                    result = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Same amount layouts as light mode. The dark phone string lists key_3_1 before
            // key_3_0, which does not matter because lookups are by key name.
            case "digitMoney":
                if (isTablet) {
                    result = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Unlike light mode, the dark tablet string here uses the 750-wide phone geometry
            // rather than the 1474-wide one. It differs from the phone string only by the missing
            // inputSpace on key_3_1.
            case "letterPersonal":
                if (isTablet) {
                    result = "{\"CompleteLetterLayoutPersonal_small\":{\"keyboardParams\":{\"id\":61,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"123.\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":62,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":7,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayoutPersonal_capital\":{\"keyboardParams\":{\"id\":62,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteLetterLayoutPersonal_small\":{\"keyboardParams\":{\"id\":61,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"123.\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":62,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":7,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Done\"]}}},\"CompleteLetterLayoutPersonal_capital\":{\"keyboardParams\":{\"id\":62,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // The dark tablet string matches the phone entry's 750-wide sizes rather than the
            // 1474-wide light tablet layout.
            case "digitPersonal":
                if (isTablet) {
                    result = "{\"CompleteDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":7,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890.\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"ABC\"},\"key_2_3\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":172,\"height\":100},\"normalFunctionKey\":{\"width\":174,\"height\":212},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_0\":{\"type\":\"switch\",\"width\":172,\"height\":100,\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_0_3\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":7,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890.\",\"columns\":[4,3,4,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"ABC\"},\"key_2_3\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_0_3\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":172,\"height\":100},\"normalFunctionKey\":{\"width\":174,\"height\":212},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_0\":{\"type\":\"switch\",\"width\":172,\"height\":100,\"target\":61,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_0_3\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_2_3\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Done\"]}}}}";
                }
                break;
            // Both dark strings are identical to each other and to light mode.
            case "pureDigitPersonal":
                // 平板与手机使用同一套布局
                if (isTablet) {
                    result = "{\"PureDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":8,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\",\"backgroundColor\":[\"#E5E5E7\",\"#E5E5E7\"]},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"],\"backgroundColor\":[\"#E5E5E7\",\"#FFFFFF\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"space\",\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"PureDigitLayoutPersonal\":{\"keyboardParams\":{\"id\":8,\"width\":750,\"height\":482,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":50,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_3_0\":{\"title\":\"\",\"backgroundColor\":[\"#E5E5E7\",\"#E5E5E7\"]},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"],\"backgroundColor\":[\"#E5E5E7\",\"#FFFFFF\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":234,\"height\":100},\"normalFunctionKey\":{\"width\":234,\"height\":100},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_1\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"space\",\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]}}}}";
                }
                break;
            // Same as the light enterprise letter strings: ids 91 and 92, and inputSpace only in
            // the phone text.
            case "letterEnterprise":
                if (isTablet) {
                    result = "{\"CompleteLetterLayoutEnterprise_small\":{\"keyboardParams\":{\"id\":91,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\".?123\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":92,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Backspace\"]}}},\"CompleteLetterLayoutEnterprise_capital\":{\"keyboardParams\":{\"id\":92,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteLetterLayoutEnterprise_small\":{\"keyboardParams\":{\"id\":91,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,9,9,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\".?123\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":88,\"height\":100},\"key_0_0_9\":{\"type\":\"letter\"},\"key_1_1_8\":{\"type\":\"letter\"},\"key_1_0\":{\"type\":\"letter\",\"leftMargin\":49},\"key_2_2_7\":{\"type\":\"letter\"},\"key_2_1\":{\"type\":\"letter\",\"leftMargin\":24},\"key_2_0\":{\"type\":\"capslock\",\"target\":92,\"desc\":[\"\u5207\u6362\u81f3\u5927\u5199\",\"Switchtouppercase\"]},\"key_3_0\":{\"type\":\"switch\",\"width\":180,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_2_8\":{\"leftMargin\":22,\"type\":\"delete\",\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"width\":180,\"desc\":[\"\u767b\u5f55\",\"Backspace\"]}}},\"CompleteLetterLayoutEnterprise_capital\":{\"keyboardParams\":{\"id\":92,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5c0f\u5199\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // The dark tablet string gives key_2_0 and key_3_0 the background pair #BFC4CA,
            // #BFC4CA. The phone string keeps the #BFC4CA, #E5E5E7 pair used in light mode.
            case "symbolEnterprise":
                if (isTablet) {
                    result = "{\"CompleteSymbolLayoutEnterprise\":{\"keyboardParams\":{\"id\":13,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"symbolTitles\":\"?_'[%`~*!]|/-$}{#+.&^=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#BFC4CA\"],\"title\":\"123\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#BFC4CA\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteSymbolLayoutEnterprise\":{\"keyboardParams\":{\"id\":13,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"symbolTitles\":\"?_'[%`~*!]|/-$}{#+.&^=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"123\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":10,\"desc\":[\"\u5207\u6362\u81f3\u6570\u5b57\u952e\u76d8\",\"Switchtodigitkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                break;
            // Same data as the light enterprise digit strings, so the switch targets 13 and 91
            // stay linked.
            case "digitEnterprise":
                if (isTablet) {
                    result = "{\"CompleteDigitLayoutEnterprise\":{\"keyboardParams\":{\"id\":10,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"symbolTitles\":\"~]&[-.!+$#_=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"#+=\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":13,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                if ((result == null || result.length() == 0 || result.equals("{}"))
                        || !isTablet) {
                    result = "{\"CompleteDigitLayoutEnterprise\":{\"keyboardParams\":{\"id\":10,\"width\":750,\"height\":483,\"rowNumber\":4,\"topMargin\":17,\"leftMargin\":12,\"bottomMargin\":30,\"keySpacing\":14,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#D0D4DC\",\"digitTitles\":\"1234567890\",\"symbolTitles\":\"~]&[-.!+$#_=\",\"columns\":[10,8,6,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#E5E5E7\"],\"color\":[\"#333333\",\"#333333\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":46,\"cornerRadius\":6,\"shadowColor\":\"#8F8F8F\",\"shadowOffset\":\"-1,1\"},\"key_2_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"#+=\"},\"key_3_0\":{\"backgroundColor\":[\"#BFC4CA\",\"#E5E5E7\"],\"title\":\"ABC\"},\"key_3_1\":{\"title\":\"\"},\"key_3_2\":{\"backgroundColor\":[\"#00B893\",\"#00B893\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"title\":\"\u767b\u5f55\"},\"key_2_5\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":60,\"height\":100},\"normalFunctionKey\":{\"width\":180,\"height\":100},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_1_7\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":16},\"key_1_0\":{\"width\":68,\"type\":\"symbol\",\"leftMargin\":47},\"key_2_1_4\":{\"width\":110,\"type\":\"symbol\",\"leftMargin\":16},\"key_2_0\":{\"type\":\"switch\",\"width\":118,\"target\":13,\"desc\":[\"\u5207\u6362\u81f3\u7b26\u53f7\u952e\u76d8\",\"Switchtosymbolkeyboard\"]},\"key_3_0\":{\"type\":\"switch\",\"target\":91,\"desc\":[\"\u5207\u6362\u81f3\u5b57\u6bcd\u952e\u76d8\",\"Switchtoletterkeyboard\"]},\"key_2_5\":{\"width\":88,\"type\":\"delete\",\"leftMargin\":16,\"desc\":[\"\u5220\u9664\",\"Backspace\"]},\"key_3_1\":{\"type\":\"space\",\"width\":338,\"inputSpace\":true,\"desc\":[\"\u7a7a\u683c\",\"Space\"]},\"key_3_2\":{\"type\":\"done\",\"desc\":[\"\u767b\u5f55\",\"Login\"]}}}}";
                }
                break;
            default:
                break;
        }
        // Only the default path leaves result null. Each named case assigns a string, possibly "".
        return result;
    }


    /**
     * 获取各组的键盘布局
     *
     * @return 构造好的键盘布局，未加载布局时返回null
     */
    public final KeyDefinition[][] getLayoutRows() {
        // Returns one array per group, each holding one KeyDefinition per entry in that group's
        // layoutJson array. It returns null when no load ever assigned groups or layouts: an
        // unrecognised display mode, a keyboard type with no case, or a parse failure in a numeric
        // case.
        if (groups == null || layouts == null) {
            return null;
        }
        // The outer length equals the number of groups. A slot stays null when its group array is
        // null, as the third group of QWERT_KEYBOARD is.
        KeyDefinition[][] allRows = new KeyDefinition[groups.length][];
        for (int j = 0; j < groups.length; j++) {
            JSONArray row = groups[j];
            if (row != null) {
                // Each inner array has one slot per layout entry. For the "letter" group that is
                // two: the lowercase layout, then the capital layout.
                allRows[j] = new KeyDefinition[row.length()];
                for (int i = 0; i < row.length(); i++) {
                    // A non-object entry leaves its slot null. The shown tables only contain
                    // objects.
                    JSONObject content = row.optJSONObject(i);
                    if (content != null) {
                        // optString returns "" when the key is absent, so an entry without
                        // fileName looks up the name "".
                        String layoutName = content.optString("fileName");
                        // Entries without a parent give "" here. No layout text has a top-level
                        // key "", so the lookup below yields null and the else branch runs.
                        String parentName = content.optString("parent");
                        JSONObject layout = layouts.optJSONObject(layoutName);
                        // Worked example for the capital letter entry: parentName is
                        // CompleteLetterLayout_small, which layouts holds, so parentLayout is
                        // non-null and the first branch runs.
                        JSONObject parentLayout = layouts.optJSONObject(parentName);
                        if (parentLayout != null) {
                            // 先以父布局为基础，再合并当前布局
                            KeyDefinition parent = new KeyDefinition(parentLayout);
                            parent.merge(layout);
                            // Styles are chosen by the group's name from groupKeys, not by the
                            // layout's fileName, so both letter layouts in a group get the same
                            // style. This is why groupKeys must stay in step with groups.
                            parent.setStyle(LayoutStyles.forGroup(groupKeys[j]));
                            allRows[j][i] = parent;
                        } else {
                            // Entries without a parent are built from their own layout object
                            // alone. If fileName matches no top-level key in layouts, layout is
                            // null here.
                            KeyDefinition current = new KeyDefinition(layout);
                            current.setStyle(LayoutStyles.forGroup(groupKeys[j]));
                            allRows[j][i] = current;
                        }
                    }
                }
            }
        }
        // Worked result for QWERT_KEYBOARD: three slots. Slot 0 holds two definitions, the
        // lowercase letter layout and the capital built on it; slot 1 holds one definition for
        // CompleteSymbolLayout; slot 2 is null.
        return allRows;
    }
}
