/*
 * Two-level in-memory object cache with a process-wide singleton. Up to 20 entries live in an
 * access-ordered strong map. When an entry is pushed out of that map it moves into a static map of
 * soft references, which the garbage collector may clear. Lookups check the strong map under its
 * lock and then the soft map. The file-system methods are stubs.
 */
package com.obvalin.teatalk.utils;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 两级cache模块
 * 一级为强引用缓存
 * 二级为软引用缓存
 */
public class CacheModule {
	public static int MASK_MENORY_ONLY = 1;
	public static int MASK_FILE_SYSTEM = 1 << 1;
	protected static final int HARD_CACHE_CAPACITY = 20;
	private static CacheModule instance = null;
	/**
	 * Replaced in getInstance only while it is null, so the first non-null context passed in is
	 * kept.
	 */
	private Context mCtx;
	/** 二级缓存 */
	@SuppressWarnings("serial")
	private static ConcurrentHashMap<String, SoftReference<Object>> mSoftObjectCache = new ConcurrentHashMap<String, SoftReference<Object>>(); 
	
	//一级缓存,超出容量的条目移入软引用缓存
	private HashMap<String, Object> mHardObjectCache = new LinkedHashMap<String, Object>(HARD_CACHE_CAPACITY / 2, 0.75f, true) { 
		/** 序列化 */
		private static final long serialVersionUID = 1L;
		@SuppressWarnings("unchecked")
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			// The map is access-ordered, so eldest is the least recently used entry. For example,
			// the 21st distinct put moves that entry into the soft cache instead of dropping it.
			if (size() > HARD_CACHE_CAPACITY) {
				mSoftObjectCache.put(eldest.getKey(), new SoftReference<Object>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	private CacheModule(Context context) {
		mCtx = context;
	}

	public static CacheModule getInstance(Context context) {
		if (instance == null) {
			instance = new CacheModule(context);
		}
		if(instance.mCtx == null){
			instance.mCtx = context;
		}
		return instance;
	}

	public boolean containsKey(String key){
		synchronized (mHardObjectCache) {
			// A soft entry whose referent has been cleared counts as absent here, but it is not
			// removed.
			if(mHardObjectCache.get(key) != null)
				return true;
		}
		SoftReference<Object> softReference = mSoftObjectCache.get(key);
		if(softReference == null || softReference.get() == null)
			return false;
		else
			return true;
	}
	/**
	 * 从内存删除对象
	 * @param key
	 */
	public void deleteObjectFromMemory(String key) {
		synchronized (mHardObjectCache) {
			mHardObjectCache.remove(key);
		}
		mSoftObjectCache.remove(key);
		return ;
	}
	/**
	 * 从内存获取
	 */
	public Object getObjectFromMenory(String key) {
		Object tmpObj = null;
		synchronized (mHardObjectCache) {
			tmpObj = mHardObjectCache.get(key);
			if (tmpObj != null) {
				// Re-inserts the entry to mark it as most recently used. A hit in the soft cache
				// is returned without being moved back into the strong map.
				mHardObjectCache.remove(key);
				mHardObjectCache.put(key, tmpObj);
				return tmpObj;
			}
		}
		SoftReference<Object> softReference = mSoftObjectCache.get(key);
		if (softReference != null) {
			tmpObj = softReference.get();
			if (tmpObj != null) {
				return tmpObj;
			} else
				mSoftObjectCache.remove(key);
		}
		return null;
	}

	public void putObjectToMemory(String key, Object objFromMemory) {
		// Null values are ignored. A key that also has an older soft entry keeps it, but get reads
		// the strong map first.
		if (objFromMemory != null) {
			synchronized (mHardObjectCache) {
				mHardObjectCache.put(key, objFromMemory);
			}
		}
	}

	/**
	 * 从内存删除所有对象
	 */
	public void deleteObjectFromMemory() {
		if (mHardObjectCache != null)
			synchronized (mHardObjectCache) {
				mHardObjectCache.clear();
			}
		if (mSoftObjectCache != null)
			mSoftObjectCache.clear();
		return;
	}
	
	@Deprecated
	public byte[] getCotentFormFileSystem(String key,String mobile)
	{
		// Deprecated stub that always returns null, and putContentToFileSystem stores nothing.
		return null;
	}
	
	@Deprecated
	public void putContentToFileSystem(String key,String mobile,byte[] content)
	{
	}
	
}
