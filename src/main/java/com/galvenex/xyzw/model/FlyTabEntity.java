/*
 * Fits a title and two icon values to the flyco tab layout's CustomTabEntity interface. The
 * constructor sets only the title.
 */
package com.galvenex.xyzw.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class FlyTabEntity implements CustomTabEntity {
    public String title;
    /**
     * Both icon fields are public ints that stay 0 unless assigned after construction.
     */
    public int selectedIcon;
    public int unSelectedIcon;
    public FlyTabEntity(String title) {
        this.title = title;
    }
    @Override
    public String getTabTitle() {
        return title;
    }
    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }
    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
