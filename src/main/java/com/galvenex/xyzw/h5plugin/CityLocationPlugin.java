/*
 * Opens a city picker for the H5 action "setXYLocation" and sends the chosen city back to the page
 * as nameCity and codeCity. handleEvent stores the bridge context in a field, builds a
 * CityPickerBuilder with location use, located city and hot cities turned off, and shows it. Both
 * selection callbacks reply through the stored context using buildCityJson. If the picker asks to
 * locate, onLocate requests an LBS fix and looks the city name up in CityDbManager. It then pushes
 * a LocatedCity with state SUCCESS, or a failure entry with state FAILED, into the picker.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.fragment.CityPickerBuilder;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.citypicker.adapter.CityListAdapter;
import com.zalvelix.common.database.CityDbManager;
import com.zalvelix.common.citypicker.adapter.CityPickerListener;
import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.citypicker.model.LocatedCity;

public class CityLocationPlugin extends H5SimplePlugin {
    /**
     * Overwritten on each event; picker callbacks reply through whatever context was stored last,
     * not the context passed to their own handleEvent call.
     */
    private H5BridgeContext bridgeContext;


    /**
     * For example, a city named A with code 1 gives {"nameCity":"A","codeCity":"1"}; both
     * selection callbacks send this shape.
     */
    private JSONObject buildCityJson(String nameCity, String code) {
        JSONObject json = new JSONObject();
        json.put("nameCity", nameCity);
        json.put("codeCity", code);
        return json;
    }

    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        this.bridgeContext = context;
        String action = event.getAction();
        if (action.equals("setXYLocation")) {
            CityPickerBuilder builder = CityPickerBuilder.create(event.getActivity());
            builder.setUseLocation(false);//暂不定位
            builder.setLocatedCity(null);
            builder.setHotCities(null);
            builder.setOnPickListener(new CityPickerListener() {
                @Override
                public void onSelected(City city) {
                    AppLogger.debug("nameCity:" + city.getName() + "，codeCity: " + city.getCode());
                    bridgeContext.sendBridgeResult(
                            buildCityJson(city.getName(), city.getCode()));
                }

                @Override
                public void onSelectedAt(int position, City city) {
                    AppLogger.debug("nameCity:" + city.getName() + "，codeCity: " + city.getCode());
                    bridgeContext.sendBridgeResult(
                            buildCityJson(city.getName(), city.getCode()));
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onLocate() {
                    // 定位结束后更新选择器中的定位城市
                    LBSLocationManagerProxy.getInstance().requestLocationUpdates(event.getActivity(), new LBSLocationListener() {
                        @Override
                        public void onLocationUpdate(LBSLocation lbsLocation) {
                            AppLogger.debug("定位成功"+JSON.toJSONString(lbsLocation));
                            // A city not found in the local database gets an empty code, while the
                            // located name is still shown.
                            City city = CityDbManager.getInstance().findByName(lbsLocation.getCity());
                            // Goes through CityPickerBuilder.create with the event's activity
                            // rather than through the builder variable above, and passes
                            // CityListAdapter.SUCCESS as the state.
                            CityPickerBuilder.create(event.getActivity()).updateCity(new LocatedCity(lbsLocation.getCity(), city!=null ? city.getCode() : ""), CityListAdapter.SUCCESS);
                        }

                        @Override
                        public void onLocationFailed(int errorCode) {
                            AppLogger.debug(errorCode+"定位失败");
                            // On failure the picker gets the name 定位失败, an empty code and state
                            // FAILED; nothing reaches the page.
                            CityPickerBuilder.create(event.getActivity()).updateCity(new LocatedCity("定位失败", ""),  CityListAdapter.FAILED);
                        }
                    });
                }
            });
            builder.show();

        }
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("setXYLocation");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }


}
