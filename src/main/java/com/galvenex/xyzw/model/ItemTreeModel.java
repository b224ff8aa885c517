/*
 * Holds one node of an item tree as plain mutable state, with one getter and one setter per field
 * and no logic beyond storing and returning values. The outer ItemTreeModel is the root. Its
 * itemInfos list holds ItemInfosBean nodes, and each ItemInfosBean has its own itemInfos list of
 * the same type, so children can nest to any depth. The two classes share most field names but not
 * all their types: itemName, itemTitle, thrdParm, thrdUrl and titileId are String on one side and
 * Object on the other. Copying a node between the two levels therefore needs casts or conversions.
 * Nothing is computed, validated or synchronized, so callers own every value and every ordering of
 * calls.
 */
package com.galvenex.xyzw.model;

import java.util.List;

/**
 * Root of the tree. Equality and hashing are inherited from Object, since neither is overridden
 * here, so two models with identical field values are still unequal and hash differently.
 */
public class ItemTreeModel {
    /**
     * Object-typed fields accept any value, including a Number, Map or String. Whoever reads one
     * must check or cast its runtime type, because these getters give no narrower type.
     */
    private Object assembName;
    private String assembPath;
    private Object ctrElevl;
    /**
     * Plain String with no link to the itemInfos nesting. Nothing in this class checks that a
     * child's fatherItemId matches the itemId of the node whose list holds it.
     */
    private String fatherItemId;
    private Object itemBackid;
    private Object itemFrontid;
    /**
     * String, so ids compare by value only through equals. Nothing here enforces uniqueness across
     * the tree.
     */
    private String itemId;
    private Object itemIntrd;
    private String itemNum;
    private String itemOthid;
    private Object itemSubtitle;
    private Object itemTitle;
    private String itemType;
    /**
     * With get/set property naming, getItemgFlag and setItemgFlag expose a property named
     * itemgFlag, lowercase g included. Renaming the field alone leaves the accessors and that
     * property name unchanged.
     */
    private String itemgFlag;
    private Object loadAddres;
    private Object modDate;
    private Object operCtr;
    private Object operPath;
    private Object operator;
    private String pictId;
    private String pictName;
    private Object pictType;
    private Object priotFlag;
    private Object state;
    private Object thrdId;
    private Object thrdUrl;
    private Object titileId;
    /**
     * The txtHold series runs from 1 to 10. txtHold5 is declared further down with itemName and
     * thrdParm, so all ten exist even though the list here skips it.
     */
    private Object txtHold1;
    private Object txtHold10;
    private Object txtHold2;
    private Object txtHold3;
    private Object txtHold4;
    private Object txtHold6;
    private Object txtHold7;
    private Object txtHold8;
    private Object txtHold9;
    private String upAddres;
    /**
     * Kept as raw Strings with no parsing or range check. validBegin may be later than validEnd or
     * absent, and comparing them is left entirely to callers.
     */
    private String validBegin;
    private String validEnd;

    /**
     * Children of this root. It stays null until setItemInfos is called, because no constructor
     * initialises it, so code that iterates it must handle null as well as an empty list.
     */
    private List<ItemInfosBean> itemInfos;

    /**
     * These three fields are the only ones the three-argument constructor fills. Every other field
     * starts as null there too.
     */
    private String itemName;
    private Object thrdParm;
    private Object txtHold5;

    /**
     * Leaves every field null, including itemInfos. Values arrive afterwards through the setters
     * in any order, since no setter depends on another.
     */
    public ItemTreeModel() {}

    /**
     * Every getter returns the stored reference as it is, or null if nothing was set. Mutable
     * objects kept in Object fields can therefore be changed through the returned reference.
     */
    public Object getAssembName() {
        return assembName;
    }

    public String getAssembPath() {
        return assembPath;
    }

    public Object getCtrElevl() {
        return ctrElevl;
    }

    public String getFatherItemId() {
        return fatherItemId;
    }

    public Object getItemBackid() {
        return itemBackid;
    }

