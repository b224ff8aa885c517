package com.galvenex.xyzw.utils;

import static org.junit.Assert.assertEquals;

import com.galvenex.xyzw.network.BackendTestSupport;
import com.zalvelix.common.citypicker.model.HotCity;
import com.zalvelix.common.database.CityDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The city picker's lists: hot cities are fetched and kept in the encrypted cache, the lettered
 * list goes into the city database where the picker searches it.
 */
@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {

    @Test
    public void cityLists_comeFromTheCityService() throws Exception {
        BackendTestSupport.startBackend();

        CityRepository.getInstance().fetchHotCities();
        List<HotCity> hot = CityRepository.getInstance().getCachedHotCities();
        assertEquals(2, hot.size());
        assertEquals("襄阳", hot.get(0).getName());

        CityRepository.getInstance().fetchAllCities();
        BackendTestSupport.await(() -> CityDbManager.getInstance().findByName("宜城") != null);
        assertEquals("420684", CityDbManager.getInstance().findByName("宜城").getCode());
    }
}
