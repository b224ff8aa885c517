/*
 * Caches emoticon beans in memory, grouped by package id and then by key, in front of EmoticonDAO,
 * plus decoded drawables keyed by file id. A package's beans are loaded from the DAO on first use
 * and returned sorted by id. Single emoticons looked up by token go into the group keyed "-1", and
 * loading or saving a package removes matching keys from that group. Download broadcasts update
 * cached beans in place and then ask the chat message list to refresh. Favourite emoticons are
 * read and written straight through the DAO, and each change sends a collection update broadcast.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.model.chat.MessageMultiple;

import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmoticonManager implements LocalBroadcast.Listener
{

    private static final String TAG = "EmoticonManager";

    /** 所有表情存储已id为key的表情 map */
    private HashMap<String, HashMap<String, EmoticonBean>> mEmoticonMap = new HashMap<String, HashMap<String, EmoticonBean>>();

    private BroadcastReceiver mReceiver = null;
    
    /** 所有表情缓存 map */
    private HashMap<String, SoftReference<Drawable>> mEmoticonCache = null;
    
    /**
     * Resets stored statuses through EmoticonDAO before anything is cached, then registers for
     * single emoticon download broadcasts.
     */
    public EmoticonManager()
    {
        EmoticonDAO.resetStatus(RCSAppContext.getInstance().getContext().getContentResolver());
        registerReceiver();        
        mEmoticonCache = new HashMap<String, SoftReference<Drawable>>();
    }
    
    /**
     * Recycles the bitmap of every drawable still held, so a drawable handed out earlier must not
     * be drawn after this call. Each value is cast to BitmapDrawable before its bitmap is read.
     */
    public void clearDrawableCache()
    {
        if (mEmoticonCache != null)
        {
            Iterator<SoftReference<Drawable>> iter = mEmoticonCache.values().iterator();
            while (iter.hasNext())
            {
                BitmapDrawable drawable = (BitmapDrawable) iter.next().get();
                if (drawable != null)
                {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null)
                    {
                        if (!bitmap.isRecycled())
                        {
                            bitmap.recycle();
                        }
                    }
                }
            }
            mEmoticonCache.clear();
        }        
    }

    /**
     * 清空表情缓存
     */
    public void clear()
    {
        // Drops only the bean groups. Decoded drawables stay until clearDrawableCache is called.
        mEmoticonMap.clear();
    }
    
    /**
     * 收藏表情
     * 
     * @param emoticonBean
     */
    public void addToCollect(EmoticonBean emoticonBean)
    {
        // A null bean is skipped, but the update broadcast is still sent.
        if (null != emoticonBean)
        {
            EmoticonDAO.addToCollect(null, emoticonBean);
        }
        RCSAppContext.getInstance().getBroadcast().sendBroadcast("NOTIFY_EMOTICON_COLLECTTION_UPDATE", 0);
    }
    
    /**
     * 删除收藏
     * 
     * @param list
     */
    public void deleteCollectEmotions(List<EmoticonBean> list)
    {
        EmoticonDAO.deleteFromCollect(null, list);
        RCSAppContext.getInstance().getBroadcast().sendBroadcast("NOTIFY_EMOTICON_COLLECTTION_UPDATE", 0);
    }

    /**
     * 获取收藏表情Drawable
     * 
     * @param context
     * @param token
     * @param defaultId
     */
    public Drawable getCollectEmoticonDrawable(Context context, String token, int defaultId)
    {
        // A bean whose thumbnail is ready is served from the drawable cache, with its icon path
        // decoded on a miss. In every other case, including no favourite for the token, the
        // default resource is returned after any needed downloads are started.
        EmoticonBean emoticonBean = EmoticonDAO.getCollectEmoticon(null, token);
        if (null != emoticonBean && emoticonBean.isThumbReady())
        {
            SoftReference<Drawable> ref = mEmoticonCache.get(emoticonBean.getFileId());
            // A cleared soft reference and a file id that was never cached both fall through to a
            // fresh decode.
            Drawable cached = ref != null ? ref.get() : null;
            if (cached != null)
            {
                return cached;
            }
            else
            {
                // If decoding yields null, the cache keeps a reference to null, so the next call
                // tries decoding again.
                Drawable d = BitmapDrawable.createFromPath(emoticonBean.getIconPath());
                mEmoticonCache.put(emoticonBean.getFileId(), new SoftReference<Drawable>(d));
                return d;
            }
        }
        else
        {
            if (null != emoticonBean)
            {
                // Requests go out only while the status is neither 1 nor 3. The file check and the
                // thumbnail check are independent, so one call can start both downloads.
                if (!emoticonBean.isFileReady() && (emoticonBean.getStatus() != 1 && emoticonBean.getStatus() != 3))
                {
                    RCSAppContext.getInstance().getAidlManager()
                            .downloadEmoticon(5,
                                    emoticonBean.getPackageId(),
                                    emoticonBean.getFileId(), 
                                    emoticonBean.getFileSize(),
                                    emoticonBean.getPath());
                }
                
                if (!emoticonBean.isThumbReady() && (emoticonBean.getStatus() != 1 && emoticonBean.getStatus() != 3))
                {
                    RCSAppContext.getInstance().getAidlManager()
                            .downloadEmoticon(6,
                                    emoticonBean.getPackageId(), 
                                    emoticonBean.getFileId(),
                                    emoticonBean.getFileSize(), 
                                    emoticonBean.getPath());
                }
            }
        }

        return context.getResources().getDrawable(defaultId);
    }

    /**
     * 获取所有收藏表情
     */
    public List<EmoticonBean> getCollectEmoticons()
    {
        return EmoticonDAO.getCollectEmoticons();
    }

    /**
     * 根据Token获取单个EmoticonBean
     * 
     * @param token
     */
    public EmoticonBean getEmoticonBean(String token)
    {
        // Scans each package map in turn, and the first map holding the token wins. A database hit
        // adds this bean to the "-1" map, creating that map if needed. A miss is not cached, so
        // each later miss queries the database again.
        EmoticonBean emoticonBean = null;
        Iterator<Map.Entry<String, HashMap<String, EmoticonBean>>> iter = mEmoticonMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, HashMap<String, EmoticonBean>> entry = iter.next();
            HashMap<String, EmoticonBean> map = entry.getValue();
            if (map.containsKey(token))
            {
                emoticonBean = map.get(token);
                break;
            }
        }
        
        if (emoticonBean == null)
        {
            emoticonBean = EmoticonDAO.getEmoticon(RCSAppContext.getInstance().getContext().getContentResolver(), token);
            if (emoticonBean != null) 
            { 
                HashMap<String, EmoticonBean> emoticonMap = mEmoticonMap.get("-1");
                if (emoticonMap == null)
                {
                    emoticonMap = new HashMap<String, EmoticonBean>();
                    mEmoticonMap.put("-1", emoticonMap);
                }
                emoticonMap.put(token, emoticonBean);
            }
        }
        
        return emoticonBean;
    }

    /**
     * 获得表情
     * 
     * @param packageId
     */
    public List<EmoticonBean> getEmoticonByPackageId(long packageId)
    {
        // A cached group that is empty counts as a miss and is reloaded from the DAO.
        if (mEmoticonMap.containsKey(String.valueOf(packageId)))
        {
            HashMap<String, EmoticonBean> emoticonMap = mEmoticonMap.get(String.valueOf(packageId));
            if (emoticonMap.size() > 0)
            {
                return mapToOrderList(emoticonMap);
            }
        }
        
        // The loaded map replaces any cached group for this id. mapToOrderList then removes its
        // keys from the "-1" group.
        HashMap<String, EmoticonBean> emoticonMap = (HashMap<String, EmoticonBean>) EmoticonDAO.getEmoticonByPackageId(RCSAppContext.getInstance()
                .getContext().getContentResolver(), packageId);
        
        mEmoticonMap.put(String.valueOf(packageId), emoticonMap);
        
        return mapToOrderList(emoticonMap);
    }
    
    /**
     * 注册消息广播内容
     */
    private void registerReceiver()
    {
        // The filter holds one action, so this manager's onReceive is registered only for single
        // emoticon download notices.
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(EmoticonManager.this);
        IntentFilter intentFilter = new IntentFilter();        
        intentFilter.addAction("NOTIFY_SINGLE_EMOTICON_DOWNLOAD");        
        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onReceive(String strAction, int nError, Bundle bundle)
    {
        if ("NOTIFY_SINGLE_EMOTICON_DOWNLOAD".equals(strAction))
        {
            // getEmoticonBean may load the bean from the database and add it to the "-1" group. A
            // null result is tolerated in each branch below.
            String token = bundle.getString("token");

            EmoticonBean emoticonBean = getEmoticonBean(token);
            // 1048579 sets status 2, 1048580 sets status 3, and 1048577 stores the bundle's
            // "index" value as the current size. The cached bean is changed in place, so every
            // holder of that object sees the change. Any other code changes nothing but still
            // sends the refresh below.
            if (nError == 1048579)
            {
                if (emoticonBean != null && emoticonBean.getStatus() != 2)
                {
                    emoticonBean.setStatus(2);
                }
                AppLogger.e(EmoticonManager.this, "onReceive-> type= " + nError + " [" + "action=" + strAction
                        + "]");
            }
            else if (nError == 1048580)
            {
                if (emoticonBean != null && emoticonBean.getStatus() != 3)
                {
                    emoticonBean.setStatus(3);
                }
                AppLogger.e(EmoticonManager.this, "onReceive-> type= " + nError + " [" + "action=" + strAction
                        + "]");
            }
            else if (nError == 1048577)
            {
                int currentSize = bundle.getInt("index");
                if (emoticonBean != null)
                {
                    emoticonBean.setCurrentSize(currentSize);
                }
                AppLogger.e(EmoticonManager.this, "onReceive-> type= " + nError + " / currentSize=" + currentSize
                        + " [" + "action=" + strAction + "]");
            }
            
            // 通知聊天消息列表刷新
            RCSAppContext.getInstance().getBroadcast().sendBroadcast("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
            
        }
    }

    /**
     * 表情列表按顺序存储
     * 
     * @param emoticonList
     */
    public void saveEmoticon(List<EmoticonBean> emoticonList)
    {
        // An empty list changes nothing. Otherwise, the first bean's package id decides which
        // cached group and stored rows are replaced: they are dropped and the whole list is
        // inserted again, so the next getEmoticonByPackageId reloads from the DAO.
        if (emoticonList.size() == 0)
        {
            return;
        }
        
        if (mEmoticonMap.containsKey(String.valueOf(emoticonList.get(0).getPackageId())))
        {
            mEmoticonMap.remove(String.valueOf(emoticonList.get(0).getPackageId()));
        }
        
        EmoticonDAO.delete(RCSAppContext.getInstance().getContext().getContentResolver(), emoticonList.get(0).getPackageId());
        EmoticonDAO.bulkInsert(RCSAppContext.getInstance().getContext().getContentResolver(), emoticonList);
        
        //单个表情
        if (mEmoticonMap.containsKey("-1"))
        {
            HashMap<String, EmoticonBean> emoticonMap = mEmoticonMap.get("-1");
            for (EmoticonBean bean : emoticonList)
            {
                if (emoticonMap.containsKey(bean.getFileId()))
                {
                    emoticonMap.remove(bean.getFileId());
                }                
            }
        }
    }
    
    /**
     * 将表情Map转换为有序的List
     * 
     * @param emoticonMap
     */
    private List<EmoticonBean> mapToOrderList(HashMap<String, EmoticonBean> emoticonMap)
    {
        // As well as building the list, this removes from the "-1" group every key that is also in
        // this package map, so getEmoticonBean afterwards finds that bean only in the package
        // group.
        List<EmoticonBean> orderList = new ArrayList<EmoticonBean>();
        Iterator<Map.Entry<String, EmoticonBean>> iter = emoticonMap.entrySet().iterator();
        
        //单个表情
        HashMap<String, EmoticonBean> singleEmoticonMap = null;
        if (mEmoticonMap.containsKey("-1"))
        {
            singleEmoticonMap = mEmoticonMap.get("-1");
        }
        
        while (iter.hasNext())
        {
            Map.Entry<String, EmoticonBean> entry = iter.next();
            orderList.add(entry.getValue());
            
            if (null != singleEmoticonMap && singleEmoticonMap.containsKey(entry.getKey()))
            {
                singleEmoticonMap.remove(entry.getKey());
            }
        }
        // HashMap iteration order is not defined, so the list is sorted by ascending getId. For
        // example, ids 7, 2, 5 come back as 2, 5, 7.
        Collections.sort(orderList, mEmoticonComparator);
        return orderList;
    }
    
    private Comparator<EmoticonBean> mEmoticonComparator = new Comparator<EmoticonBean>()
    {

        @Override
        public int compare(EmoticonBean arg0, EmoticonBean arg1)
        {
            return arg0.getId() - arg1.getId();
        }
    };
    
    /**
     * Builds a single emoticon with package id -1, status 1, and a path made of the single
     * emoticon directory plus the file id, then stores it through EmoticonDAO without adding it to
     * mEmoticonMap. Width and height come from the message's latitude and longitude, truncated to
     * int, so 120.9 becomes 120.
     */
    public EmoticonBean createEmoticon(MessageMultiple multiMessage)
    {
        EmoticonBean emoticonBean = new EmoticonBean();
        emoticonBean.setFileId(multiMessage.getFileId());
        emoticonBean.setPackageId(-1);
        emoticonBean.setFileSize(multiMessage.getFileSize());
        emoticonBean.setPath(DirectoryBuilder.DIR_EMOTICON_SINGLE + multiMessage.getFileId());
        emoticonBean.setStatus(1);
        emoticonBean.setPackageToken(multiMessage.getContent());
        emoticonBean.setWidth((int) multiMessage.getLatitude());
        emoticonBean.setHeight((int) multiMessage.getLongitude());        

        EmoticonDAO.insert(RCSAppContext.getInstance().getContext().getContentResolver(), emoticonBean);
        
        return emoticonBean;
    }


}
