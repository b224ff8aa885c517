/*
 * Checks an account over http. buildUrl puts the Base64-encoded user and lv into the na and cid
 * parameters. A success reply yields the code id from header 19, or 0 when that header is absent,
 * and failure replies go to onHandleFailed.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;

/**
 * 校验用户帐号
 */
public class CheckAccountHandler extends BaseHttpHandler {

	public interface CheckAccountListener extends BaseHttpListener {
		/**
		 * 验证成功
		 * @param codeId 验证码id
		 */
		public void onCheckAccountOK(long codeId);
	}

	
	
	/**
	 * 设置请求url
	 * @param serverIp
	 * @param user
	 * @param lv
	 */
	public void buildUrl(String serverIp,String user,String lv) {
        _url = String.format("http://%s/checkacount?na=%s&cid=%s", serverIp, CinBase64.encode(user.getBytes()), CinBase64.encode(lv.getBytes()));
        Trace.T(_url);
	}
	/**
	 * 请求成功后成功的操作
	 */
	@Override
	public void handleOk(CinMessage msg) {
		long codeId = 0;
		if(msg.containsHeader((byte) 19))
			codeId = msg.getHeader((byte) 19).getInt64();
	    ((CheckAccountListener)this._listener).onCheckAccountOK(codeId);
	}
	/**
	 * 错误处理
	 */
	@Override
	protected boolean dealWithFailed(CinMessage msg) {
		// For a -127 reply, the body text (or null) goes to the listener, and false keeps the base
		// from reporting. A null msg (timeout) returns true, so the base reports 4001.
		if(msg != null) {
			if(msg.isMethod((byte) -127)) {
				((CheckAccountListener)this._listener).onHandleFailed(msg.getBody() == null ? null : msg.getBody().getString());
				return false;
			}
			((CheckAccountListener)this._listener).onHandleFailed(null);
		}
		return true;
	}
	
}
