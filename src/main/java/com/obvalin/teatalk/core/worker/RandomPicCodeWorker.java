/*
 * Fetches and checks picture verification codes against the configured HTTP address and relays the
 * outcome to one listener. getRandomPicCode and checkRandomPicCode each build a fresh handler,
 * register this object on it and run it; the handler calls back onGetPicCodeOK, onCheckPicCodeOK
 * or onHandleFailed, which forward to the listener. setListener must be called first, since these
 * forwarding methods use mListener with no null check.
 */
package com.obvalin.teatalk.core.worker;

import android.content.Context;

import com.dalnetix.cinclient.register.CheckRandomPicCodeHandler;
import com.dalnetix.cinclient.register.GetRandomPicCodeHandler;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.settings.CommonSetting;

import java.util.Locale;

public class RandomPicCodeWorker implements GetRandomPicCodeHandler.GetRandomPicCodeListener,
        CheckRandomPicCodeHandler.CheckRandomPicCodeListener
{
    /**
     * The address is chosen from env_key (or is "galvenex.im.http") when the object is created.
     */
    private String acpAddress = System.getProperty("galvenex.im.http", SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
    private String domain = null;
    private int language = 0;
    /**
     * Version string placed in the URL when a new code is requested.
     */
    private String clientVersion = "4.2.0";

    public interface RandomPicCodeWorkerListener
    {
        void onGetOk(String picCodeId, String picCodeUrl, byte[] picCodeBuf);
        void onCheckOk();
        void onFailed(String errMsg);
    }
    
    private RandomPicCodeWorkerListener mListener;

    /**
     * version is kept as the language; domain is read from the common settings only when a setting
     * manager exists, otherwise it stays null.
     */
    public RandomPicCodeWorker(Context context, int version)
    {
        this.language = version;
        if (RCSAppContext.getInstance().getSettingManager() != null)
        {
            domain = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getDomain();
        }
    }

    public RandomPicCodeWorker()
    {

    }

    public void setListener(RandomPicCodeWorkerListener listener)
    {
        this.mListener = listener;
    }

    public void checkRandomPicCode(String token, String picCode, String picCodeId)
    {
        try
        {
            CheckRandomPicCodeHandler handler = new CheckRandomPicCodeHandler();
            handler.buildUrl(acpAddress, token, picCode, picCodeId);
            handler.setListener(this);
            handler.handle();
        } catch (Exception e)
        {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    /** 根据设置中的语言返回语言版本：中文为 1，其他为 0 */
    public int getLanguage(CommonSetting commSetting)
    {
        String langCode = InternationalManager.getInstance().getLanguageCode(
                commSetting.getLanguageIndex());
        // Locale.CHINA.getLanguage() is "zh", so only an exact "zh" gives 1; a code such as
        // "zh_CN" gives 0, and a null code throws NullPointerException.
        if (langCode.equals(Locale.CHINA.getLanguage()))
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public void getRandomPicCode()
    {
        try
        {
            GetRandomPicCodeHandler handler = new GetRandomPicCodeHandler();
            handler.buildUrl(acpAddress, clientVersion);
            handler.setListener(this);
            handler.handle();
        } catch (Exception e)
        {
            e.printStackTrace();
            onHandleFailed(null);
        }
    }

    @Override
    public void onCheckPicCodeOK()
    {
        Trace.T();
        mListener.onCheckOk();
    }

    @Override
    public void onGetPicCodeOK(String picCodeId, String picCodeUrl, byte[] picCodeBuf)
    {
        Trace.T();
        mListener.onGetOk(picCodeId,picCodeUrl,picCodeBuf);
    }

    @Override
    public void onHandleFailed(String errorMsg)
    {
        Trace.T();
        mListener.onFailed(errorMsg);
    }
}
