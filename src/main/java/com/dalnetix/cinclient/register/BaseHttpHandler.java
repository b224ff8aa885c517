/*
 * Base for the register handlers. A subclass fills _url, usually by formatting one of the
 * templates below, and sets a listener; then one of the send methods runs. handle and handlePost
 * go through the shared HttpClient and get their results in callbacks, while handle1 and
 * httpsRequest read the reply on the calling thread through an HttpsURLConnection. handle and
 * handle1 Base64-decode the reply into a CinMessage and pass a method code of -128 to
 * handleOk(CinMessage). Any other reply becomes a numeric or "4021:" error code for the listener,
 * after dealWithFailed decides whether the base class still reports it. handlePost and
 * httpsRequest hand raw bytes to handleOk(ByteBuffer) instead.
 */
package com.dalnetix.cinclient.register;

import android.text.TextUtils;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.http.HttpClient;
import com.dalnetix.http.common.HttpResponseReceived;
import com.dalnetix.http.message.HttpMethod;
import com.dalnetix.http.message.HttpRequest;
import com.dalnetix.http.message.HttpResponse;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * http请求类的抽象，提供http请求的基本功能
 */
public  abstract class BaseHttpHandler {

	/**
	 * Only handlePost sends this, as the User-Agent header, and only when it is non-empty.
	 */
	protected String _userAgent;
	/**
	 * Templates for String.format, filled in placeholder order; a missing argument, or a String
	 * where %d stands, makes format throw.
	 */
	static protected final String URL_GET_SMS_CODE = "http://%s/getrandomcodeforregister?cver=android_%s&id=%s&lv=%d";
	static protected final String URL_GET_PIC_CODE = "http://%s/getpiccode?cver=android_%s&id=%s";
	static protected final String URL_GET_SMS_CODE_WITH_PIC = "http://%s/getrandomcodeforregister?cver=android_%s&id=%s&lv=%d&pid=%s&pc=%s";

	static protected final String URL_CHECK_RANDOM_PIC_CODE = "http://%s/checkgetrandompiccode?id=%s&pid=%s&pc=%s";
	static protected final String URL_GET_RANDOM_PIC_CODE = "http://%s/getrandompiccode?cver=android_%s";
	static protected final String URL_CHECK_UPDATE = "http://%s/nav/checkversion?cver=android_%s&id=%s&lv=%d";
	static protected final String URL_REGISTER  = "http://%s/registeruserbytoken?cver=android_%s&id=%s&rd=%s&dev=%s&na=%s&lv=%d";
	static protected final String URL_GET_SMS_CODE_BY_ID_AND_NUM = "http://%s/getrandomcodeforforget?na=%s&cid=%s";
	static protected final String URL_RESET_PWD = "http://%s/resetpwd?cver=android_%s&id=%s&rd=%s&p=%s&lv=%d";
	static protected final String URL_GET_SMS_CODE_RESET_PWD = "http://%s/getrandomcodeforchangepwd?cver=android_%s&id=%s&lv=%d";
	static protected final String URL_CHECKPWD = "http://%s/checkpwd?cver=android_%s&id=%s&rd=%s&dev=%s&na=%s&lv=%d";
	static protected final String URL_GET_NAV = "http://%s/nav/nav?cver=android_%s&id=%s&lv=%d&rver=%d";
	/**
	 * handle1 casts the connection to HttpsURLConnection, so it needs an https URL such as this
	 * one; an http URL there throws ClassCastException, which is reported as 4003.
	 */
	static protected final String URL_GET_NAV1 = "https://%s/nav/nav?cver=android_%s&id=%s&lv=%d&rver=%d";
	static protected final String URL_GET_SMS_CODE_RESET_PWD_WITH_PIC = "http://%s/getrandomcodeforchangepwd?cver=android_%s&id=%s&lv=%d&pid=%s&pc=%s";
	
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
	// IDAM相关
	protected static final String IDAM_CREATE_ID = "http://%s/createidamid?id=%s&key=%s&mo=%s&em=%s&dev=%s&lv=%d";	// 请求创建id的key
	protected static final String IDAM_BIND_ID = "http://%s/bindidamid?id=%s&pwd=%s&uid=%s&token=%s&dev=%s&lv=%d";	// 绑定id
	protected static final String IDAM_VERIFY_ID = "http://%s/verifyidamid?id=%s&dev=%s&lv=%d";						// 检验要注册的id是否可用
	protected static final String IDAM_GET_PUBLIC_KEY = "http://%s/getpublickeyforidam?id=%s&key=%s&dev=%s&lv=%d";	// 获取验证码请求的公钥
	protected static final String IDAM_SEND_OTP = "http://%s/sendidamotp?id=%s&key=%s&dev=%s&lv=%d";				// 请求发送手机验证码
	protected static final String IDAM_RESET_PWD = "http://%s/resetidampwd?id=%s&pwd=%s&otp=%s&key=%s&dev=%s&lv=%d";	// 重置密码
	protected static final String IDAM_CHANGE_PWD = "http://%s/changeidampwd?id=%s&dev=%s&opwd=%s&npwd=%s&lv=%d";		// 修改密码
	/**
	 * The two register templates differ only by pid and pc, inserted before lv.
	 */
	protected static final String IDAM_REGISTER_BY_ID  = "http://%s/registeruserbyidamid?id=%s&pwd=%s&rd=%s&na=%s&dev=%s&lv=%d";
	protected static final String IDAM_REGISTER_BY_ID_WITH_CODE  = "http://%s/registeruserbyidamid?id=%s&pwd=%s&rd=%s&na=%s&dev=%s&pid=%s&pc=%s&lv=%d";
	
