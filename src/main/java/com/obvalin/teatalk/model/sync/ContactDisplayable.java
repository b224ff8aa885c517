package com.obvalin.teatalk.model.sync;

/** What a contact list shows of an entry. */
public interface ContactDisplayable {
    boolean isDisplay();

    String getDisplayName();

    String getPinyin();

    String getSearchPinyin();

    long getContactId();

    String getPortraitId();

    int getType();
}
