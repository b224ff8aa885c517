package com.zalvelix.common.citypicker.adapter;

import com.zalvelix.common.citypicker.model.City;

/**
 * The outcome of a city picker: the city chosen (by position in the list, or the located city
 * on leaving), a cancel, or a request to locate the device.
 */
public interface CityPickerListener {
    void onSelected(City city);

    void onSelectedAt(int position, City city);

    void onCancel();

    void onLocate();
}
