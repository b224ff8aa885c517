/*
 * Wraps a cryptor kept inside LibAbcSipCryptor. Most public methods go through a private one-line
 * wrapper to a static LibAbcSipCryptor call that receives this instance. Each then turns the
 * integer status into a hex log entry, a boolean or a thrown CodeException, with 0 meaning success
 * throughout. The constructor initializes the native side and finalize uninitializes it, so each
 * cryptor lives as long as its Java object. languageType stays in Java and only picks the language
 * of exception messages.
 */
package com.lorvatix.mobile.abc.sipcryptor;

import com.lorvatix.mobile.abc.util.annotation.UsedByNative;
import com.lorvatix.mobile.abc.util.logging.Log2;
import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipedit.SipUtils;

import java.util.List;

/**
 * Java side of the cryptor in LibAbcSipCryptor. Instances come from create(), which loads the library
 * first. The constructor is protected and calls LibAbcSipCryptor, so loading must come before it.
 */
@UsedByNative
public class SipCryptor {
    /**
     * Nothing in this class reads or writes handle or mappedValues; both carry the UsedByNative
     * annotation.
     */
    @UsedByNative
    private long handle;
    @UsedByNative
    private long[] mappedValues;
    /**
     * Starts at 0 and changes only through setLanguageType. It is passed to
     * SipUtils.getErrorMessage when a failed call becomes a CodeException, where 1 gives an
     * English message for one code.
     */
    private int languageType = 0;
    private static final Class<?> logClass = SipCryptor.class;

    private boolean _64139efc983780516ab27e9d8d034e9e6acb04737748554970860713533f04db(SipCryptor other) {
        return LibAbcSipCryptor.equalsInput(this, other);
    }

    private int _24736de1686a0697818524e07ff7b5bebb230b02cf459829ae41a37435182626() {
        return LibAbcSipCryptor.clearAllCharacters(this);
    }

    private int _2ea00b7d3b32d16505513277a0c654e35c4ea241ccfd1d2ca74105c1600228a7(int keyAlgType) {
        return LibAbcSipCryptor.setKeyAlgType(this, keyAlgType);
    }

    /**
     * A nonzero code from initialize is only logged in hex. create() still returns the object, and
     * the caller gets no sign of the failure.
     */
    protected SipCryptor() {
        int initializeCode = this._5cd862984759472c977f5f7b6e88d791f9662ed609070a0a18bf50cf17e88465();
        if (initializeCode != 0) {
            Log2.logFormatted(logClass, "initializeSIPHandleInner failed: %x", initializeCode);
        }

    }

    /**
     * Public and with no status check: returns the long that LibAbcSipCryptor.mapCharacter gives
     * for the character, unchanged.
     */
    public long _10b7a8807832e0b6748db0e6fc0f6baa8815c92371f63d95c165d68b33b57df3(char character) {
        return LibAbcSipCryptor.mapCharacter(this, character);
    }

    private int _755fdd63ca4ca1d376ab8b25a27a0b4e8a3d16e39421091bcf7b9dd4b4d950fb(long mappedValue) {
        return LibAbcSipCryptor.insertMappedValue(this, mappedValue);
    }

    private int[] _b547fcfe753162ee6e3b4c71ca0a9edc240ff1ae3aaf724a29c728eadab85663(boolean verticalFlag) {
        return LibAbcSipCryptor.getCipherAttributes(this, verticalFlag);
    }

    private int _5cd862984759472c977f5f7b6e88d791f9662ed609070a0a18bf50cf17e88465() {
        return LibAbcSipCryptor.initialize(this);
    }

    private int _f33040d751c07d4a528ff82590e3f357ad6d7f3f9e6883c630bc357d5ab084e1() {
        return LibAbcSipCryptor.uninitialize(this);
    }

    private int _e817d73f1e87e6f938ad5e9528c6787b380b9840d23708941f27b90307eebc12() {
        return LibAbcSipCryptor.deleteCharacter(this);
    }

    private JniResult<String> _c376b1bc9707c46f4f5bbabdc2b51a1ca79099ed44c80382558a0ccb14c43dc8(int outputType) {
        return LibAbcSipCryptor.getEncryptedValue(this, outputType);
    }

