/*
 * Job service that reschedules itself to run about every 30 seconds. onStartCommand records the
 * isRestart extra and schedules the job. Each run of onStartJob first handles the FinAlarm: it
 * sets the next alarm 10000 ms out after a restart request, and otherwise checks the alarm. It
 * then starts CoreService by action unless CoreContext reports it is initialized, and finally
 * schedules the next run.
 */
package com.obvalin.teatalkavsdk.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;

@SuppressLint("NewApi")
public class Keep2 extends JobService {

    /**
     * Written in onStartCommand and read in onStartJob, which may run on different threads; it is
     * reset after one use.
     */
    private volatile boolean isRestart = false;

    private void checkRestart(){
        if (isRestart) {
            Trace.T("tomas isRestart setnextfinalarm");
            FinAlarmReceiver.setNextFinAlarm(this, 10000L);
            isRestart = false;
        }else{
            Trace.T("tomas checkalram");
            FinAlarmReceiver.checkAlarm(this);
        }
        if (CoreContext.getInstance() != null && CoreContext.getInstance().isInited()) {
            return;
        }
        Trace.T("tomas check");
        checkCoreService();
    }

    protected void checkCoreService() {
        Trace.T("tomas ");
        try {
            String PKG_NAME = getPackageName();
            Intent service = new Intent();
            service.setAction("com.obvalin.teatalkavsdk.service.CoreService");
            service.setPackage(PKG_NAME);
            startService(service);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkKeepService() {
        Trace.T("tomas");
        try {
            String PKG_NAME = getPackageName();
            Intent service = new Intent();
            service.setAction("com.obvalin.teatalkavsdk.service.KeepExist");
            service.setPackage(PKG_NAME);
            startService(service);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Trace.T("tomas Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Trace.T("Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Trace.T();
        if (intent != null) {
            isRestart = intent.getBooleanExtra("isRestart",false);
        }
        Trace.T("tomas" + " isRestart:" + isRestart);
        startSchedule();
        return START_STICKY;
    }

    /**
     * Milliseconds between job runs, used as latency, deadline, backoff or period.
     */
    static final long  TIME_INTERVAL = 30000;

    /**
     * Fixed job id, so cancelling and rescheduling it keeps a single job of this kind.
     */
    static int kJobId = 920;

    @Override
    public boolean onStartJob(JobParameters params) {
        Trace.T("tomas onstartjob");
        checkRestart();
        jobFinished(params, true);
        startSchedule();
        // All work is done synchronously, so false reports the job complete; the following run
        // comes from startSchedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Trace.T();
        // Returning true asks the scheduler to retry the job if it is stopped early.
        return true;
    }

    protected void startSchedule() {
        Trace.T("tomas");
        ComponentName componentname = new ComponentName(this, Keep2.class);
        JobInfo.Builder builder = new JobInfo.Builder(kJobId, componentname);
        // A persisted job survives device reboot, which requires the RECEIVE_BOOT_COMPLETED
        // permission.
        builder.setPersisted(true);
        // From Android N on, a one-shot job fires after 30000 ms, with the same deadline. Older
        // releases use a periodic job with that interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setMinimumLatency(TIME_INTERVAL)
                    .setOverrideDeadline(TIME_INTERVAL)
                    .setMinimumLatency(TIME_INTERVAL)
                    .setBackoffCriteria(TIME_INTERVAL,0)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        else builder.setPeriodic(TIME_INTERVAL);
        JobScheduler jobscheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Only kJobId is cancelled; other jobs this app scheduled are kept.
        jobscheduler.cancel(kJobId);
        jobscheduler.schedule(builder.build());
    }
}
