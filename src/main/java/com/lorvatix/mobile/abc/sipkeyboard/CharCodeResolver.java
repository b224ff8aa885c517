/*
 * Maps a typed character to a numeric code through the keyboard's SipCryptor, using only the first
 * char of the string.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.sipcryptor.SipCryptor;
import com.lorvatix.mobile.abc.sipkeyboard.codes.CharValueProvider;

final class CharCodeResolver implements CharValueProvider {

    private SecurityKeyboard keyboard;

    CharCodeResolver(SecurityKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final long resolveCharCode(String character) {

        SipCryptor cryptor = keyboard.cryptor;

        if (null != character && !character.isEmpty()) {

            return cryptor._10b7a8807832e0b6748db0e6fc0f6baa8815c92371f63d95c165d68b33b57df3(character.charAt(0));

        } else {

            // Null or empty strings yield -1 without calling the cryptor.
            return -1L;

        }

    }

}