    public Object getItemFrontid() {
        return itemFrontid;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Returns the same List instance given to setItemInfos, not a copy. Adding or removing
     * children through it changes this model's tree directly.
     */
    public List<ItemInfosBean> getItemInfos() {
        return itemInfos;
    }

    public Object getItemIntrd() {
        return itemIntrd;
    }

    /**
     * String here, while ItemInfosBean.getItemName returns Object. Moving a child's name into a
     * root needs a cast or a conversion such as String.valueOf.
     */
    public String getItemName() {
        return itemName;
    }

    public String getItemNum() {
        return itemNum;
    }

    public String getItemOthid() {
        return itemOthid;
    }

    public Object getItemSubtitle() {
        return itemSubtitle;
    }

    public Object getItemTitle() {
        return itemTitle;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemgFlag() {
        return itemgFlag;
    }

    public Object getLoadAddres() {
        return loadAddres;
    }

    public Object getModDate() {
        return modDate;
    }

    public Object getOperCtr() {
        return operCtr;
    }

    public Object getOperPath() {
        return operPath;
    }

    public Object getOperator() {
        return operator;
    }

    public String getPictId() {
        return pictId;
    }

    public String getPictName() {
        return pictName;
    }

    public Object getPictType() {
        return pictType;
    }

    public Object getPriotFlag() {
        return priotFlag;
    }

    public Object getState() {
        return state;
    }

    public Object getThrdId() {
        return thrdId;
    }

    /**
     * Returns Object even though the three-argument constructor only ever stores a String here.
     * setThrdParm accepts any Object, so a caller cannot rely on getting a String back.
     */
    public Object getThrdParm() {
        return thrdParm;
    }

    public Object getThrdUrl() {
        return thrdUrl;
    }

    public Object getTitileId() {
        return titileId;
    }

    public Object getTxtHold1() {
        return txtHold1;
    }

    public Object getTxtHold10() {
        return txtHold10;
    }

    public Object getTxtHold2() {
        return txtHold2;
    }

    public Object getTxtHold3() {
        return txtHold3;
    }

    public Object getTxtHold4() {
        return txtHold4;
    }

    public Object getTxtHold5() {
        return txtHold5;
    }

    public Object getTxtHold6() {
        return txtHold6;
    }

    public Object getTxtHold7() {
        return txtHold7;
    }

    public Object getTxtHold8() {
        return txtHold8;
    }

    public Object getTxtHold9() {
        return txtHold9;
    }

    public String getUpAddres() {
        return upAddres;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }

    /**
     * Setters assign straight to their field without null checks, trimming or type checks. Passing
     * null clears the value, and calling one twice keeps only the last argument.
     */
    public void setAssembName(Object assembName) {
        this.assembName = assembName;
    }

    public void setAssembPath(String assembPath) {
        this.assembPath = assembPath;
    }

    public void setCtrElevl(Object ctrElevl) {
        this.ctrElevl = ctrElevl;
    }

    public void setFatherItemId(String fatherItemId) {
        this.fatherItemId = fatherItemId;
    }

    public void setItemBackid(Object itemBackid) {
        this.itemBackid = itemBackid;
    }

    public void setItemFrontid(Object itemFrontid) {
        this.itemFrontid = itemFrontid;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Stores the caller's list by reference. Later changes the caller makes to that list show up
     * in getItemInfos, and sharing one list between two models makes them share children.
     */
    public void setItemInfos(List<ItemInfosBean> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public void setItemIntrd(Object itemIntrd) {
        this.itemIntrd = itemIntrd;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public void setItemOthid(String itemOthid) {
        this.itemOthid = itemOthid;
    }

    public void setItemSubtitle(Object itemSubtitle) {
        this.itemSubtitle = itemSubtitle;
    }

    public void setItemTitle(Object itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemgFlag(String itemgFlag) {
        this.itemgFlag = itemgFlag;
    }

    public void setLoadAddres(Object loadAddres) {
        this.loadAddres = loadAddres;
    }

    public void setModDate(Object modDate) {
        this.modDate = modDate;
    }

    public void setOperCtr(Object operCtr) {
        this.operCtr = operCtr;
    }

    public void setOperPath(Object operPath) {
        this.operPath = operPath;
    }

    public void setOperator(Object operator) {
        this.operator = operator;
    }

    public void setPictId(String pictId) {
        this.pictId = pictId;
    }

    public void setPictName(String pictName) {
        this.pictName = pictName;
    }

    public void setPictType(Object pictType) {
        this.pictType = pictType;
    }

    public void setPriotFlag(Object priotFlag) {
        this.priotFlag = priotFlag;
    }

    public void setState(Object state) {
        this.state = state;
    }

    public void setThrdId(Object thrdId) {
        this.thrdId = thrdId;
    }

    public void setThrdParm(Object thrdParm) {
        this.thrdParm = thrdParm;
    }

    public void setThrdUrl(Object thrdUrl) {
        this.thrdUrl = thrdUrl;
    }

    public void setTitileId(Object titileId) {
        this.titileId = titileId;
    }

    public void setTxtHold1(Object txtHold1) {
        this.txtHold1 = txtHold1;
    }

    public void setTxtHold10(Object txtHold10) {
        this.txtHold10 = txtHold10;
    }

    public void setTxtHold2(Object txtHold2) {
        this.txtHold2 = txtHold2;
    }

    public void setTxtHold3(Object txtHold3) {
        this.txtHold3 = txtHold3;
    }

    public void setTxtHold4(Object txtHold4) {
        this.txtHold4 = txtHold4;
    }

    public void setTxtHold5(Object txtHold5) {
        this.txtHold5 = txtHold5;
    }

    public void setTxtHold6(Object txtHold6) {
        this.txtHold6 = txtHold6;
    }

    public void setTxtHold7(Object txtHold7) {
        this.txtHold7 = txtHold7;
    }

    public void setTxtHold8(Object txtHold8) {
        this.txtHold8 = txtHold8;
    }

    public void setTxtHold9(Object txtHold9) {
        this.txtHold9 = txtHold9;
    }

    public void setUpAddres(String upAddres) {
        this.upAddres = upAddres;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    /**
     * Sets only itemName, thrdParm and txtHold5. For example, new ItemTreeModel("a", "b", null)
     * gives getItemName() "a", getThrdParm() "b" and null for all else, itemInfos included.
     */
    public ItemTreeModel(String itemName, String thrdParm, Object txtHold5) {
        this.itemName = itemName;
        this.thrdParm = thrdParm;
        this.txtHold5 = txtHold5;
    }

    /**
     * Static nested class, so instances hold no reference to an enclosing ItemTreeModel and can be
     * built on their own. A node's parent is known only to whichever list contains it.
     */
    public static class ItemInfosBean {
        private Object assembName;
        private String assembPath;

        public Object getAssembName() {
            return assembName;
        }

        public String getAssembPath() {
            return assembPath;
        }

        public Object getCtrElevl() {
            return ctrElevl;
        }

        public String getFatherItemId() {
            return fatherItemId;
        }

        public Object getItemBackid() {
            return itemBackid;
        }

        public Object getItemFrontid() {
            return itemFrontid;
        }

        public String getItemId() {
            return itemId;
        }

        /**
         * Same element type as the enclosing class's list, which is what makes the structure
         * recursive. A walk over the whole tree recurses through getItemInfos until it reaches a
         * null or empty list.
         */
        public List<ItemInfosBean> getItemInfos() {
            return itemInfos;
        }

        public Object getItemIntrd() {
            return itemIntrd;
        }

        /**
         * Object here, unlike the String of the root's getItemName. The constructor below stores a
         * String, but setItemName accepts any value.
         */
        public Object getItemName() {
            return itemName;
        }

        public String getItemNum() {
            return itemNum;
        }

        public String getItemOthid() {
            return itemOthid;
        }

        public Object getItemSubtitle() {
            return itemSubtitle;
        }

        /**
         * String here but Object on the root. A root's itemTitle cannot be passed to setItemTitle
         * without a cast.
         */
        public String getItemTitle() {
            return itemTitle;
        }

        public String getItemType() {
            return itemType;
        }

        public String getItemgFlag() {
            return itemgFlag;
        }

        public Object getLoadAddres() {
            return loadAddres;
        }

        public Object getModDate() {
            return modDate;
        }

        public Object getOperCtr() {
            return operCtr;
        }

        public Object getOperPath() {
            return operPath;
        }

        public Object getOperator() {
            return operator;
        }

        public String getPictId() {
            return pictId;
        }

        public String getPictName() {
            return pictName;
        }

        public Object getPictType() {
            return pictType;
        }

        public Object getPriotFlag() {
            return priotFlag;
        }

        public Object getState() {
            return state;
        }

        public Object getThrdId() {
            return thrdId;
        }

        /**
         * String here, while the root's thrdParm is Object. Copying root to child needs a cast,
         * and child to root needs none.
         */
        public String getThrdParm() {
            return thrdParm;
        }

        /**
         * thrdUrl and titileId are String here but Object on the root. The same cast rule applies
         * when moving values between levels.
         */
        public String getThrdUrl() {
            return thrdUrl;
        }

        public String getTitileId() {
            return titileId;
        }

        public Object getTxtHold1() {
            return txtHold1;
        }

        public Object getTxtHold10() {
            return txtHold10;
        }

        public Object getTxtHold2() {
            return txtHold2;
        }

        public Object getTxtHold3() {
            return txtHold3;
        }

        public Object getTxtHold4() {
            return txtHold4;
        }

        public Object getTxtHold5() {
            return txtHold5;
        }

        public Object getTxtHold6() {
            return txtHold6;
        }

        public Object getTxtHold7() {
            return txtHold7;
        }

        public Object getTxtHold8() {
            return txtHold8;
        }

        public Object getTxtHold9() {
            return txtHold9;
        }

        public String getUpAddres() {
            return upAddres;
        }

        public String getValidBegin() {
            return validBegin;
        }

        public String getValidEnd() {
            return validEnd;
        }

        public void setAssembName(Object assembName) {
            this.assembName = assembName;
        }

        public void setAssembPath(String assembPath) {
            this.assembPath = assembPath;
        }

        public void setCtrElevl(Object ctrElevl) {
            this.ctrElevl = ctrElevl;
        }

        public void setFatherItemId(String fatherItemId) {
            this.fatherItemId = fatherItemId;
        }

        public void setItemBackid(Object itemBackid) {
            this.itemBackid = itemBackid;
        }

        public void setItemFrontid(Object itemFrontid) {
            this.itemFrontid = itemFrontid;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /**
         * Stores the reference as given, so a bean can be put into its own list or into a
         * descendant's list. A recursive walk over such a cycle would never end, since nothing
         * here detects it.
         */
        public void setItemInfos(List<ItemInfosBean> itemInfos) {
            this.itemInfos = itemInfos;
        }

        public void setItemIntrd(Object itemIntrd) {
            this.itemIntrd = itemIntrd;
        }

        /**
         * Accepts any Object, so a child's name may be a non-String even though the three-argument
         * constructor takes a String.
         */
        public void setItemName(Object itemName) {
            this.itemName = itemName;
        }

        public void setItemNum(String itemNum) {
            this.itemNum = itemNum;
        }

        public void setItemOthid(String itemOthid) {
            this.itemOthid = itemOthid;
        }

        public void setItemSubtitle(Object itemSubtitle) {
            this.itemSubtitle = itemSubtitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public void setItemgFlag(String itemgFlag) {
            this.itemgFlag = itemgFlag;
        }

        public void setLoadAddres(Object loadAddres) {
            this.loadAddres = loadAddres;
        }

        public void setModDate(Object modDate) {
            this.modDate = modDate;
        }

        public void setOperCtr(Object operCtr) {
            this.operCtr = operCtr;
        }

        public void setOperPath(Object operPath) {
            this.operPath = operPath;
        }

        public void setOperator(Object operator) {
            this.operator = operator;
        }

        public void setPictId(String pictId) {
            this.pictId = pictId;
        }

        public void setPictName(String pictName) {
            this.pictName = pictName;
        }

        public void setPictType(Object pictType) {
            this.pictType = pictType;
        }

        public void setPriotFlag(Object priotFlag) {
            this.priotFlag = priotFlag;
        }

        public void setState(Object state) {
            this.state = state;
        }

        public void setThrdId(Object thrdId) {
            this.thrdId = thrdId;
        }

        /**
         * Narrower than the root's setThrdParm(Object). Only Strings can be stored, and null is
         * still allowed.
         */
        public void setThrdParm(String thrdParm) {
            this.thrdParm = thrdParm;
        }

        public void setThrdUrl(String thrdUrl) {
            this.thrdUrl = thrdUrl;
        }

        public void setTitileId(String titileId) {
            this.titileId = titileId;
        }

        /**
         * Like the root's txtHold setters, these store anything without conversion.
         */
        public void setTxtHold1(Object txtHold1) {
            this.txtHold1 = txtHold1;
        }

        public void setTxtHold10(Object txtHold10) {
            this.txtHold10 = txtHold10;
        }

        public void setTxtHold2(Object txtHold2) {
            this.txtHold2 = txtHold2;
        }

        public void setTxtHold3(Object txtHold3) {
            this.txtHold3 = txtHold3;
        }

        public void setTxtHold4(Object txtHold4) {
            this.txtHold4 = txtHold4;
        }

        public void setTxtHold5(Object txtHold5) {
            this.txtHold5 = txtHold5;
        }

        public void setTxtHold6(Object txtHold6) {
            this.txtHold6 = txtHold6;
        }

        public void setTxtHold7(Object txtHold7) {
            this.txtHold7 = txtHold7;
        }

        public void setTxtHold8(Object txtHold8) {
            this.txtHold8 = txtHold8;
        }

        public void setTxtHold9(Object txtHold9) {
            this.txtHold9 = txtHold9;
        }

        public void setUpAddres(String upAddres) {
            this.upAddres = upAddres;
        }

        public void setValidBegin(String validBegin) {
            this.validBegin = validBegin;
        }

        public void setValidEnd(String validEnd) {
            this.validEnd = validEnd;
        }

        /**
         * Fields declared after the methods that use them. Java resolves field access by name, not
         * by position, so moving this block changes nothing.
         */
        private Object ctrElevl;
        private String fatherItemId;
        private Object itemBackid;
        private Object itemFrontid;
        private String itemId;
        /**
         * Nested child list. It starts null on both constructors and is only filled by
         * setItemInfos.
         */
        private List<ItemInfosBean> itemInfos;
        private Object itemIntrd;
        private Object itemName;
        private String itemNum;
        private String itemOthid;
        private Object itemSubtitle;
        private String itemTitle;
        private String itemType;
        private String itemgFlag;
        private Object loadAddres;
        private Object modDate;
        private Object operCtr;
        private Object operPath;
        private Object operator;
        private String pictId;
        private String pictName;
        private Object pictType;
        private Object priotFlag;
        private Object state;
        private Object thrdId;
        private String thrdParm;
        private String thrdUrl;
        private String titileId;
        private Object txtHold1;
        private Object txtHold10;
        private Object txtHold2;
        private Object txtHold3;
        private Object txtHold4;
        private Object txtHold5;
        private Object txtHold6;
        private Object txtHold7;
        private Object txtHold8;
        private Object txtHold9;
        private String upAddres;
        private String validBegin;
        private String validEnd;

        /**
         * Leaves every field null. A child built this way has no children until setItemInfos is
         * called.
         */
        public ItemInfosBean() {}

        /**
         * Sets itemName, thrdUrl and txtHold5, not thrdParm as the root's constructor does. For
         * example, new ItemInfosBean("n", "u", 1) gives getThrdUrl() "u", getThrdParm() null and
         * getTxtHold5() 1.
         */
        public ItemInfosBean(String itemName, String thrdUrl, Object txtHold5) {
            this.itemName = itemName;
            this.thrdUrl = thrdUrl;
            this.txtHold5 = txtHold5;
        }
    }
}
