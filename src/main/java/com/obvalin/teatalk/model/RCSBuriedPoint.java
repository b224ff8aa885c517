/*
 * Plain mutable record of one usage entry: module, submodule, function and system ids, a click
 * count, a creation time, a user id, a mobile number and a free-text extra. Numeric fields start
 * at 0 and the strings at null.
 */
package com.obvalin.teatalk.model;

public class RCSBuriedPoint {
    /**
     * The fields are public, so direct access and the getters and setters below read and write the
     * same values.
     */
    public long mModule_id = 0;
    public String mMobile_number ;
    public long mSubmodule_id = 0;
    public long mFuction_id = 0;
    public long mSystem_id = 0;
    public long mClick_count = 0;
    public long mCreate_time = 0;
    public long userId = 0;
    public String other;
    
    public long getClick_count() {
        return mClick_count;
    }
    public long getCreate_time() {
        return mCreate_time;
    }
    public long getFuction_id() {
        return mFuction_id;
    }
    public String getMobileNumber() {
        return mMobile_number;
    }
    public long getModule_id() {
        return mModule_id;
    }
    public String getOther() {
        return other;
    }
    public long getSubmodule_id() {
        return mSubmodule_id;
    }
    public long getSystem_id() {
        return mSystem_id;
    }
    public long getUserId() {
        return userId;
    }
    public void setClick_count(long click_count) {
        this.mClick_count = click_count;
    }
    public void setCreate_time(long create_time) {
        this.mCreate_time = create_time;
    }
    public void setFuction_id(long fuction_id) {
        this.mFuction_id = fuction_id;
    }
    public void setMobileNumber(String mobile_number) {
        this.mMobile_number = mobile_number;
    }
    public void setModule_id(long module_id) {
        this.mModule_id = module_id;
    }
    public void setOther(String other) {
        this.other = other;
    }
    public void setSubmodule_id(long submodule_id) {
        this.mSubmodule_id = submodule_id;
    }
    public void setSystem_id(long system_id) {
        this.mSystem_id = system_id;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
   
}
