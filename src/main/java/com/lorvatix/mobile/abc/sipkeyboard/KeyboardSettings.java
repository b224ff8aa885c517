package com.lorvatix.mobile.abc.sipkeyboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a SecureEditText sets on its keyboard. Parcelable, so the edit view can save it with
 * its instance state and hand it back to SecurityKeyboard.applySettings.
 */
public final class KeyboardSettings implements Parcelable {

    private SIPKeyboardType keyboardType = SIPKeyboardType.QWERT_KEYBOARD;
    private DisplayMode displayMode = DisplayMode.LIGHT;
    private DisorderType disorderType = DisorderType.NONE;
    /**
     * true: keys go to the cryptor and the field shows masks; false: plain text in the field.
     */
    private boolean encryptState = true;
    private boolean lastCharacterShown = false;
    private boolean outsideDisappear = true;
    private boolean keyAnimation = true;
    private boolean hasButtonClickSound = false;
    private boolean accessibilityEnabled = true;
    private boolean caseEnabled = true;
    private int maxLength = 20;
    private int minLength = 0;
    private int cipherType = 0;
    private int outputValueType = 2;
    private int errorLanguage = 0;
    private String inputRegex;
    private String serverRandom = "";
    private List<String> keywords = new ArrayList<>();
    private String hint;
    private String inputText;
    private String spaceKeyText;
    private int[] doneKeyPosition;
    private int[] deleteKeyPosition;
    private int[] keyboardSwitchPosition;
    private int[] shiftKeyPosition;
    private int[] switchKeyPosition;
    private int[] hintPosition;
    private int[] inputPosition;

    public KeyboardSettings() {
    }

