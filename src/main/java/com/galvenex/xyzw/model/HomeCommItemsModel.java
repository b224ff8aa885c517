/*
 * Mutable holder that pairs a user id with a list of ItemTreeModel entries through plain getters
 * and setters.
 */
package com.galvenex.xyzw.model;

import java.util.List;

public class HomeCommItemsModel {

    private String userId;
    private List<ItemTreeModel> tbItemInfoList;

    public String getUserId() {
        return userId;
    }

    public List<ItemTreeModel> getTbItemInfoList() {
        return tbItemInfoList;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the given list reference without copying it, so later changes to that list show
     * through the getter; null is accepted.
     */
    public void setTbItemInfoList(List<ItemTreeModel> tbItemInfoList) {
        this.tbItemInfoList = tbItemInfoList;
    }


}
