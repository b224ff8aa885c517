/*
 * Manages the city list stored in an encrypted database file named "common_db" through one lazily
 * created instance. saveAll replaces the whole table in one transaction. loadAll returns every
 * city sorted with City.CityNameComparator. findByName does an exact lookup, retrying without a
 * trailing "市". search does a prefix match on name or pinyin. Every call opens a new session from
 * the shared daoMaster.
 */
package com.zalvelix.common.database;

import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.citypicker.model.CityDao;
import com.zalvelix.common.citypicker.model.CityDaoMaster;
import com.zalvelix.common.citypicker.model.CityDaoSession;
import com.zalvelix.common.utils.AppUtils;

import java.util.Collections;
import java.util.List;

public class CityDbManager {
    // 静态单例模式
    private static volatile CityDbManager instance;

    private CityDaoMaster daoMaster;

    private CityDbOpenHelper helper;


    private CityDbManager() {
        // The shared flag is reset each time a manager is built, which happens once per process
        // through getInstance.
        DbConfig.initialized = false;
        helper = new CityDbOpenHelper(AppUtils.getApp(), "common_db", null);
        // The database is opened writable with a password, so the same password is needed every
        // time the file is read.
        daoMaster = new CityDaoMaster(helper.getEncryptedWritableDb("<db-password>"));
    }

    /**
     * 获取单例引用
     */
    public static CityDbManager getInstance() {
        // Double-checked locking: the volatile field makes sure a thread that sees a non-null
        // instance also sees it fully constructed.
        if (instance == null) {
            synchronized (CityDbManager.class) {
                if (instance == null) {
                    instance = new CityDbManager();
                }
            }
        }
        return instance;
    }

    public void saveAll(final List<City> cities) {
        // A null or empty list leaves the existing rows untouched instead of clearing the table.
        if (cities != null && !cities.isEmpty()) {
            final CityDao dao = daoMaster.newSession().getCityDao();
            // Deleting and reinserting inside one transaction makes the replacement take effect as
            // a whole.
            dao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.deleteAll();
                    for (City city : cities) {
                        dao.insertOrReplace(city);
                    }
                }
            });
        }
    }

    public List<City> loadAll() {
        List<City> cities = daoMaster.newSession().getCityDao().loadAll();
        // The loaded list is sorted in place before it is returned.
        Collections.sort(cities, new City.CityNameComparator());
        return cities;
    }

    public City findByName(String cityName) {
        CityDaoSession daoSession = daoMaster.newSession();
        City city = daoSession.getCityDao().queryBuilder()
                .where(CityDao.Properties.name.eq(cityName)).build().unique();
        // If the exact name misses and ends with "市", retry without the final character, e.g. "襄阳市"
        // becomes "襄阳".
        if (city == null && cityName.endsWith("市")) {
            city = daoSession.getCityDao().queryBuilder()
                    .where(CityDao.Properties.name.eq(cityName.substring(0, cityName.length() - 1))).build().unique();
        }
        return city;
    }


    /**
     * For a keyword "xi", this matches rows whose name or pinyin starts with "xi". Any % or _
     * inside the keyword acts as a LIKE wildcard.
     */
    public List<City> search(String keyword) {
        return daoMaster.newSession().getCityDao().queryBuilder()
                .whereOr(CityDao.Properties.name.like(keyword + "%"),
                        CityDao.Properties.pinyin.like(keyword + "%"))
                .build()
                .list();
    }
}
