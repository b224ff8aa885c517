/*
 * Wraps a SipCryptor that is created in the constructor and holds typed keys as mapped values. The
 * buffer also keeps its own count of them. Setup calls set the key algorithm, server random and
 * key order. recordKey and removeLast then add and remove keys, and getEncryptedResult packs the
 * encrypted input and client random into a SipResult. Most methods become no-ops or return false
 * or null when the cryptor is null.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipcryptor.SipCryptor;

import java.util.List;

public class SipInputBuffer {

    /**
     * Changes only when the cryptor reports a successful insert or delete, so it matches accepted
     * keys; e.g. three recorded keys and one removal give 2.
     */
    private int inputCount = 0;

    public SipInputBuffer() {
        this.cryptor = SipCryptor.create();
    }

    protected SipCryptor cryptor;

    public final void clear() {

        if (null != cryptor) {

            cryptor.clearAllCharacters();

            // The count is reset only if the cryptor exists and was asked to clear.
            inputCount = 0;

        }

    }

    public final void setKeyAlgType(int keyAlgType) {

        if (null != cryptor) {

            cryptor.setKeyAlgType(keyAlgType);

        }

    }

    public final void setServerRandom(String serverRandom) {

        if (null != cryptor) {

            cryptor.setServerRandom(serverRandom);

        }

    }

    public final void setKeyOrder(List<String> keyOrder) {

        if (null != cryptor) {

            cryptor.insertCharacters(keyOrder);

        }

    }

    public final boolean recordKey(long keyId) {

        if (null != cryptor) {

            boolean inserted = cryptor.insertMappedValue(keyId);

            if (inserted) {

                inputCount++;

            }

            return inserted;

        }

        return false;
    }


    /**
     * Compares the two cryptors' inputs; a null other or a missing own cryptor gives false.
     */
    public final boolean isSameAs(SipInputBuffer other) {

        if (null != this.cryptor && null != other) {

            return this.cryptor.equalsInput(other.cryptor);

        } else {

            return false;

        }

    }

    /**
     * Without a cryptor this returns null, so callers must check.
     */
    public final int[] getPositions(boolean outputSorted) {

        if (null != cryptor) {

            return cryptor.getRandomKeyOrder(outputSorted);

        }

        return null;
    }

    /**
     * Both values come from the same cryptor, so the encrypted input and random number belong
     * together.
     */
    public final SipResult getEncryptedResult(int keyboardType) throws CodeException {

        SipResult result = new SipResult();

        result.setEncryptInput(this.cryptor.getEncryptedValue(keyboardType));

        result.setEncryptRandomNum(this.cryptor.getEncryptedClientRandom());

        return result;
    }

    public final boolean removeLast() {

        if (null != cryptor) {

            boolean deleted = cryptor.deleteCharacter();

            if (deleted) {

                inputCount--;

            }

            return deleted;

        }
        return false;
    }

    /**
     * 获取当前缓冲的输入字符长度
     *
     * @return 输入长度
     */
    public final int getInputCount() {
        return inputCount;
    }


}
