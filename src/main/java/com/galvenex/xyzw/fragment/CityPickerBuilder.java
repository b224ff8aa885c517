/*
 * Builds and shows a city-picker dialog fragment. The setters record options on the builder and
 * return it, so calls can be chained after create(activity). show() copies those options into a
 * new CityPickerDialogFragment and shows it under the tag "CityPicker". updateCity later looks up
 * that same tag to pass location results to the open dialog. Both methods reach the fragment
 * manager through a weak reference.
 */
package com.galvenex.xyzw.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.zalvelix.common.citypicker.adapter.CityPickerListener;
import com.zalvelix.common.citypicker.model.HotCity;
import com.zalvelix.common.citypicker.model.LocatedCity;

import java.lang.ref.WeakReference;
import java.util.List;

public class CityPickerBuilder {

    private int animStyle;
    private boolean useLocation;
    private List<HotCity> hotCities;
    private LocatedCity locatedCity;
    private CityPickerListener pickListener;
    /**
     * Taken from the activity in the one-argument constructor and dereferenced by show and
     * updateCity, so those need the activity's manager still reachable.
     */
    private WeakReference<FragmentManager> fragmentManager;

    /**
     * Runs the two-argument constructor first, which stores nothing, then keeps the activity's
     * fragment manager.
     */
    private CityPickerBuilder(Activity activity) {
        this(activity, null);
        this.fragmentManager = new WeakReference<>(activity.getFragmentManager());
    }

    private CityPickerBuilder(Activity activity, Fragment fragment) {
        new WeakReference<>(activity);
        new WeakReference<>(fragment);
    }

    public static CityPickerBuilder create(Activity activity) {
        return new CityPickerBuilder(activity);
    }

    public CityPickerBuilder setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
        return this;
    }

    /**
     * Finds the dialog that show added under "CityPicker" and passes the location and status to it
     * unchanged; if no such fragment exists the call does nothing.
     */
    public void updateCity(LocatedCity location, int status) {
        CityPickerDialogFragment dialogFragment = (CityPickerDialogFragment) fragmentManager.get().findFragmentByTag("CityPicker");
        if (dialogFragment != null) {
            dialogFragment.updateLocation(location, status);
        }
    }

    public CityPickerBuilder setHotCities(List<HotCity> hotCities) {
        this.hotCities = hotCities;
        return this;
    }

    public CityPickerBuilder setLocatedCity(LocatedCity locatedCity) {
        this.locatedCity = locatedCity;
        return this;
    }

    public CityPickerBuilder setOnPickListener(CityPickerListener pickListener) {
        this.pickListener = pickListener;
        return this;
    }

    public void show() {
        FragmentTransaction cityPickFragmentTransaction = fragmentManager.get().beginTransaction();

        Fragment cityPicker = fragmentManager.get().findFragmentByTag("CityPicker");
        // An existing picker is removed and committed in its own transaction. A committed
        // transaction cannot be reused, so a fresh one is started for the add.
        if (cityPicker != null) {
            cityPickFragmentTransaction.remove(cityPicker).commit();
            cityPickFragmentTransaction = fragmentManager.get().beginTransaction();
        }

        // A null name puts this transaction on the back stack unnamed, so Back pops the dialog.
        cityPickFragmentTransaction.addToBackStack(null);

        final CityPickerDialogFragment cityPickerFragment = CityPickerDialogFragment.newInstance(useLocation);

        cityPickerFragment.setLocatedCity(locatedCity);
        cityPickerFragment.setHotCities(hotCities);
        cityPickerFragment.setAnimStyle(animStyle);
        cityPickerFragment.setOnPickListener(pickListener);

        // The tag must match the lookups above and in updateCity, or a second show would stack
        // another dialog and updates would not reach it.
        cityPickerFragment.show(cityPickFragmentTransaction, "CityPicker");
    }
}
