/*
 * Keeps a second number-to-ID map that works like IDNumberPair but has no broadcast receiver. It
 * is filled through put_id and update, and misses are sent to the server through the AIDL manager.
 * Reads, writes and reverse lookups lock the instance per call. The list methods take that lock
 * once per element, not for the whole list.
 */
package com.obvalin.teatalkavsdk;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 电话号码ID相互转换对应
 * 
 */
public class IDNumberPairCore
{
	private static IDNumberPairCore g_inst = new IDNumberPairCore();
	private HashMap<String, Long> m_pairs = new HashMap<String, Long>();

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

	/**
	 * Locks the instance so single reads line up with update and put_id.
	 */
	private synchronized Long id_from_number(String number)
	{
		return  m_pairs.get(number);
	}

	public static IDNumberPairCore inst()
	{
		return g_inst;
	}

	/**
	 * 使用队中的ID 将电话号码转换成ID
	 * 
	 * @param numberList
	 * @return 如果队中没有对应关系 返回false 存在返回true
	 */
	protected boolean check_id_by_number(List<String> numberList)
	{
		// Each number is looked up under its own lock, so an update between two lookups can change
		// the answer partway through. An empty list gives true.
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

	synchronized boolean check_number_by_id(long id)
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
		// After a removal i is stepped back so the element that moved into index i is still
		// checked.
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

		// Returns null and requests only the unresolved numbers when any are missing. This class
		// does not receive the reply, so it must arrive through update or put_id.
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

	public synchronized String get_number_by_id(long id)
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

	public synchronized void put_id(String number, long id)
	{
		m_pairs.put(number, id);
	}

	protected Long get_id_by_number(String number)
	{
		return id_from_number(number);
	}

	/**
	 * Merges parallel arrays index by index, and a later duplicate overwrites an earlier one:
	 * ["a","a"] with [1,2] leaves a mapped to 2. idArray must be at least as long as numberArray.
	 */
	public synchronized void update(String[] numberArray, long[] idArray)
	{
		Trace.T();
		for (int i = 0; i < numberArray.length; i++)
		{
			m_pairs.put(numberArray[i], idArray[i]);
		}
	}
}
