/*
 * Finds smiley codes in chat text and renders them as image spans, bracketed text labels or
 * Unicode characters. Setup is init with a Context, then init_out_resources with parallel arrays
 * of drawable ids and code strings, which builds one case-insensitive regular expression
 * alternating over all codes; setSmileyUnicode optionally adds a third parallel array. Each
 * conversion method compiles that expression, walks its matches and maps each matched token back
 * to an array index through findInFeiliaoCodeArray.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.obvalin.teatalk.application.CoreContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyManager {
    public static SmileyManager mSmileyManager = null;
    Context mContext;
    /**
     * Drawable ids kept in step with mSmileyCodeFeiliaoArray: the code at index i is drawn with
     * the id at index i.
     */
    int[] mSmileyResidFeiliaoArray = null;
    String[] mSmileyCodeFeiliaoArray;
    public static int SMILEY_DEL_RES_ID = 0;
    public static int SMILEY_INVALID_RES_ID = 0;
    /**
     * Characters built by setSmileyUnicode, indexed like the code array; null until that method
     * runs.
     */
    String[] mSmileyUnicode = null;
    /**
     * Alternation pattern built by initFeiliaoSmileyPattern; null until init_out_resources runs,
     * and Pattern.compile throws on null, so the matching methods need setup first.
     */
    String mSmileyFeiliaoRegExpress;

    /** 查找model对应的资源号 */
    private int findInFeiliaoCodeArray(String model) {
        // An exact match is searched first so a code that differs from another only by letter case
        // resolves to itself; the second pass catches the case-insensitive matches the regex also
        // accepts, such as OK for ok. If neither pass finds the text, index 0 is returned.
        int i = 0;
        for (String text : mSmileyCodeFeiliaoArray) {
            if (text.equals(model)) {
                return i;
            }
            i++;
        }
        i = 0;
        for (String text : mSmileyCodeFeiliaoArray) {
            if (text.equalsIgnoreCase(model)) {
                return i;
            }
            i++;
        }

        return 0;
    }

    public static SmileyManager getInstance() {
        // Created on first call and reused afterwards; init and init_out_resources still have to
        // be called on it.
        if (mSmileyManager == null) {
            mSmileyManager = new SmileyManager();
        }

        return mSmileyManager;
    }

    private void initFeiliaoSmileyPattern() {
        StringBuffer patternStringBuffer = new StringBuffer();
        for (String smileyCodeFeiliao : this.mSmileyCodeFeiliaoArray) {
            // A literal bar in a code is escaped first, because bare bars are later used to
            // separate the alternatives.
            smileyCodeFeiliao = smileyCodeFeiliao.replace("|", "\\|");
            int length = smileyCodeFeiliao.length();

            for (int i = 0; i < length; i++) {
                char a = smileyCodeFeiliao.charAt(i);

                // Each ASCII letter becomes a two-letter class so the code matches in any case,
                // for example ok becomes [oO][kK]; other characters are copied as they are.
                if (('a' <= a) && (a <= 'z')) {
                    patternStringBuffer.append('[');
                    patternStringBuffer.append(a);
                    patternStringBuffer.append((char) (a - 'a' + 'A'));
                    patternStringBuffer.append(']');
                } else if (('A' <= a) && (a <= 'Z')) {
                    patternStringBuffer.append('[');
                    patternStringBuffer.append(a);
                    patternStringBuffer.append((char) (a - 'A' + 'a'));
                    patternStringBuffer.append(']');
                } else {
                    patternStringBuffer.append(a);
                }
            }

            patternStringBuffer.append('|');
        }

        // Drops the trailing separator added after the last code; with an empty code array the
        // expression stays empty.
        if (patternStringBuffer.length() > 0) {
            patternStringBuffer.deleteCharAt(patternStringBuffer.length() - 1);
        }

        this.mSmileyFeiliaoRegExpress = patternStringBuffer.toString();

        

        // Regex metacharacters are escaped on the joined expression; none of these replacements
        // touches bars or brackets, so separators and letter classes survive. For codes :) and ok
        // the result is :\)|[oO][kK].
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace(")", "\\)");
                                        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                                                            .replace("(", "\\(");
        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace("^", "\\^");
                                        
                                        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace("$", "\\$");
                                        
                                        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                                                            .replace("*", "\\*");
     
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace("?", "\\?");
                                        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace("{", "\\{");
                                        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                                            .replace("}", "\\}");
                                        
        this.mSmileyFeiliaoRegExpress = this.mSmileyFeiliaoRegExpress
                      .replace("+", "\\+");

                                        
    }

    private void initSmileyPatterns() {
        initFeiliaoSmileyPattern();
    }

    private String smileyToken2Unicode(String strSmiley, int smileymodel){
        // Falls back to the original token when no Unicode table was loaded or the index lies
        // beyond it.
        if (mSmileyUnicode != null && smileymodel < mSmileyUnicode.length) {
            return mSmileyUnicode[smileymodel];
        }
        return strSmiley;
    }

    /** Length of the smiley code that ends the text, or -1 if the text does not end with one. */
    public int getLengthOnEndIsSmiley(CharSequence text) {
        int textLen = text.length();
        int count = -1;
        Pattern pattern = Pattern.compile(this.mSmileyFeiliaoRegExpress);
        Matcher feiliaoMatcher = pattern.matcher(text);
        while (feiliaoMatcher.find()) {
            int start = feiliaoMatcher.start();
            int end = feiliaoMatcher.end();
            // Later matches overwrite earlier ones, so the last match reaching the end wins; for
            // code :) the text hi:) gives a match from 2 to 4 and returns 2.
            if (end == textLen) {
                count = end - start;
            }
        }
        return count;
    }
    public final CharSequence getSmileyCharSequence(CharSequence text, int smiley_size,
            boolean renderBottomCursor) {

        if (text == null) {
            return null;
        }

        int textLen = text.length();
        SpannableStringBuilder spanStringBuffer = new SpannableStringBuilder(
                text);
        Pattern pattern = Pattern.compile(this.mSmileyFeiliaoRegExpress);
        Matcher feiliaoMatcher = pattern.matcher(text);
        int indexOfModle = -1;
        int alignInt = ImageSpan.ALIGN_BASELINE;

        if (renderBottomCursor) {
            alignInt = ImageSpan.ALIGN_BOTTOM;
        }

        // The characters are left in place and each matched range is covered by an ImageSpan, so
        // toString still returns the original codes.
        while (feiliaoMatcher.find()) {
            int start = feiliaoMatcher.start();
            int end = feiliaoMatcher.end();

            CharSequence token = spanStringBuffer.subSequence(start, end);
            indexOfModle = findInFeiliaoCodeArray(token.toString());
            if (indexOfModle != -1) {
                Drawable d = mContext.getResources().getDrawable(
                        mSmileyResidFeiliaoArray[indexOfModle]);
                // Every smiley drawable is scaled to a square of smiley_size on each side.
                d.setBounds(0, 0, smiley_size, smiley_size);
                ImageSpan imageSpan = new ImageSpan(d, alignInt);

                spanStringBuffer
                            .setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spanStringBuffer;
    }
    public final CharSequence getSmileyCharSequenceWithToken(CharSequence text) {

        if (text == null) {
            return null;
        }
        StringBuilder spanStringBuffer = new StringBuilder();
        Pattern pattern = Pattern.compile(this.mSmileyFeiliaoRegExpress);
        Matcher feiliaoMatcher = pattern.matcher(text);
        int indexOfModle = -1;
        int start2event = 0;
        // start2event marks the end of the last replaced match; the text between it and each new
        // match is copied unchanged. For code :) the text hi:)yo becomes hi[label]yo, with the
        // label from getSmileyStr.
        while (feiliaoMatcher.find()) {
            int start = feiliaoMatcher.start();
            int end = feiliaoMatcher.end();
            indexOfModle = findInFeiliaoCodeArray(text.subSequence(start, end).toString());
            if (indexOfModle != -1) {
                spanStringBuffer.append(text.subSequence(start2event, start));
                spanStringBuffer.append("[").append(getSmileyStr()).append("]");
                start2event = end;
            }
        }

        // Copies the tail after the last match, or the whole text when nothing matched.
        if(start2event < text.length()){
            spanStringBuffer.append(text.subSequence(start2event, text.length()));
        }
        return spanStringBuffer;
    }


    public final CharSequence getSmileyCharSequenceWithUnicode(CharSequence text) {

        if (text == null) {
            return null;
        }
        StringBuilder spanStringBuffer = new StringBuilder();
        Pattern pattern = Pattern.compile(this.mSmileyFeiliaoRegExpress);
        Matcher feiliaoMatcher = pattern.matcher(text);
        int indexOfModle = -1;
        int start2event = 0;
        while (feiliaoMatcher.find()) {
            int start = feiliaoMatcher.start();
            int end = feiliaoMatcher.end();
            String token = text.subSequence(start, end).toString();
            indexOfModle = findInFeiliaoCodeArray(token);
            if (indexOfModle != -1) {
                // Same walk as the token variant, but each match is replaced by the character at
                // its index in mSmileyUnicode.
                token = smileyToken2Unicode(token, indexOfModle);
                spanStringBuffer.append(text.subSequence(start2event, start));
                spanStringBuffer.append(token);
                start2event = end;
            }
        }

        if(start2event < text.length()){
            spanStringBuffer.append(text.subSequence(start2event, text.length()));
        }
        return spanStringBuffer;
    }

    public List<String> getSmileyCodeArray(String text) {
        List<String> smileyCodeList = new ArrayList<String>();

        // Unlike the regex-based methods this is a plain case-sensitive substring test; each code
        // is listed at most once, in array order.
        for (String smileyCode : this.mSmileyCodeFeiliaoArray) {
            if (text.indexOf(smileyCode) > -1) {
                smileyCodeList.add(smileyCode);
            }
        }

        return smileyCodeList;
    }

    /** GET SMILEY CODE BY INDEX */
    public final String getSmileyCodeFeiliao(int index) {
        // Indexes past the end give an empty string; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index < this.mSmileyCodeFeiliaoArray.length) {
            return this.mSmileyCodeFeiliaoArray[index];
        }
        return "";
    }
    public final int getSmileyDelResId(){
        return SMILEY_DEL_RES_ID;
    }
    /** CAN USED SMILEYS COUNT */
    public final int getSmileyFeiliaoCount() {
        return this.mSmileyResidFeiliaoArray.length;
    }
    public final int getSmileyInvalidResId(){
        return SMILEY_INVALID_RES_ID;
    }
    public int getSmileyResId(String model){
       // A code not in the array resolves to index 0 and so to the first drawable id.
       return getSmileyResIdFeiliao(findInFeiliaoCodeArray(model));
    }
    public final int getSmileyResIdFeiliao(int index) {
        return this.mSmileyResidFeiliaoArray[index];
    }

    protected String getSmileyStr(){
        // Reads the label resource from the SDKResourceMessage held by CoreContext, so that object
        // must exist; an id of 0 gives a built-in fallback label.
        int id = CoreContext.getInstance().mResouceMessage.mBuilder.mresTypeSmiley;
        return id == 0 ? "表情":mContext.getString(id);
    }

    public void init(Context _context) {
        // Must run before init_out_resources and setSmileyUnicode, which read resources through
        // this context.
        this.mContext = _context;
    }

    public void init_out_resources(int[] mFeiliaoSmileyResidArray,
            int mFeiliaoSmileyCodeArrayResID, int SMILEY_DEL_RES_ID, int SMILEY_INVALID_RES_ID) {
        // The drawable array given here and the code array loaded below must line up by index; the
        // expression is rebuilt from the new codes on every call.
        this.mSmileyResidFeiliaoArray = mFeiliaoSmileyResidArray;

        this.SMILEY_DEL_RES_ID = SMILEY_DEL_RES_ID;
        this.SMILEY_INVALID_RES_ID = SMILEY_INVALID_RES_ID;

        this.mSmileyCodeFeiliaoArray = mContext.getResources().getStringArray(
                mFeiliaoSmileyCodeArrayResID);
        initSmileyPatterns();
    }
    public void setSmileyUnicode(int resId) {
        String[] mSmileyUnicode = mContext.getResources().getStringArray(resId);
        this.mSmileyUnicode = new String[mSmileyUnicode.length];
        for (int i = 0; i < mSmileyUnicode.length; i++) {
            // Each entry is read as a hexadecimal code point and turned into its UTF-16 form, one
            // char or a surrogate pair above FFFF; a non-hex entry throws NumberFormatException.
            int u = Integer.parseInt(mSmileyUnicode[i], 16);
            StringBuffer str = new StringBuffer().append(Character.toChars(u));
            this.mSmileyUnicode[i] = str.toString();
        }
    }
}
