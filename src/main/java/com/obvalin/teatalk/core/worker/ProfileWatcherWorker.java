/*
 * Limits navigation refreshes to one per interval through a single shared instance that remembers
 * the last time navigation was set. navCheck, when InnerProvider.local_query() is true, starts a
 * background fetch through BankRegisterWorker.getNavOnly once at least twelve hours have passed
 * since that time. navSetted records the current time in the same case, and otherwise forwards the
 * call through the AIDL manager.
 */
package com.obvalin.teatalk.core.worker;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.zhaohang.BankRegisterWorker;

/**
 * profile watch
 */
public class ProfileWatcherWorker {
    /**
     * Twelve hours in milliseconds, 43,200,000, which fits in an int.
     */
    private static final int NAV_UPDATE_INTERVAL  = 1000 * 60 * 60 * 12;
    private static ProfileWatcherWorker mWatcher = new ProfileWatcherWorker();

    private long                        mLastUpdateTm;


    public ProfileWatcherWorker() {
        // Starting at 0 makes the first check after startup exceed the interval, so a fetch
        // starts.
        mLastUpdateTm = 0L;
    }

    private static ProfileWatcherWorker inst() {
        return mWatcher;
    }

    public static void navCheck() {
        if (InnerProvider.local_query()) {
            Trace.T();
            inst().onLogined();
        } else {
            Trace.T("error");
        }
    }

    public static void navSetted() {
        if (InnerProvider.local_query()) {
            Trace.T("inner");
            inst().onNavSetted();
        } else {
            Trace.T("outter");
            RCSAppContext.getInstance().getAidlManager().navSetted();
        }
    }

    private void onLogined() {
        long new_tm = System.currentTimeMillis();
        long inter = new_tm - mLastUpdateTm;
        Trace.T("interval: " + inter + " last:" + mLastUpdateTm);

        // For example, if navigation was set 13 hours ago the gap is 46,800,000 ms and a fetch
        // starts; at 11 hours nothing happens.
        if (inter >= NAV_UPDATE_INTERVAL) {
            doUpdateNav();
        }
    }

    private void onNavSetted() {
        long new_tm = System.currentTimeMillis();
        Trace.T(new_tm);
        // Only navSetted moves this timestamp; starting a fetch does not, so checks keep fetching
        // until navigation is reported as set.
        mLastUpdateTm = new_tm;
    }

    private void doUpdateNav() {
        Trace.T();

        new Thread() {
            public void run() {
                ProfileWatcherWorker.this.doUpdateNavImpl();
            }
        }.start();
    }

    private void doUpdateNavImpl() {
        int account = 1;
        BankRegisterWorker worker = new BankRegisterWorker(CoreContext.getInstance().getContext(), account,
                CoreContext.getInstance().getSettingManager().getCommonSetting().getDomain());
        // Each callback only writes a trace, so the fetch result is not acted on here.
        worker.setListener(new BankRegisterWorker.RegisterWorkerListener(){
            @Override
            public void onRegAccountOK(long newid) {
                Trace.T();
            }

            @Override
            public void onLoginOk(long lastVisit, String identifier, String msisdn, String password, String sessionID, boolean newUser) {
                Trace.T();
            }

            @Override
            public void onRegisterFailed(String msg) {
                Trace.T();
            }
        });

        // A galvenex.im.http system property, when set, overrides the dispatcher's navigation
        // address.
        String navAddr = System.getProperty("galvenex.im.http", CoreContext.getInstance().mCoreDispatcher.getNavAddr());
        Trace.T("navaddr: " + navAddr);
        worker.getNavOnly(navAddr, CoreContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion());
    }

}
