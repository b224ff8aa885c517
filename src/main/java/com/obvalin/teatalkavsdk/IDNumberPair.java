/*
 * Keeps a map from phone number to user ID and answers lookups in both directions from it. When a
 * number is missing, only the missing ones are requested through the AIDL manager. The reply
 * arrives as a NOTIFY_NUMBER_TO_ID local broadcast, which the receiver registered in the
 * constructor handles. A successful reply is merged into the map, rebroadcast as
 * NOTIFY_SDK_ID_FETCHED, and, when InnerProvider.local_query() is false, the whole map is pushed
 * through updateIDNumberPair. Callers that get null from fetch_id_by_number must wait for that
 * broadcast and ask again.
 */
package com.obvalin.teatalkavsdk;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 电话号码ID相互转换对应
 * 
 */
public class IDNumberPair
{
	/**
	 * Created when the class loads, so RCSAppContext must be ready by then, because the
	 * constructor registers the receiver.
	 */
	private static IDNumberPair g_inst = new IDNumberPair();
	/**
	 * Key is a number and value its ID. One number maps to one ID, but the same ID can sit under
	 * several numbers. Reverse lookups return the first one met in HashMap order.
	 */
	private HashMap<String, Long> m_pairs = new HashMap<String, Long>();
	private BroadcastReceiver m_receiver;

	private void fetch_id_from_server(List<String> numberList)
	{
		Trace.T(numberList.toString());
		RCSAppContext.getInstance().getAidlManager().SDKNumberToID(numberList);
	}

	private void fetch_number_from_server(List<Long> ltListId)
	{
		Trace.T(ltListId);
		RCSAppContext.getInstance().getAidlManager().SDKIDToNumber(ltListId);
	}

	private Long id_from_number(String number)
	{
		return m_pairs.get(number);
	}

	public static IDNumberPair inst()
	{
		return g_inst;
	}

	private void on_req_failed(Bundle b)
	{
		Trace.T();
		RCSAppContext.getInstance().getBroadcast().notify("NOTIFY_SDK_ID_FETCHED", 1048580, b);
	}

	/**
	 * numberArray and idArray are parallel: index i of each forms one pair, and a number already
	 * present is overwritten. The map is filled before the broadcast, so listeners reacting to
	 * NOTIFY_SDK_ID_FETCHED can already look the new pairs up.
	 */
	private void on_req_succeeded(String[] numberArray, long[] idArray, Bundle b)
	{
		Trace.T();
		for (int i = 0; i < numberArray.length; i++)
		{
			m_pairs.put(numberArray[i], idArray[i]);
		}
		on_response(b);
		on_update_core();
	}

	private void on_response(Bundle b)
	{
		Trace.T();
		RCSAppContext.getInstance().getBroadcast().notify("NOTIFY_SDK_ID_FETCHED", 1048579, b);
	}

	private IDNumberPair()
	{
		reg_broadcast_receiver();
	}

