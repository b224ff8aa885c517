/*
 * Drives an account-unregister flow with three network calls: sending a verification code, a
 * confirmation by login name, and the unregister request itself. Each call runs on the io
 * scheduler and delivers on the main thread. Each posts the reply's "respCode", or "-1" on a null
 * reply, an error or a thrown exception, into its own LiveData for the screen to observe. A step
 * index from 0 to 2 is published the same way. phoneNum, and for unregister also sessionId, must
 * be set before the calls that read them.
 */
package com.galvenex.xyzw.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.network.service.NetWorkService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class UnregisterVM extends LoginBaseVM {
    private String phoneNum;
    private String reasonStr = "";
    /**
     * Each LiveData is created lazily by its getter. The private posting helpers call that getter
     * first, so posting works before anything has observed it.
     */
    private MutableLiveData<String> stateCodeLD;
    private MutableLiveData<String> unregisterResultLD;
    private MutableLiveData<String> confirmResultLD;
    private MutableLiveData<Integer> currentStepLD;
    /**
     * The index is kept from 0 to 2 by setStep. It is volatile so that reads from other threads
     * see the latest write.
     */
    private volatile int currentStep = 0;
    private String sessionId;

    public int userLevel;
    public boolean caEnable = false;

    /**
     * postValue may be called from any thread; observers then receive the value on the main
     * thread. If several values are posted before it runs, only the last one is delivered.
     */
    private void confirmResult(String code) {
        getConfirmResultLD();
        confirmResultLD.postValue(code);
    }

    private void unregisterResult(String code) {
        getUnregisterResultLD();
        unregisterResultLD.postValue(code);
    }


    private void updateCodeState(String code) {
        getStateCodeLD();
        stateCodeLD.postValue(code);
    }

    /**
     * Sends phoneNum under the key "loginName". If the reply has no "respCode" key, getString
     * returns null and null is posted rather than "-1".
     */
    public void confirmFromCA() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("loginName", phoneNum);
            NetWorkService.ServiceFactory.create().confirmFromCA(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject value) {
                            if (value == null) {
                                confirmResult("-1");
                                return;
                            }
                            String respCode = value.getString("respCode");
                            confirmResult(respCode);
                        }

                        @Override
                        public void onError(Throwable e) {
                            confirmResult("-1");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // This only catches failures while the call is built and subscribed, for example if
            // the service factory throws. Failures of the request itself arrive in onError.
            confirmResult("-1");
        }
    }

    public LiveData<String> getConfirmResultLD() {
        if (confirmResultLD == null) {
            confirmResultLD = new MutableLiveData<>();
        }
        return confirmResultLD;
    }

    /**
     * The value is autoboxed into a fresh Integer on each call. It can change before observers of
     * currentStepLD see it, because setStep writes the field before the post is delivered.
     */
    public Integer getCurrentStep() {
        return currentStep;
    }

    public LiveData<Integer> getCurrentStepLD() {
        if (currentStepLD == null) {
            currentStepLD = new MutableLiveData<>();
        }
        return currentStepLD;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getReasonStr() {
        return reasonStr;
    }

    public String getSessionId() {
        return sessionId;
    }

    public LiveData<String> getStateCodeLD() {
        if (stateCodeLD == null) {
            stateCodeLD = new MutableLiveData<>();
        }
        return stateCodeLD;
    }

    /**
     * 注销结果监听
     */
    public LiveData<String> getUnregisterResultLD() {
        if (unregisterResultLD == null) {
            unregisterResultLD = new MutableLiveData<>();
        }
        return unregisterResultLD;
    }

    /**
     * 返回上一步
     *
     * @return true : 当前是第一步,不能返回
     */
    public boolean goBack() {
        // At step 2 it moves to step 1 and returns false. At step 0 it changes nothing and returns
        // true, which leaves the caller to close the flow.
        if (currentStep == 0) {
            return true;
        }
        setStep(currentStep - 1);
        return false;
    }

    /**
     * Posts its result to stateCodeLD and sends the phone number under the key "mobiles".
     */
    public void sendConfrimCode() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobiles", phoneNum);
            NetWorkService.ServiceFactory.create().getCodeFromXY(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject value) {
                            if (value == null) {
                                updateCodeState("-1");
                                return;
                            }
                            String respCode = value.getString("respCode");
                            updateCodeState(respCode);
                        }

                        @Override
                        public void onError(Throwable e) {
                            updateCodeState("-1");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            updateCodeState("-1");
        }
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 设置当前的步骤
     *
     * @param step 0,1,2
     */
    public void setStep(int step) {
        // A repeated step is ignored, so observers are not notified twice. Out-of-range values are
        // also ignored: from step 1, setStep(3) or setStep(-1) leave it at 1.
        if (currentStep != step && step < 3 && step >= 0) {
            // The field is updated at once while the post is delivered later, so goBack and
            // getCurrentStep already use the new step.
            currentStep = step;
            getCurrentStepLD();
            currentStepLD.postValue(step);
        }
    }

    /**
     * The code is passed in by the caller, while the phone number, reason and session are read
     * from fields set earlier. reasonStr starts as "", so the reason is an empty string unless
     * updateReason supplied one.
     */
    public void unregister(String code) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobiles", phoneNum);
            params.put("verifyCode", code);
            params.put("reason", reasonStr);
            params.put("sgasession", sessionId);
            NetWorkService.ServiceFactory.create().unregisterAccount(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject value) {
                            if (value == null) {
                                unregisterResult("-1");
                                return;
                            }
                            String respCode = value.getString("respCode");
                            unregisterResult(respCode);
                        }

                        @Override
                        public void onError(Throwable e) {
                            unregisterResult("-1");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            unregisterResult("-1");
        }
    }

    /**
     * Only the latest call is kept, and unregister reads it at the moment it is called.
     */
    public void updateReason(String reason) {
        reasonStr = reason;
    }
}
