package com.zalvelix.common.citypicker.model;

import com.zalvelix.common.track.model.TrackRecord;
import com.zalvelix.common.track.model.TrackStoreDao;
import com.zalvelix.common.track.model.TrackUpload;
import com.zalvelix.common.track.model.TrackUploadDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one session: cities, stored track points (TRACK_STORE, as TrackUpload) and track
 * records to upload (TRACK_UPLOAD, as TrackRecord).
 */
public class CityDaoSession extends AbstractDaoSession {
    private final CityDao cityDao;
    private final TrackStoreDao trackUploadDao;
    private final TrackUploadDao trackRecordDao;

    public CityDaoSession(Database db, IdentityScopeType type,
                          Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig cityConfig = daoConfigMap.get(CityDao.class).clone();
        cityConfig.initIdentityScope(type);
        DaoConfig storeConfig = daoConfigMap.get(TrackStoreDao.class).clone();
        storeConfig.initIdentityScope(type);
        DaoConfig uploadConfig = daoConfigMap.get(TrackUploadDao.class).clone();
        uploadConfig.initIdentityScope(type);

        cityDao = new CityDao(cityConfig, this);
        trackUploadDao = new TrackStoreDao(storeConfig, this);
        trackRecordDao = new TrackUploadDao(uploadConfig, this);

        registerDao(City.class, cityDao);
        registerDao(TrackUpload.class, trackUploadDao);
        registerDao(TrackRecord.class, trackRecordDao);
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public TrackStoreDao getTrackUploadDao() {
        return trackUploadDao;
    }

    public TrackUploadDao getTrackRecordDao() {
        return trackRecordDao;
    }
}