	/**
	 * Set by a subclass's buildUrl before any send; every send method builds its URL from it.
	 */
	protected String _url;
	/**
	 * Optional; handle and handlePost attach it only when it is non-null.
	 */
	protected byte[] _requestBody;
	/**
	 * Every failure path calls this without a null check, and subclasses cast it to their own
	 * listener interface, so the object set here must implement that interface.
	 */
	protected BaseHttpListener _listener;
	/**
	 * 基础http请求监听基类
	 *
	 */
	public interface BaseHttpListener {
		/**
		 * Receives 4001 on timeout, 4002 on connect failure, 4003 on other exceptions, 4010 to
		 * 4020 from response codes, or "4021:" followed by the reply body text; subclasses may
		 * also pass null.
		 */
		public void onHandleFailed(String errorCode);
	}

	public void handle() throws Exception {
		// The URL is built before the try, so a malformed _url throws to the caller instead of
		// reaching the listener.
		URL url = new URL(_url);
		HttpRequest req = new HttpRequest(HttpMethod.GET, url);
		if(_requestBody != null)
			req.addBody(_requestBody);
		try {
			HttpClient.getInstance().sendRequest(req,new HttpResponseReceived() {

				@Override
				public void onResponseReceived(HttpResponse response) {
					// The body is Base64 text that is decoded and parsed as one CinMessage; a null
					// parse result is reported as 4020.
					CinMessage msg = CinMessageReader.parse(CinBase64.decode(response.getBody()));
					String errorCode = null;
					if(msg == null) {
						_listener.onHandleFailed(Integer.toString(4020));
						return;
					}
					// Method -128 is the only success path; every other reply goes to error
					// handling.
					if(msg.isMethod((byte) -128)) {
						BaseHttpHandler.this.handleOk(msg);
					} else {
						// A reply body takes precedence: its text becomes "4021:<text>", and the
						// response-code table below is then skipped.
						if(msg != null && msg.getBody() != null)
							errorCode = "4021:" + msg.getBody().getString();
						// Response codes map in order to 4010 through 4020; for example, code -3
						// gives 4013. A matched code goes straight to the listener without
						// consulting dealWithFailed.
						if(errorCode == null && msg instanceof CinResponse) {
							if(((CinResponse)msg).isResponseCode((byte) -127))
								errorCode = Integer.toString(4010);
							else if(((CinResponse)msg).isResponseCode((byte) -126))
								errorCode = Integer.toString(4011);
							else if(((CinResponse)msg).isResponseCode((byte) -125))
								errorCode = Integer.toString(4012);
							else if(((CinResponse)msg).isResponseCode((byte) -3))
								errorCode = Integer.toString(4013);
							else if(((CinResponse)msg).isResponseCode((byte) -122))
								errorCode = Integer.toString(4014);
							else if(((CinResponse)msg).isResponseCode((byte) -124))
								errorCode = Integer.toString(4015);
							else if(((CinResponse)msg).isResponseCode((byte) -123))
								errorCode = Integer.toString(4016);
							else if(((CinResponse)msg).isResponseCode((byte) -78))
								errorCode = Integer.toString(4017);
							else if(((CinResponse)msg).isResponseCode((byte) -79))
								errorCode = Integer.toString(4018);
							else if(((CinResponse)msg).isResponseCode((byte) -80))
								errorCode = Integer.toString(4019);
							else if(((CinResponse)msg).isResponseCode((byte) -2))
								errorCode = Integer.toString(4020);
							// dealWithFailed runs only when no code matched; when it returns
							// false, the subclass has already informed the listener.
							if(errorCode != null)
								_listener.onHandleFailed(errorCode);
							else if(BaseHttpHandler.this.dealWithFailed(msg))
								_listener.onHandleFailed(errorCode);
						} else {
							// Reached when the body produced a 4021 code or the message is not a
							// CinResponse; the code is reported only if dealWithFailed returns
							// true.
							if(BaseHttpHandler.this.dealWithFailed(msg))
								_listener.onHandleFailed(errorCode);	
						}
					}
				}

				@Override
				public void onTimeout(HttpRequest request) {
					try {
						// A timeout passes null to dealWithFailed. Every subclass here returns
						// true for null, so 4001 reaches the listener.
						if(BaseHttpHandler.this.dealWithFailed(null))
							_listener.onHandleFailed(Integer.toString(4001));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e){
			e.printStackTrace();
			// Exceptions thrown while sending are split: ConnectException becomes 4002, and
			// anything else becomes 4003.
			if(e instanceof java.net.ConnectException) {
				_listener.onHandleFailed(Integer.toString(4002));
			} else
				_listener.onHandleFailed(Integer.toString(4003));
		}
		
	}
		
	/**
	 * Blocking https GET. It reads the whole reply on the calling thread, then decodes and
	 * classifies it the way handle's callback does. On Android it therefore cannot run on the main
	 * thread, where the platform throws NetworkOnMainThreadException.
	 */
	public void handle1() throws Exception {
		Trace.T("https");
		StringBuffer buffer = new StringBuffer();
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			SecureRandom sr = new SecureRandom();
			String errorCode = null;
			// Null key and trust managers make the context use the platform defaults, so server
			// certificates are checked against the system trust store.
			sslContext.init(null, null, sr);
			
			SSLSocketFactory ssf = sslContext.getSocketFactory();
			URL url = new URL(_url);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setSSLSocketFactory(ssf);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
	
			InputStream in = null;
			try {
				conn.connect();
				in = conn.getInputStream();
				InputStreamReader reader = new InputStreamReader(in, "utf-8");
				BufferedReader br = new BufferedReader(reader);
				String s;
				// readLine drops line breaks, so a Base64 reply split over several lines is joined
				// into one string before decoding.
				while((s = br.readLine()) != null)
					buffer.append(s);
				br.close();
				reader.close();
			} finally {
				// The stream and connection are released even when reading throws; the exception
				// then reaches the outer catch as 4002 or 4003.
				if(in != null)
					in.close();
				conn.disconnect();
			}

			// Base64 text is ASCII, so the default charset turns it into bytes one for one.
			CinMessage msg = CinMessageReader.parse(CinBase64.decode(ByteBuffer.wrap(buffer.toString().getBytes())));
			if(msg == null) {
				_listener.onHandleFailed(Integer.toString(4020));
				Trace.T("yuan msg null");
				return;
			}
			if(msg.isMethod((byte) -128)) {
				Trace.T("yuan msg ok");
				// Unlike handle, an exception thrown by handleOk here is caught below and reported
				// as 4003.
				handleOk(msg);
			} else {
				if(msg != null && msg.getBody() != null)
					errorCode = "4021:" + msg.getBody().getString();
				if(errorCode == null && msg instanceof CinResponse) {
					if(((CinResponse)msg).isResponseCode((byte) -127))
						errorCode = Integer.toString(4010);
					else if(((CinResponse)msg).isResponseCode((byte) -126))
						errorCode = Integer.toString(4011);
					else if(((CinResponse)msg).isResponseCode((byte) -125))
						errorCode = Integer.toString(4012);
					else if(((CinResponse)msg).isResponseCode((byte) -3))
						errorCode = Integer.toString(4013);
					else if(((CinResponse)msg).isResponseCode((byte) -122))
						errorCode = Integer.toString(4014);
					else if(((CinResponse)msg).isResponseCode((byte) -124))
						errorCode = Integer.toString(4015);
					else if(((CinResponse)msg).isResponseCode((byte) -123))
						errorCode = Integer.toString(4016);
					else if(((CinResponse)msg).isResponseCode((byte) -78))
						errorCode = Integer.toString(4017);
					else if(((CinResponse)msg).isResponseCode((byte) -79))
						errorCode = Integer.toString(4018);
					else if(((CinResponse)msg).isResponseCode((byte) -80))
						errorCode = Integer.toString(4019);
					else if(((CinResponse)msg).isResponseCode((byte) -2))
						errorCode = Integer.toString(4020);
					if(errorCode != null)
						_listener.onHandleFailed(errorCode);
					else if(BaseHttpHandler.this.dealWithFailed(msg))
						_listener.onHandleFailed(errorCode);
				} else {
					if(BaseHttpHandler.this.dealWithFailed(msg))
						_listener.onHandleFailed(errorCode);	
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof java.net.ConnectException) {
				_listener.onHandleFailed(Integer.toString(4002));
			} else
				_listener.onHandleFailed(Integer.toString(4003));
		}
	}
	
	/**
	 * POST variant with no CinMessage decoding: the raw response body goes to
	 * handleOk(ByteBuffer), which does nothing unless a subclass overrides it, and no error code
	 * is derived from the reply.
	 */
	public void handlePost() throws Exception {
		URL url = new URL(_url);
		HttpRequest req = new HttpRequest(HttpMethod.POST, url);
		if(_requestBody != null)
			req.addBody(_requestBody);
		if(!TextUtils.isEmpty(_userAgent))
			req.addHeader("User-Agent", _userAgent);
		try {
			HttpClient.getInstance().sendRequest(req, new HttpResponseReceived() {

				@Override
				public void onResponseReceived(HttpResponse response) {
					ByteBuffer out = response.getBody();
					BaseHttpHandler.this.handleOk(out);
				}

				@Override
				public void onTimeout(HttpRequest request) {
					if(BaseHttpHandler.this.dealWithFailed(null))
						_listener.onHandleFailed(Integer.toString(4001));
				}
			});
		} catch(Exception e){
			e.printStackTrace();
			if(e instanceof java.net.ConnectException) {
				_listener.onHandleFailed(Integer.toString(4002));
			} else
				_listener.onHandleFailed(Integer.toString(4003));
		}
	}
	
	
	
	// 响应请求结果，默认空实现
	public void handleOk(ByteBuffer out) {
		
	}
	/**
	 * Static blocking helper that ignores the handler's fields. It sends output as UTF-8 when it
	 * is non-null and returns the reply lines joined without line breaks.
	 */
	public static String  httpRequest(String urlStr, String method, String output)
    {
		StringBuffer buffer = new StringBuffer();
        HttpURLConnection conn = null;
        InputStream in = null;
        try
        {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);

            conn.connect();
            if (output != null)
            {
                OutputStream out = conn.getOutputStream();
                out.write(output.getBytes("UTF-8"));
                out.close();
            }

            in = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(reader);
            String s;
            while( (s = br.readLine()) !=null)
                buffer.append(s);
            br.close();
            reader.close();
            in.close();
            conn.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Clears partial data, so any exception yields "" rather than a truncated reply.
            buffer.setLength(0);
        	
        }

        finally
        {
            // Repeats the cleanup so the stream and connection are released when an exception
            // skipped the closes above.
            if (in != null)
            {
                try { in.close(); } catch (Exception e) { }
            }
            if (conn != null)
                conn.disconnect();
        }

        return  buffer.toString();
    }
    
    /**
     * Instance https counterpart of httpRequest. Instead of returning the text, it passes the
     * joined reply bytes to handleOk(ByteBuffer) without Base64-decoding them, and reports
     * ConnectException as 4002 and other exceptions as 4003 to the listener.
     */
    public void httpsRequest(String urlStr,String method, String output)
    {
    	StringBuffer buffer = new StringBuffer();
        try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			URL url = new URL(urlStr);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setSSLSocketFactory(sc.getSocketFactory());
			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
	
			conn.setRequestMethod(method);
			InputStream in = null;
			try {
			conn.connect();
			
			if (output != null) {
				OutputStream out = conn.getOutputStream();
				out.write(output.getBytes("UTF-8"));
				out.close();
			}
	
			in = conn.getInputStream();
			InputStreamReader reader = new InputStreamReader(in, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String s;
			while ((s = br.readLine()) != null) {
				buffer.append(s);
			}
			br.close();
			reader.close();
			} finally {
				if (in != null)
					in.close();
				conn.disconnect();
			}
			conn.disconnect();		
			// Runs only after a complete read; an exception thrown by handleOk is caught below and
			// reported as 4003.
			handleOk(ByteBuffer.wrap(buffer.toString().getBytes()));
        }
		catch (ConnectException ce)
        {
			_listener.onHandleFailed(Integer.toString(4002));
		} catch (Exception e){
			_listener.onHandleFailed(Integer.toString(4003));
			e.printStackTrace();
		}
	}
	
	// 正常请求成功的结果处理
	public abstract void handleOk(CinMessage msg);

	// 异常处理,可重写交由子实现类决定，并根据结果判断是否由基类向回发送错误响应
	protected boolean dealWithFailed(CinMessage msg) {
		// msg is null when no reply arrived (timeout); otherwise it is a reply whose method is not
		// -128.
		return true;
	}
	
	public void setListener(BaseHttpListener listener) {
		this._listener = listener;
	}
}
