/*
 * Sends a lookup request that carries header 11 and header 18 values, and turns the reply into
 * parallel phone and id arrays for a callback. request stores the header values and the callback
 * in fields before sending. onResponseOk and onRespNotOk run later and report against whatever was
 * stored last, so a second request on the same instance replaces the first one's values. Each
 * response body is parsed as a message that holds one header 11 and one header 18.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据一组rcsip地址获取一组[手机号码]，
 * 或根据一组[手机号码]获取一组rcsip地址
 * 
 */
public class SDKIDToNumber extends BaseBroker
{

	public static byte				NUMBER_TO_ID_EVENT	= 2;

	public static byte				ID_TO_NUMBER_EVENT	= 3;

	private SDKIDToNumberResponse	m_resp_cb;

	private List<String>			m_request_nums;

	private List<Long>				m_request_ids;

	public static interface SDKIDToNumberResponse
	{

		void on_response_num_to_ids(String[] phones, long[] ids);

		void on_response_failed(List<String> request_nums,
				List<Long> request_ids, String reason);

	}

	private void on_number_id_pair_resp(CinResponse cinResp)
	{
		ArrayList<CinBody> bodys = cinResp.getBodys();
		// An empty body list is reported as a failure, together with the stored request values,
		// rather than as an empty success.
		if (bodys.isEmpty())
		{
			m_resp_cb.on_response_failed(m_request_nums, m_request_ids,
					"response empty");
		}
		else
		{
			long[] ids = new long[bodys.size()];
			String[] phones = new String[bodys.size()];
			for (int i = 0; i < bodys.size(); i++)
			{
				CinMessage msg = CinHelper.parseMsgFromBody(bodys.get(i));
				long id = msg.getHeader((byte) 18).getInt64();
				String phone = msg.getHeader((byte) 11).getString();
				ids[i] = id;
				phones[i] = phone;
				// A zero id is replaced by the requested id at the same index only when the
				// request listed exactly as many ids as there are bodies. For example, with 3
				// bodies and 3 requested ids, a zero id in body 1 becomes requested id 1.
				if (ids[i] == 0 && m_request_ids != null
						&& m_request_ids.size() == bodys.size())
				{ // 返回的id为0时，用请求用的id代替
					ids[i] = m_request_ids.get(i);
				}
			}

			m_resp_cb.on_response_num_to_ids(phones, ids);
		}
	}

	@Override
	public void onRespNotOk(byte errorCode, CinTransaction trans)
	{
		m_resp_cb.on_response_failed(m_request_nums, m_request_ids,
				"request failed");
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse resp)
	{
		on_number_id_pair_resp(resp);
	}

	/**
	 * 发送查询请求
	 * 
	 * @param req
	 *            req可以为空对象不为空,withEventAndMethod,添加H_PHONE或H_TO header
	 * @param cb
	 *            callback
	 */
	public void request(CinRequest req, SDKIDToNumberResponse cb)
	{
		m_request_nums = new ArrayList<String>();
		m_request_ids = new ArrayList<Long>();
		m_resp_cb = cb;
		for (CinHeader h : req.getHeaders((byte) 11))
		{
			m_request_nums.add(h.getString());
		}
		for (CinHeader h : req.getHeaders((byte) 18))
		{
			m_request_ids.add(h.getInt64());
		}
		sendRequest(req);
	}

}