    /**
     * Unlike the other wrappers it does not pass this, so LibAbcSipCryptor gets no reference to
     * this cryptor.
     */
    private JniEncryptPlainResult _3f738e8674b4597fdffe35ec8c3a4e2bbe5d23f6b641ce9ac88c40df5277fe91(int keyAlg, int outputType, String plainText, String cppString) {
        return LibAbcSipCryptor.encryptPlainText(keyAlg, outputType, plainText, cppString);
    }

    private void _83d0354561907e21aae6c39e68af190fbfa0962d299cd9346c2e8577d7e64e94(List<String> characters) {
        LibAbcSipCryptor.insertKeywords(this, characters);
    }

    private int _bccc1bd94ce7537eac83c074f67c228e006a74123d77d6334e3cfb967701d0fb(String serverRandom) {
        return LibAbcSipCryptor.setServerRandom(this, serverRandom);
    }

    private native JniResult<String> _b6c8ff16a2625aecbe2ea3688601a55dd5d3122ba2353d28a7f203195658d044();

    private native JniResult<String> _8f32bc133da8b00e66c39fed00961d9369bd472fe0399ecf1c2067cc0126b767(int type, int flag);

    private JniResult<String> _2367043cfb9fdc03452cd83a57993e967cec50a05559d2af4a20b2b8b7588b43() {
        return LibAbcSipCryptor.getEncryptedClientRandom(this);
    }

    private native boolean _95f51237be2c0317bc4940cb7f6ba217eb679f5ab36c009c854daa68674e64c9(byte[] bytes, int length);

    private native boolean _21d8d69cd22cab70301fb1f6fbb1ad27dff56a8877e9e46c92175557f951356e();

    private static String _979366b56759cc4b6a9dc87a710d7cf0ddb3a2b95c871e709a06629ca3d1f42e(int languageType, int errorCode) {
        return LibAbcSipCryptor.getErrorMessage(languageType, errorCode);
    }

    /**
     * Each call loads the library again before constructing, since the constructor's first action
     * is a LibAbcSipCryptor call.
     */
    public static SipCryptor create() {
        LibAbcSipCryptor.loadLibrary("AbcSipCryptor");
        return new SipCryptor();
    }

    /**
     * Returns the native result as is, with no status check or logging, unlike getEncryptedValue.
     */
    public final JniEncryptPlainResult encryptPlainText(int keyAlg, int outputType, String plainText, String cppString) {
        return this._3f738e8674b4597fdffe35ec8c3a4e2bbe5d23f6b641ce9ac88c40df5277fe91(keyAlg, outputType, plainText, cppString);
    }

    public static String getErrorMessage(int languageType, int errorCode) {
        return _979366b56759cc4b6a9dc87a710d7cf0ddb3a2b95c871e709a06629ca3d1f42e(languageType, errorCode);
    }

    /**
     * Only affects the text of CodeExceptions thrown later; nothing is sent to LibAbcSipCryptor.
     */
    public final void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    /**
     * A failure is only logged, and the method returns nothing, so callers cannot tell whether the
     * value was accepted.
     */
    public final void setServerRandom(String serverRandom) {
        int setServerRandomCode = this._bccc1bd94ce7537eac83c074f67c228e006a74123d77d6334e3cfb967701d0fb(serverRandom);
        if (setServerRandomCode != 0) {
            Log2.logFormatted(logClass, "setServerRandom failed: %x", setServerRandomCode);
        }

    }

    /**
     * Forwards the list unchanged; the underlying insertKeywords call yields no status, so nothing
     * is checked or logged.
     */
    public final void insertCharacters(List<String> characters) {
        this._83d0354561907e21aae6c39e68af190fbfa0962d299cd9346c2e8577d7e64e94(characters);
    }

