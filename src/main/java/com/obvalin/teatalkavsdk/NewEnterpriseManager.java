/*
 * Caches enterprise address-book data: employee objects keyed by contact id, presence status
 * bytes, pinyin strings, first-letter positions, and the departments that contain the signed-in
 * user. Server coordinates (user id, eid, url, portrait url) live in static fields. init registers
 * for the NOTIFY_ENTERPRIZE_GET_ID broadcast, and RefreshFromServer sends the request that
 * produces it. onReceive stores new values and, through intServer, resets the caches when the user
 * id changes. sortEmployees orders a list by pinyin and fills alphaMap, employeeMap and
 * selfDepartId as it goes, while GetEmployeeList builds row models from empList.
 */
package com.obvalin.teatalkavsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.NewEnterpriseBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalk.utils.PinyinUtils;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import app.common.broadcast.local.LocalBroadcast;
import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewEnterpriseManager implements LocalBroadcast.Receiver
{

    /**
     * Created on the first call to inst and returned by every later call.
     */
    private static NewEnterpriseManager mInstance;
    private Context mContext;
    private List<Employee> empList = new ArrayList<Employee>(); // 全员列表
    /**
     * Department entries keyed by mark id, rebuilt on each GetEmployeeList call that does not
     * answer from the cache.
     */
    private Map<String, Employee> deptMap = new HashMap<String, Employee>();
    /**
     * Row models for people (not departments), passed to the listener together with secs.
     */
    private List<view_pair> pairs = new ArrayList<view_pair>();
    private ArrayList<AlphaSection> secs = new ArrayList<AlphaSection>();
    /**
     * Monitor used only by GetEmployeeList; the synchronized methods lock the instance itself,
     * which is a different monitor.
     */
    private Object mLock = new Object();
    /**
     * Holds only departments whose leaf flag and version flag are both "1"; if any exist,
     * GetEmployeeList downloads the first one instead of answering at once.
     */
    private List<Employee> dept = new ArrayList<Employee>(); // 部门列表


    /**
     * Kept by GetEmployeeList when it rebuilds the lists.
     */
    Enterprize.onGetEmployeeList listener;
    private Employee currentDept;

    private BroadcastReceiver receiver;
    /**
     * Once true, GetEmployeeList answers from the cached secs and pairs without rebuilding them.
     */
    private boolean isPraseOK = false; // 标记是不是加载完毕
    /**
     * User id the caches were last reset for. It starts empty, so the first non-empty id that
     * intServer sees triggers a reset.
     */
    private String initedUserId = "";

    /**
     * These coordinates are replaced by setServerDate or setDebugDate and emptied by clearData.
     */
    private static String mUserId = "";
    private static String mEid = "998";
    private static String mUrl = "10.10.206.145:8889";
    private static String mPortraitUrl = "";

    private static String debugUserId = "";
    private static String debugphone = "";

    private String mCompanyName = "";
    /**
     * Lowercased pinyin of employee names keyed by contact id, filled lazily by getPinYin.
     */
    private Map<Long, String> pinYin = new HashMap<Long, String>();

    /**
     * Maps a first pinyin character, as an int, to the index of its first employee in the list
     * last sorted by sortEmployees.
     */
    private Map<Integer, Integer> alphaMap = new HashMap<Integer, Integer>();

    /**
     * Chooses the field getContactId parses: the mark id when true, the pgm id otherwise.
     */
    private static boolean isDebug = false;

    // 缓存人员对象
    private Map<Long, Employee> employeeMap = new HashMap<Long, Employee>();

    // 缓存人员的当前状态
    private Map<Long, Byte> statusMap = new HashMap<Long, Byte>();

    // 记录是否自己所在的部门
    private List<String> selfDepartId = new ArrayList<String>();

    private NewEnterpriseManager()
    {

    }

    /**
     * Departments become type-2 rows keyed by mark id, and people become type-3 rows carrying
     * phone, name and the pinyin of the name. Long.parseLong throws NumberFormatException on a
     * non-numeric mark id.
     */
    private view_pair convertEmployyToViewPair(Employee employee)
    {
        if (employee.isDep())
        {
            return new view_pair(Long.parseLong(employee.getMarkID()), employee
                .getName(), "", (byte) 2, "");
        }
        else
        {
            return new view_pair(Long.parseLong(employee.getMarkID()), employee
                .getTelPhone(), employee.getName(), PinyinConverter.getInstance().toPinyin(
                employee.getName()), "", (byte) 3, "");
        }
    }

    private EnterpriseInfo getEnterpriseInfo(Employee employee)
    {
        return new EnterpriseInfo(getContactId(employee), employee.getName(), "0",
            employee.getTelPhone(), employee.getEmail(), employee.getDepartPath(),
            employee.getDuty(), mCompanyName);
    }

    /**
     * Empties the per-user caches and the company name; the server coordinates, the department
     * lists and isPraseOK are left as they are.
     */
    private void initData()
    {
        pinYin.clear();
        alphaMap.clear();
        selfDepartId.clear();
        mCompanyName = "";
        employeeMap.clear();
        statusMap.clear();
    }

    public static NewEnterpriseManager inst()
    {
        if (mInstance == null)
            mInstance = new NewEnterpriseManager();
        return mInstance;
    }

    private void praseAllEmployee(List<Employee> list)
    {
        if (list != null && list.size() > 0)
            for (Employee e : list)
            {
                praseEmployee(e);
            }
    }

    private void praseEmployee(Employee employee)
    {
        if (employee.isDep())
        {
            deptMap.put(employee.getMarkID(), employee);
            // equals is called on the returned flag strings, so both must be non-null here.
            if (employee.getIsLeaf().equals("1")
                && employee.getEmpVersion().equals("1"))
            {
                dept.add(employee);
            }

        }
        else
        {
            view_pair vp = convertEmployyToViewPair(employee);
            if (vp != null)
            {
                pairs.add(vp);
            }
        }
    }

    private void setBroadcaseFilter(IntentFilter filter)
    {
        filter.addAction("NOTIFY_ENTERPRIZE_GET_ID");
    }

    /**
     * Turns on debug mode, so getContactId parses mark ids. Unlike setServerDate, this leaves
     * mPortraitUrl unchanged.
     */
    public static void setDebugDate(String userId, String phone, String eid,
        String url)
    {
        mUserId = userId;
        debugphone = phone;
        mEid = eid;
        mUrl = url;
        isDebug = true;
    }

    /**
     * The parameters shadow the static fields, which is why the assignments are class-qualified.
     * Debug mode is turned off, so contact ids come from pgm ids from here on.
     */
    public static synchronized void setServerDate(String mUserId, String mEid, String mUrl,
        String mPortraitUrl)
    {
        NewEnterpriseManager.mUserId = mUserId;
        NewEnterpriseManager.mEid = mEid;
        NewEnterpriseManager.mUrl = mUrl;
        NewEnterpriseManager.mPortraitUrl = mPortraitUrl;
        isDebug = false;
    }

    /**
     * With parsing finished and a listener given, it answers straight from the cache. Otherwise it
     * rebuilds pairs, dept and deptMap from empList. If a leaf department exists, it keeps the
     * listener and downloads the first such department. If none exists, it marks parsing done
     * (only when empList was non-empty) and answers at once. A null listener always takes the
     * rebuild path, even after parsing has finished.
     */
    public void GetEmployeeList(Enterprize.onGetEmployeeList employeeListListener)
    {
        synchronized (mLock)
        {
            if (isPraseOK && employeeListListener != null)
            {
                employeeListListener.onResult(secs, pairs);
            }
            else
            {
                listener = employeeListListener;
                pairs.clear();
                dept.clear();
                deptMap.clear();
                praseAllEmployee(empList);
                if (dept.size() > 0)
                {
                    downloadEmployee(dept.get(0));
                }
                else
                {
                    if (empList.size() > 0)
                    {
                        isPraseOK = true;
                    }
                    if (employeeListListener != null)
                    {
                        employeeListListener.onResult(secs, pairs);
                    }
                }
            }
        }
    }

    private void downloadEmployee(Employee employee)
    {
    	
    }

    /**
     * Asks the server for the enterprise ids again, as NewEnterpriseWorker.getNewEnterpriseId does (the core routes
     * method 15 event 6 to it); its answer, NOTIFY_ENTERPRIZE_GET_ID, sets them here in onReceive.
     */
    public void RefreshFromServer()
    {
        CinRequest request = new CinRequest((byte) 0x0f);
        request.addHeader(new CinHeader((byte) 13, NewEnterpriseBroker.ENTERPRIZE_GET_ID));
        // The request is only sent here; the reply arrives later through onReceive.
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
    }

    /**
     * Empties the static coordinates, leaves debug mode and clears the per-user caches.
     * initedUserId is kept, so a later intServer resets again only when the new id differs from
     * the last one it saw.
     */
    public void clearData()
    {
        mUserId = "";
        mEid = "";
        mUrl = "";
        mPortraitUrl = "";
        isDebug = false;
        initData();
    }

    public TContact convertToContact(Employee employee)
    {

        // The employee is cached only if its id is not already present, so an earlier object wins;
        // updateEmployee is the call that overwrites.
        long id = getContactId(employee);
        if (employeeMap.containsKey(id))
        {

        }
        else
        {
            employeeMap.put(id, employee);
        }

        // The id, phone and name are written to both the inner TUser and the TContact.
        TContact contact = new TContact();
        TUser user = new TUser();
        user.setUserId(getContactId(employee));
        user.setPhoneNumber(employee.getTelPhone());
        user.setName(employee.getName());
        contact.setRcsUser(user);

        contact.setUserId(getContactId(employee));
        contact.setMobileNum(employee.getTelPhone());
        contact.setRcsName(employee.getName());

        return contact;
    }

    public String getCompanyName()
    {
        return mCompanyName;
    }

    public EnterpriseInfo getEnterpriseInfo(long id)
    {
        return null;
    }

    public TContact getContact(long id)
    {
        Employee employee = getEmployeeFromCacheById(id);
        return null;
    }

    /***
     * 获取企业通讯录联系人Id
     * 
     * @param employee 人员对象
     * @return 此对象对应联系人Id
     */
    public long getContactId(Employee employee)
    {
        // A null employee and any parse failure both yield 0. For example, pgm id "12" gives 12,
        // while a non-numeric id gives 0, so all unparsable employees share key 0 in employeeMap
        // and pinYin.
        if (employee != null)
        {
            try
            {
                if (isDebug)
                    return Long.parseLong(employee.getMarkID());
                else
                    return Long.parseLong(employee.getPgmId());
            }
            catch (Exception e)
            {

            }
        }
        return 0L;
    }

    public Employee getEmployeeFromCacheById(long id)
    {
        return employeeMap.get(id);
    }

    public byte getEmployeeStatus(long id)
    {
        // Ids with no recorded status report 3.
        if (statusMap.containsKey(id))
        {
            return statusMap.get(id).byteValue();
        }
        return 3;
    }

    public int getFirstFromAlphaMap(int alpha)
    {
        // Character 0, which sortEmployees records for employees with empty pinyin, is never
        // reported; characters not in the map also give -1.
        if (alphaMap.containsKey(Integer.valueOf(alpha)) && alpha != 0)
        {
            return alphaMap.get(alpha);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Computed once per contact id and then served from pinYin, so a renamed employee keeps the
     * old string until initData clears the cache.
     */
    public String getPinYin(Employee employee)
    {
        if (pinYin.containsKey(getContactId(employee)))
        {
            return pinYin.get(getContactId(employee));
        }
        String str = PinyinUtils.getPingYin(employee.getName()).toLowerCase();
        pinYin.put(getContactId(employee), str);
        return str;
    }
    private void initRegister(final Context context)
    {
        // Registers this object, through the app's broadcast helper, only for
        // NOTIFY_ENTERPRIZE_GET_ID.
        receiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter filter = new IntentFilter();
        setBroadcaseFilter(filter);
        RCSAppContext.getInstance().getBroadcast().registerReceiver(receiver, filter);
    }

    public synchronized void init()
    {
        // Each call creates and registers a new receiver object and overwrites the reference to
        // the previous one.
        initRegister(RCSAppContext.getInstance().getContext());
    }

    public void intServer()
    {
        // Called right after setServerDate in onReceive. For example, a first id "100" resets the
        // caches (initedUserId was ""), while a later notification for "100" with a new url does
        // not.
        if (RCSAppContext.getInstance() != null)
            if (!initedUserId.equals(mUserId))
            {
                initedUserId = mUserId;
                initData();
            }
    }

    public boolean isSelfDapart(String departId)
    {
        return selfDepartId.contains(departId);
    }

    public List<view_pair> loadChildrenNodes(long id)
    {

        return new ArrayList<view_pair>();
    }

    public List<view_pair> loadRootNodeList()
    {
        return new ArrayList<view_pair>();
    }

    @Override
    public void onReceive(String action, int code, final Bundle bundle)
    {
        // For this action, any code other than 1048579 clears all data.
        if (action.equals("NOTIFY_ENTERPRIZE_GET_ID"))
            if (code == 1048579)
            {
                String eid = bundle.getString("KEY");
                String id = bundle.getString("user_id");
                CommonSetting commonSetting;
                // InnerProvider.local_query decides whether the settings are read through
                // CoreContext or RCSAppContext.
                if (InnerProvider.local_query())
                {
                    commonSetting = CoreContext.getInstance().getSettingManager()
                        .getCommonSetting();
                }
                else
                {
                    commonSetting = RCSAppContext.getInstance().getSettingManager()
                        .getCommonSetting();
                }
                String url = commonSetting.getNewEnterpriseUrl();
                String portraiturl = commonSetting.getNewEnterprisePortraitUrl();
                // Settings are applied only when all four values are non-empty and either the
                // user id or eid differs, or the url or portrait url changed.
                if (!(TextUtils.isEmpty(id)) && !(TextUtils.isEmpty(eid))
                    && !(TextUtils.isEmpty(url)) && !(TextUtils.isEmpty(portraiturl))
                    && ((!(id.equals(mUserId)) || !eid.equals(mEid))
                        || !url.equals(mUrl) || !portraiturl.equals(mPortraitUrl)))
                {
                    setServerDate(id, eid, url, portraiturl);
                    intServer();

                }
                else if (TextUtils.isEmpty(eid))
                {
                    clearData();
                }
            }
            else
            {
                clearData();
            }
    }

    public void setCompanyName(String companyName)
    {
        mCompanyName = companyName;
    }

    /**
     * Merges the new entries, so ids absent from map keep their earlier status.
     */
    public synchronized void setEmployeeStatus(HashMap<Long, Byte> map)
    {
        statusMap.putAll(map);
    }

    /**
     * Sorts in place by cached pinyin, falling back to name order when either pinyin is empty. It
     * then walks the sorted list once to rebuild alphaMap, cache unseen employees and record the
     * user's parent departments. A null or empty list only drops departId from the user's
     * departments.
     */
    public List<Employee> sortEmployees(List<Employee> list, String departId)
    {
        if ((list != null) && (list.size() != 0))
        {
            Collections.sort(list, new Comparator<Employee>(){

                @Override
                public int compare(Employee first, Employee second)
                {
                    if ((TextUtils.isEmpty(getPinYin(first)))
                        || (TextUtils.isEmpty(getPinYin(second))))
                    {

                        return first.getName().compareTo(second.getName());
                    }
                    return getPinYin(first).compareTo(getPinYin(second));

                }
            });

            long userId = 0L;
            TContact selfContact = RCSAppContext.getInstance().getSelfContact();
            if (selfContact != null)
            {
                userId = selfContact.getUserId();
            }
            int i;
            boolean selfFound = false;

            alphaMap.clear();
            i = 0;
            // Holds the previous first character; starting at -1 ensures the first employee is
            // always recorded.
            int str = -1;

            for (Employee emp : list)
            {
                char firstChar = 0;

                String name = getPinYin(emp);
                if (!(TextUtils.isEmpty(name)))
                {
                    name = name.toLowerCase();
                    firstChar = name.charAt(0);
                }
                // 记录每个拼音首字母在列表中第一次出现的位置
                if (firstChar != str)
                {
                    alphaMap.put((int) firstChar, i);
                }

                i++;

                long employeeId = getContactId(emp);
                if (!employeeMap.containsKey(employeeId))
                {
                    employeeMap.put(employeeId, emp);
                }
                // userId stays 0 when there is no self contact, so an employee whose contact id
                // fell back to 0 is then taken to be the user.
                if (userId == employeeId)
                {
                    if (!(selfDepartId.contains(emp.getParentID())) && emp.getParentID() != null)
                        selfDepartId.add(emp.getParentID());
                    selfFound = true;
                }
                str = firstChar;
            }
            // A department whose list no longer contains the user is removed from selfDepartId.
            if (!selfFound && !TextUtils.isEmpty(departId))
            {
                if (selfDepartId.contains(departId))
                {
                    selfDepartId.remove(departId);
                }
            }
            return list;
        }

        if (!TextUtils.isEmpty(departId) && selfDepartId.contains(departId))
        {
            selfDepartId.remove(departId);
        }
        return list;
    }

    /**
     * Overwrites unconditionally, unlike convertToContact and sortEmployees, which keep the first
     * object cached for an id.
     */
    public synchronized void updateEmployee(Employee employee)
    {
        if (employee != null)
        {
            employeeMap.put(getContactId(employee), employee);
        }
    }

}
