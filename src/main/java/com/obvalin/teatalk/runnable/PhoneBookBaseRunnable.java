package com.obvalin.teatalk.runnable;

import android.content.ContentResolver;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;
import com.obvalin.teatalk.model.sync.SysContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the core's phone-book thread: reads the system phone book and keeps the mobile numbers
 * whose user ids are still to be fetched.
 */
public abstract class PhoneBookBaseRunnable implements Runnable {

    protected ContentResolver mCr = CoreContext.getInstance().getContext().getContentResolver();

    /** Mobile numbers of newly added phone-book contacts, to be looked up as users. */
    protected List<String> mGetUserIdList;

    protected LinkedList<SysContact> loadLocalPhoneBook() {
        String countryCode = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
        return SysContactDAO.readAllContactList(mCr, countryCode);
    }

    /** numberToName maps each new contact's mobile number to its name. */
    protected void buildGetUserIdList(HashMap<String, String> numberToName) {
        mGetUserIdList = new ArrayList<String>(numberToName.keySet());
    }
}
