package com.obvalin.teatalk.database;

import android.app.Application;
import android.content.ContentResolver;

import org.robolectric.RuntimeEnvironment;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the core side as the core service does (SDKApp.initialize_core_service, CoreContext.init) and
 * opens a fresh user database, so DAOs run against real tables.
 */
public final class CoreDb {
    private static long sUser = 1000;

    private CoreDb() {
    }

    public static ContentResolver open() {
        Application app = RuntimeEnvironment.getApplication();
        if (CoreContext.getInstance() == null) {
            DirectoryBuilder.updateRootName(app.getPackageName());
            SDKApp.app().initialize_core_service(app);
            CoreContext.getInstance().init();
            // init() posts the rest of its start (directories, the active user) to the work thread: wait for it
            final CountDownLatch started = new CountDownLatch(1);
            CoreContext.getInstance().workHandler.post(new Runnable() {
                @Override
                public void run() {
                    started.countDown();
                }
            });
            try {
                started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ((DBUserProvider) CoreContext.getInstance().getProver(DBUserProvider.AUTHORITY)).initDBUserHelper(app, ++sUser);
        return app.getContentResolver();
    }
}