	private void reg_broadcast_receiver()
	{
		Trace.T();

		// Guards against registering twice. unreg_broadcast_receiver clears the field, so
		// registration can happen again afterwards.
		if (m_receiver != null)
		{
			return;
		}

		m_receiver = RCSAppContext.getInstance().getBroadcast().createReceiver(new LocalBroadcast.Receiver()
		{
			@Override
			public void onReceive(String action, int ret, Bundle data)
			{
				if (action.equals("NOTIFY_NUMBER_TO_ID"))
				{
					// 1048580 marks failure, and any other ret is handled as success.
					if (ret == 1048580)
					{
						on_req_failed(data);
					}
					else
					{

						String[] numberArray = data.getStringArray("MOBILE_PHONE");
						long[] idArray = data.getLongArray("user_id");

						on_req_succeeded(numberArray, idArray, data);
					}
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFY_NUMBER_TO_ID");
		RCSAppContext.getInstance().getBroadcast().register(m_receiver, intentFilter);
	}

	private void unreg_broadcast_receiver()
	{
		Trace.T();
		RCSAppContext.getInstance().getBroadcast().unregister(m_receiver);
		m_receiver = null;
	}

	public void addPair(String number, long id)
	{
		Trace.T(number + ":" + id);
		m_pairs.put(number, id);
	}

	/**
	 * 使用队中的ID 将电话号码转换成ID
	 * 
	 * @param numberList
	 * @return 如果队中没有对应关系 返回false 存在返回true
	 */
	protected boolean check_id_by_number(List<String> numberList)
	{
		// Stops at the first unknown number. An empty list gives true.
		for (int i = 0; i < numberList.size(); i++)
		{
			Long id = id_from_number(numberList.get(i));
			if (id == null)
			{
				Trace.T("false" + numberList.get(i));
				return false;
			}
		}

		Trace.T("true" + numberList.toString());
		return true;
	}

	boolean check_number_by_id(long id)
	{
		if (m_pairs.containsValue(id) == true)
		{
			for (Iterator<Entry<String, Long>> ite = m_pairs.entrySet().iterator(); ite.hasNext();)
			{
				Entry<String, Long> item = ite.next();
				long item_id = item.getValue();

				if (item_id == id)
				{
					Trace.T(id + " true");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 使用队中的ID 将电话号码转换成ID
	 * 
	 * @param numberList
	 * @return 如果队中没有对应关系 返回null 存在返回id(s)并下结论
	 */
	protected List<Long> fetch_id_by_number(List<String> numberList)
	{
		// 先看多少个已经存在对应了
		List<String> unknown_list = new ArrayList<String>();
		unknown_list.addAll(numberList);
		List<Long> ids = new ArrayList<Long>();
		// Removing a resolved number shifts the next one into index i, so i is stepped back. For
		// [a, b] with both known, a is removed at i=0, i goes back to 0, and b is checked there.
		for (int i = 0; i < unknown_list.size(); i++)
		{
			Long id = id_from_number(unknown_list.get(i));
			if (id != null)
			{
				ids.add(id);
				unknown_list.remove(i);
				--i;
			}
		}

		// If any number is unknown, only the unknown ones go to the server and null is returned,
		// even if some were resolved. Example: [a, c] with only a known sends [c] and returns
		// null.
		if (unknown_list.isEmpty() == false)
		{
			// 还有没解析出对应的号码 去服务器取
			Trace.T("false" + numberList.toString());
			fetch_id_from_server(unknown_list);
			return null;
		}
		else
		{
			// 都解析了
			Trace.T("true" + numberList.toString());
			return ids;
		}
	}

	/**
	 * 向服务器请求该ID对应的电话号码
	 * 
	 * @param id
	 */
	void fetch_number_by_id(long id)
	{
		Trace.T(id);
		List<Long> id_list = new ArrayList<Long>();
		id_list.add(id);
		fetch_number_from_server(id_list);
	}

	/**
	 * Never asks the server. It returns null as soon as one number is missing; otherwise the IDs
	 * come back in the order of numberList.
	 */
	protected List<Long> get_id_by_number(List<String> numberList)
	{
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < numberList.size(); i++)
		{
			Long id = id_from_number(numberList.get(i));
			if (id == null)
			{
				Trace.T("error " + numberList.get(i));
				return null;
			}
			ids.add(id);
		}
		Trace.T();
		return ids;
	}

	public String get_number_by_id(long id)
	{
		if (m_pairs.containsValue(id) == true)
		{
			for (Iterator<Entry<String, Long>> ite = m_pairs.entrySet().iterator(); ite.hasNext();)
			{
				Entry<String, Long> item = ite.next();
				long item_id = item.getValue();

				if (item_id == id)
				{
					Trace.T(id + " " + item.getKey());
					return item.getKey();
				}
			}
		}

		Trace.T(id + " null");

		return null;
	}

	/**
	 * Copies the map into two arrays at matching indexes, so array_number[i] and array_id[i] stay
	 * one pair, and sends them when local_query() is false.
	 */
	public void on_update_core()
	{
		if (InnerProvider.local_query() == false)
		{
			Set<Entry<String, Long>> entrySet = m_pairs.entrySet();
			long[] array_id = new long[entrySet.size()];
			String[] array_number = new String[entrySet.size()];
			int i = 0;
			for (Iterator<Entry<String, Long>> iterator = entrySet.iterator(); iterator.hasNext(); i++)
			{
				Entry<String, Long> entry = iterator.next();
				array_number[i] = entry.getKey();
				array_id[i] = entry.getValue();
			}
			RCSAppContext.getInstance().getAidlManager().updateIDNumberPair(array_id, array_number);
		}
	}

	/**
	 * Same as addPair but without logging. Neither one pushes the change through on_update_core.
	 */
	public void put_id(String number, long id)
	{
		m_pairs.put(number, id);
	}

	protected Long get_id_by_number(String number)
	{
		return id_from_number(number);
	}

	/**
	 * All or nothing: returns null at the first ID with no known number; otherwise the numbers
	 * come back in the order of ltFansID.
	 */
	public ArrayList<String> get_number_by_id(List<Long> ltFansID)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < ltFansID.size(); i++)
		{
			String item = get_number_by_id(ltFansID.get(i));
			if (item == null)
			{
				return null;
			}
			list.add(item);
		}
		return list;
	}
}