    private KeyboardSettings(Parcel in) {
        keyboardType = SIPKeyboardType.values()[in.readInt()];
        displayMode = DisplayMode.values()[in.readInt()];
        disorderType = DisorderType.values()[in.readInt()];
        boolean[] flags = in.createBooleanArray();
        encryptState = flags[0];
        lastCharacterShown = flags[1];
        outsideDisappear = flags[2];
        keyAnimation = flags[3];
        hasButtonClickSound = flags[4];
        accessibilityEnabled = flags[5];
        caseEnabled = flags[6];
        maxLength = in.readInt();
        minLength = in.readInt();
        cipherType = in.readInt();
        outputValueType = in.readInt();
        errorLanguage = in.readInt();
        inputRegex = in.readString();
        serverRandom = in.readString();
        keywords = in.createStringArrayList();
        hint = in.readString();
        inputText = in.readString();
        spaceKeyText = in.readString();
        doneKeyPosition = in.createIntArray();
        deleteKeyPosition = in.createIntArray();
        keyboardSwitchPosition = in.createIntArray();
        shiftKeyPosition = in.createIntArray();
        switchKeyPosition = in.createIntArray();
        hintPosition = in.createIntArray();
        inputPosition = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyboardType.ordinal());
        dest.writeInt(displayMode.ordinal());
        dest.writeInt(disorderType.ordinal());
        dest.writeBooleanArray(new boolean[]{encryptState, lastCharacterShown, outsideDisappear, keyAnimation,
                hasButtonClickSound, accessibilityEnabled, caseEnabled});
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeInt(cipherType);
        dest.writeInt(outputValueType);
        dest.writeInt(errorLanguage);
        dest.writeString(inputRegex);
        dest.writeString(serverRandom);
        dest.writeStringList(keywords);
        dest.writeString(hint);
        dest.writeString(inputText);
        dest.writeString(spaceKeyText);
        dest.writeIntArray(doneKeyPosition);
        dest.writeIntArray(deleteKeyPosition);
        dest.writeIntArray(keyboardSwitchPosition);
        dest.writeIntArray(shiftKeyPosition);
        dest.writeIntArray(switchKeyPosition);
        dest.writeIntArray(hintPosition);
        dest.writeIntArray(inputPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyboardSettings> CREATOR = new Creator<KeyboardSettings>() {
        @Override
        public KeyboardSettings createFromParcel(Parcel in) {
            return new KeyboardSettings(in);
        }

        @Override
        public KeyboardSettings[] newArray(int size) {
            return new KeyboardSettings[size];
        }
    };

    public SIPKeyboardType getKeyboardType() {
        return keyboardType;
    }

    public void setKeyboardType(SIPKeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public DisorderType getDisorderType() {
        return disorderType;
    }

    public void setDisorder(DisorderType disorderType) {
        this.disorderType = disorderType;
    }

    public boolean isEncryptState() {
        return encryptState;
    }

    public void setEncryptState(boolean encryptState) {
        this.encryptState = encryptState;
    }

    public boolean isLastCharacterShown() {
        return lastCharacterShown;
    }

    public void setLastCharacterShown(boolean lastCharacterShown) {
        this.lastCharacterShown = lastCharacterShown;
    }

    public boolean isOutsideDisappear() {
        return outsideDisappear;
    }

    public void setOutsideDisappear(boolean outsideDisappear) {
        this.outsideDisappear = outsideDisappear;
    }

    public boolean isWithKeyAnimation() {
        return keyAnimation;
    }

    public void setKeyAnimation(boolean keyAnimation) {
        this.keyAnimation = keyAnimation;
    }

    public boolean isHasButtonClickSound() {
        return hasButtonClickSound;
    }

    public void setHasButtonClickSound(boolean hasButtonClickSound) {
        this.hasButtonClickSound = hasButtonClickSound;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public boolean getCaseEnabled() {
        return caseEnabled;
    }

    public void setCaseEnabled(boolean caseEnabled) {
        this.caseEnabled = caseEnabled;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getCipherType() {
        return cipherType;
    }

    public void setCipherType(int cipherType) {
        this.cipherType = cipherType;
    }

    public int getOutputValueType() {
        return outputValueType;
    }

    public void setOutputValueType(int outputValueType) {
        this.outputValueType = outputValueType;
    }

    public int getErrorLanguage() {
        return errorLanguage;
    }

    public void setErrorLanguage(int errorLanguage) {
        this.errorLanguage = errorLanguage;
    }

    public String getInputRegex() {
        return inputRegex;
    }

    public void setInputRegex(String inputRegex) {
        this.inputRegex = inputRegex;
    }

    public String getServerRandom() {
        return serverRandom;
    }

    public void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /**
     * The space key's icon source, as given to setSpaceKeyIcon.
     */
    public void setSpaceKeyText(String spaceKeyText) {
        this.spaceKeyText = spaceKeyText;
    }

    public int[] getDoneKeyPosition() {
        return doneKeyPosition;
    }

    public void setDoneKeyPosition(int[] doneKeyPosition) {
        this.doneKeyPosition = doneKeyPosition;
    }

    public int[] getDeleteKeyPosition() {
        return deleteKeyPosition;
    }

    public void setDeleteKeyPosition(int[] deleteKeyPosition) {
        this.deleteKeyPosition = deleteKeyPosition;
    }

    public void setKeyboardSwitchPosition(int[] keyboardSwitchPosition) {
        this.keyboardSwitchPosition = keyboardSwitchPosition;
    }

    public int[] getShiftKeyPosition() {
        return shiftKeyPosition;
    }

    public void setShiftKeyPosition(int[] shiftKeyPosition) {
        this.shiftKeyPosition = shiftKeyPosition;
    }

    public int[] getSwitchKeyPosition() {
        return switchKeyPosition;
    }

    public void setSwitchKeyPosition(int[] switchKeyPosition) {
        this.switchKeyPosition = switchKeyPosition;
    }

    public int[] getHintPosition() {
        return hintPosition;
    }

    public void setHintPosition(int[] hintPosition) {
        this.hintPosition = hintPosition;
    }

    public int[] getInputPosition() {
        return inputPosition;
    }

    public void setInputPosition(int[] inputPosition) {
        this.inputPosition = inputPosition;
    }
}
