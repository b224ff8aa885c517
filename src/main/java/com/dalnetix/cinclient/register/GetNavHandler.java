package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

import java.util.ArrayList;

/**
 * 导航：取得IM服务器地址、域和各业务地址
 */
public class GetNavHandler extends BaseHttpHandler {

	// headers of the nav reply
	public static final byte NAV_IP_ENDPOINT = 1;
	public static final byte NAV_DOMAIN = 2;
	public static final byte NAV_SERVICE_MOBILE = 3;
	public static final byte NAV_BASE_QR_URL = 4;
	public static final byte NAV_APP_CENTER_URL = 5;
	public static final byte NAV_PWD_PATTERN = 6;
	public static final byte NAV_CHANNEL_URL = 7;
	public static final byte NAV_DOWNLOAD_URL = 8;
	public static final byte NAV_DOWNLOAD_DETAIL_URL = 9;
	public static final byte NAV_INVITATION_URL = 10;
	public static final byte NAV_FAQ_URL = 11;
	public static final byte NAV_AGREEMENT_URL = 12;
	public static final byte NAV_CRASH_URL = 13;
	public static final byte NAV_PUBLIC_HISTORY_URL = 14;
	public static final byte NAV_NEW_ENTERPRISE_URL = 15;
	public static final byte NAV_NEW_ENTERPRISE_PORTRAIT_URL = 16;
	public static final byte NAV_TOKEN_URL = 17;
	public static final byte NAV_REGION_VERSION = 18;
	public static final byte NAV_GROUP_AUTHORIZE_URL = 19;
	public static final byte NAV_GROUP_HISTORY_URL = 20;
	public static final byte NAV_PUBLIC_LIST_URL = 21;
	public static final byte NAV_WEBPATH_AUTHORIZE_URL = 22;
	public static final byte NAV_REGION = 23;

	public interface GetNavListener extends BaseHttpListener {
		public void onGetNavOK(String ipEndpoint, String domain, String servicemobile, GetNavInfo info);
	}

	/**
	 * 导航返回的业务地址
	 */
	public static class GetNavInfo {
		public String baseQRUrl;
		public String appCenterUrl;
		public String pwdPattern;
		public String channelUrl;
		public String downloadUrl;
		public String downloadDetailUrl;
		public String invitationUrl;
		public String faqUrl;
		public String agreementUrl;
		public String crashUrl;
		public String publicPlatformHistoryMessageUrl;
		public String newEnterpriseUrl;
		public String newEnterprisePortraitUrl;
		public String tokenUrl;
		public String groupAuthorizeUrl;
		public String groupHistoryMsgUrl;
		public String publicListUrl;
		public String webpathAuthorizeUrl;
		public long currentRegionVersion;
		public String[] currentRegions;
	}

	public void buildUrl(String serverAddr, String version, String mobile, int lv, long regionVersion) {
		_url = String.format(URL_GET_NAV, serverAddr, version, (mobile == null ? "" : CinBase64.encode(mobile.getBytes())), lv, regionVersion);
	}

	/**
	 * https variant, sent with handle1()
	 */
	public void buildUrl1(String serverAddr, String version, String mobile, int lv, long regionVersion) {
		_url = String.format(URL_GET_NAV1, serverAddr, version, (mobile == null ? "" : CinBase64.encode(mobile.getBytes())), lv, regionVersion);
	}

	@Override
	public void handleOk(CinMessage msg) {
		GetNavInfo info = new GetNavInfo();
		info.baseQRUrl = getString(msg, NAV_BASE_QR_URL);
		info.appCenterUrl = getString(msg, NAV_APP_CENTER_URL);
		info.pwdPattern = getString(msg, NAV_PWD_PATTERN);
		info.channelUrl = getString(msg, NAV_CHANNEL_URL);
		info.downloadUrl = getString(msg, NAV_DOWNLOAD_URL);
		info.downloadDetailUrl = getString(msg, NAV_DOWNLOAD_DETAIL_URL);
		info.invitationUrl = getString(msg, NAV_INVITATION_URL);
		info.faqUrl = getString(msg, NAV_FAQ_URL);
		info.agreementUrl = getString(msg, NAV_AGREEMENT_URL);
		info.crashUrl = getString(msg, NAV_CRASH_URL);
		info.publicPlatformHistoryMessageUrl = getString(msg, NAV_PUBLIC_HISTORY_URL);
		info.newEnterpriseUrl = getString(msg, NAV_NEW_ENTERPRISE_URL);
		info.newEnterprisePortraitUrl = getString(msg, NAV_NEW_ENTERPRISE_PORTRAIT_URL);
		info.tokenUrl = getString(msg, NAV_TOKEN_URL);
		info.groupAuthorizeUrl = getString(msg, NAV_GROUP_AUTHORIZE_URL);
		info.groupHistoryMsgUrl = getString(msg, NAV_GROUP_HISTORY_URL);
		info.publicListUrl = getString(msg, NAV_PUBLIC_LIST_URL);
		info.webpathAuthorizeUrl = getString(msg, NAV_WEBPATH_AUTHORIZE_URL);
		info.currentRegionVersion = msg.containsHeader(NAV_REGION_VERSION) ? msg.getHeader(NAV_REGION_VERSION).getInt64() : 0;
		ArrayList<String> regions = new ArrayList<String>();
		for (CinHeader h : msg.getHeaders(NAV_REGION)) {
			regions.add(h.getString());
		}
		info.currentRegions = regions.toArray(new String[0]);
		((GetNavListener) _listener).onGetNavOK(getString(msg, NAV_IP_ENDPOINT), getString(msg, NAV_DOMAIN),
				getString(msg, NAV_SERVICE_MOBILE), info);
	}

	private static String getString(CinMessage msg, byte type) {
		return msg.containsHeader(type) ? msg.getHeader(type).getString() : null;
	}
}
