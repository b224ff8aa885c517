/*
 * Requests web-page authorization for a public account or a group by posting a hand-built body to
 * a URL taken from the common settings. The reply is parsed by text search rather than with a JSON
 * parser. request stores the result callback in mResult, which every outcome then uses. A parsed
 * data value and token go to onSuc, a missing field goes to onFailed with the message text, and a
 * base failure or an exception from handlePost also goes to onFailed.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.settings.CommonSetting;

import java.nio.ByteBuffer;

public class WebPageAuthorize extends BaseHttpHandler
{

    public static interface IWebPageAuthorizeResult
    {
        void onSuc(String key, String token);

        void onFailed(String error);
    }

    /**
     * Set by request and read by every callback path. A second request call replaces it.
     */
    IWebPageAuthorizeResult mResult;

    /**
     * Responses are parsed in the ByteBuffer overload. This overload does nothing.
     */
    @Override
    public void handleOk(CinMessage resp)
    {

    }

    /**
     * Finds token1 and deletes it, then returns the text up to the next toke2 and deletes that
     * text along with toke2. Each call therefore consumes its match, and later calls search only
     * what remains. For example, on data":"ab",x with tokens data":" and a quote, it returns ab
     * and leaves ,x. It returns null if either token is missing.
     */
    private String spanByToken(StringBuffer buff, String token1, String toke2)
    {
        int begin = buff.indexOf(token1);
        if (begin < 0)
        {
            return null;
        }

        buff.delete(begin, begin + token1.length());
        int end = buff.indexOf(toke2, begin);
        if (end < 0)
        {
            return null;
        }
        String result = buff.substring(begin, end);
        buff.delete(begin, end + toke2.length());
        return result;
    }

    @Override
    public void handleOk(ByteBuffer buff)
    {
        // Decodes the buffer's whole backing array with the platform default charset.
        StringBuffer strBuff = new StringBuffer(new String(buff.array()));

        String key = spanByToken(strBuff, "data\":\"", "\"");
        // Since the key match was already removed, the token search runs on what remains after it.
        String token = spanByToken(strBuff, "token\":\"", "\"");

        if (key == null || token == null)
        {
            // error is null when there is no message field, and it is passed to onFailed as is.
            String error = spanByToken(strBuff, "\"message\":\"", "\"");
            Trace.T("parse error data ");
            mResult.onFailed(error);
            return;
        }

        mResult.onSuc(key, token);
    }

    public void request(int type, long id, long from, String lastbody, String code,
            IWebPageAuthorizeResult result)
    {
        mResult = result;

        CommonSetting s = RCSAppContext.getInstance().getSettingManager()
                .getCommonSetting();

        // The body is built by hand. Keys are unquoted and code is wrapped in single quotes.
        StringBuffer buf = new StringBuffer("{\n");

        String url = null;
        // 5: public account, 2: group
        if (type == 5)
        {
             url = s.getWebPageAuthorizedUrl();
            buf.append("publicid");
            buf.append(":").append(id).append(",\n");

        }
        else if (type == 2)
        {
             buf.append("groupid");
             buf.append(":").append(id).append(",\n");
            url = s.getGroupAuthorizedUrl();
        }
        buf.append("id").append(":").append(from).append(",\n");
        buf.append("channelid").append(":").append(lastbody).append(",\n");
        buf.append("code").append(":").append("'").append(code).append("'\n}");

        // For a type other than 5 or 2, no id line is added and url stays null, so _url becomes a
        // single space.
        _url = url == null ? " " : url;

        _requestBody = buf.toString().getBytes();

        _userAgent = "CinMessage";

        // Failures from the base handler are forwarded to the result callback.
        setListener(new BaseHttpListener()
        {
            @Override
            public void onHandleFailed(String error)
            {
                mResult.onFailed(error);
            }
        });

        // Any exception from handlePost is reported through onFailed with an empty message.
        try {
            handlePost();
        }catch (Exception e){
            mResult.onFailed("");
        }

    }

}
