package com.galvenex.xyzw.model;

/**
 * One hot search word from hotSearch's respData list.
 */
public class HotSearchMode {
    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
