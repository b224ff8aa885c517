package com.selvetro.openbank.opensdk.common.ui.autosize;

/**
 * 适配哪些单位
 */
public class UnitsManager {
    private boolean supportDP = true;
    private boolean supportSP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        this.supportSubunits = supportSubunits;
        return this;
    }

    public boolean isSupportDP() {
        return supportDP;
    }

    public boolean isSupportSP() {
        return supportSP;
    }

    public Subunits getSupportSubunits() {
        return supportSubunits;
    }
}
