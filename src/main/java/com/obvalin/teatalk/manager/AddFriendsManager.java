/*
 * Caches contact view models for adding friends, keyed by phone number and name joined with the
 * separator; callers can add, test, look up and remove entries by model or by a key string built
 * the same way.
 */
package com.obvalin.teatalk.manager;

import com.obvalin.teatalk.model.ContactItemViewModel;

import java.util.HashMap;

/**
 * this manager is used cached contact in the add friends page
 */
public class AddFriendsManager {

    /**
     * A key string passed in must match this format: telnum "123" and name "Ann" give "123#Ann".
     */
    public static final String KEY_SEPARATE = "#";
    
    /**
     * Models with the same telnum and name share one key, so a later put replaces the earlier
     * entry.
     */
    private HashMap<String, ContactItemViewModel> mContactMap = new HashMap<String, ContactItemViewModel>();

    public void clearAll() {
        mContactMap.clear();
    }
    
    
    public boolean contains(ContactItemViewModel model) {
        return mContactMap.containsKey(model.telnum + KEY_SEPARATE + model.name);
    }
    
    public ContactItemViewModel getAddingContact(String key) {
        return mContactMap.get(key);
    }
    
    public void putAddingContact(ContactItemViewModel model) {
        mContactMap.put(model.telnum + KEY_SEPARATE + model.name, model);
    }
    
    public void removeAddingContact(ContactItemViewModel model) {
        mContactMap.remove(model.telnum + KEY_SEPARATE + model.name);
    }
    public void removeAddingContact(String key) {
        mContactMap.remove(key);
    }
}