    /**
     * Any nonzero status is logged in hex and gives false. For example, status 32 is logged as
     * "insertMappedValue failed: 20".
     */
    public final boolean insertMappedValue(long mappedValue) {
        int insertMappedValueCode = this._755fdd63ca4ca1d376ab8b25a27a0b4e8a3d16e39421091bcf7b9dd4b4d950fb(mappedValue);
        if (insertMappedValueCode != 0) {
            Log2.logFormatted(logClass, "insertMappedValue failed: %x", insertMappedValueCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The comparison happens inside LibAbcSipCryptor; no Java fields of the two objects are
     * compared.
     */
    public final boolean equalsInput(SipCryptor other) {
        return this._64139efc983780516ab27e9d8d034e9e6acb04737748554970860713533f04db(other);
    }

    /**
     * Returns the int array from getCipherAttributes as is, passing verticalFlag through
     * unchanged.
     */
    public final int[] getRandomKeyOrder(boolean verticalFlag) {
        return this._b547fcfe753162ee6e3b4c71ca0a9edc240ff1ae3aaf724a29c728eadab85663(verticalFlag);
    }

    /**
     * On a nonzero code it logs the code, then throws a CodeException with that code and a message
     * in languageType's language. getValue is read only on success.
     */
    public final String getEncryptedValue(int outputType) throws CodeException {
        JniResult<String> jniResult = this._c376b1bc9707c46f4f5bbabdc2b51a1ca79099ed44c80382558a0ccb14c43dc8(outputType);
        if (!jniResult.isSuccess()) {
            Log2.logFormatted(logClass, "getEncryptedValue failed: %x", jniResult.getCode());
            throw new CodeException(jniResult.getCode(), SipUtils.getErrorMessage(jniResult.getCode(), this.languageType));
        } else {
            return jniResult.getValue();
        }
    }

    /**
     * Same pattern as insertMappedValue: a nonzero status is logged and gives false.
     */
    public final boolean deleteCharacter() {
        int deleteCharacterCode = this._e817d73f1e87e6f938ad5e9528c6787b380b9840d23708941f27b90307eebc12();
        if (deleteCharacterCode != 0) {
            Log2.logFormatted(logClass, "deleteCharacter failed: %x", deleteCharacterCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * A failure is only logged; the caller is not told.
     */
    public final void clearAllCharacters() {
        int clearAllCharactersCode = this._24736de1686a0697818524e07ff7b5bebb230b02cf459829ae41a37435182626();
        if (clearAllCharactersCode != 0) {
            Log2.logFormatted(logClass, "clearAllCharacters failed: %x", clearAllCharactersCode);
        }

    }

    /**
     * A failure is only logged; the caller is not told.
     */
    public final void setKeyAlgType(int keyAlgType) {
        int setKeyAlgTypeCode = this._2ea00b7d3b32d16505513277a0c654e35c4ea241ccfd1d2ca74105c1600228a7(keyAlgType);
        if (setKeyAlgTypeCode != 0) {
            Log2.logFormatted(logClass, "setKeyAlgType failed: %x", setKeyAlgTypeCode);
        }

    }

    /**
     * Same pattern as getEncryptedValue: a nonzero code is logged and then thrown as a
     * CodeException.
     */
    public final String getEncryptedClientRandom() throws CodeException {
        JniResult<String> jniResult = this._2367043cfb9fdc03452cd83a57993e967cec50a05559d2af4a20b2b8b7588b43();
        if (!jniResult.isSuccess()) {
            Log2.logFormatted(logClass, "getEncryptedClientRandom failed: %x", jniResult.getCode());
            throw new CodeException(jniResult.getCode(), SipUtils.getErrorMessage(jniResult.getCode(), this.languageType));
        } else {
            return jniResult.getValue();
        }
    }

    /**
     * Runs when the garbage collector reclaims the object, so the native side is released at no
     * fixed time. The finally block makes sure super.finalize runs even if uninitialize throws.
     */
    protected void finalize() throws Throwable {
        try {
            int uninitializeCode = this._f33040d751c07d4a528ff82590e3f357ad6d7f3f9e6883c630bc357d5ab084e1();
            if (uninitializeCode != 0) {
                Log2.logFormatted(logClass, "uninitializeSIPHandle failed: %x", uninitializeCode);
            }
        } finally {
            super.finalize();
        }

    }
}
