package com.zalvelix.common.citypicker.adapter;

import com.zalvelix.common.citypicker.model.City;

/**
 * What the city list tells its picker: a city was tapped, or the location should be looked up.
 */
public interface CityAdapterListener {
    void onCityPicked(int position, City city);

    void onLocate();
}
