package com.obvalin.teatalk.common;

import com.obvalin.teatalk.model.ContactItemViewModel;

import java.util.Comparator;

/**
 * Sort orders shared by the SDK's lists.
 */
public class CommonComparator {

    /** Contacts in their natural (display) order. */
    public static Comparator<ContactItemViewModel> getContactModelComparator() {
        return new Comparator<ContactItemViewModel>() {
            @Override
            public int compare(ContactItemViewModel a, ContactItemViewModel b) {
                return a.compareTo(b);
            }
        };
    }
}
