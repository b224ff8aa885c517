/*
 * Binds HomeFragment's layout views to the fragment's fields and wires seven views to the
 * fragment's shared onClick method. The constructor looks up each view in the inflated layout.
 * Four views get both a field and a click listener, and three get only a listener. Every clickable
 * view is also kept in a field of this binding. unbind is the required teardown call: it clears
 * the fragment's view fields, removes every listener it added and drops the views it kept, and a
 * second call throws.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;
import com.galvenex.xyzw.utils.custom.gridpager.IndicatorView;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.galvenex.xyzw.utils.view.ObservableScrollView;
import com.zalvelix.common.ui.widget.MarqueeView;
import com.zalvelix.common.ui.widget.SuperSwipeRefreshLayout;
import com.youth.banner.Banner;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  private HomeFragment target;

  /**
   * Clickable views are kept here, apart from the fragment's fields, so unbind can detach their
   * listeners. This includes the scan, search bar and elder-mode views, which the fragment itself
   * never stores.
   */
  private View homeLocationView;

  private View rlMsgView;

  private View llWeatherView;

  private View tvWeatherTempView;

  private View ivScanView;

  private View layoutSearchbarView;

  private View llElderModeSwitchView;

  /**
   * Must run on the main thread, with source being the inflated layout of target. Any id missing
   * from that layout, or bound to a view of the wrong class, makes the required lookup throw, so
   * the layout and these ids must change together.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.homeBanner = Utils.findRequiredViewAsType(source, R.id.home_banner, "field 'homeBanner'", Banner.class);
    target.rvServeArea = Utils.findRequiredViewAsType(source, R.id.rv_serve_area, "field 'rvServeArea'", RecyclerView.class);
    target.homeScrollView = Utils.findRequiredViewAsType(source, R.id.home_scrollView, "field 'homeScrollView'", ObservableScrollView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.toolbar_homepage, "field 'titleBar'", Toolbar.class);
    // Views that need both a field and the click handler are looked up once as a plain View and
    // then cast. That way the same instance gets the listener and is remembered for unbind.
    view = Utils.findRequiredView(source, R.id.home_location, "field 'homeLocation' and method 'onClick'");
    target.homeLocation = Utils.castView(view, R.id.home_location, "field 'homeLocation'", TextView.class);
    homeLocationView = view;
    // Each listener is a debouncing one, so a second tap arriving before it re-enables is dropped
    // and a double tap reaches onClick once. All seven listeners call the same onClick, which must
    // tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.homeBackground = Utils.findRequiredViewAsType(source, R.id.home_background, "field 'homeBackground'", ImageView.class);
    target.homeBgIcon = Utils.findRequiredViewAsType(source, R.id.home_bg_icon, "field 'homeBgIcon'", ImageView.class);
    target.indicatorConsultation = Utils.findRequiredViewAsType(source, R.id.indicator_consultation, "field 'indicatorConsultation'", MagicIndicator.class);
    target.vpConsultation = Utils.findRequiredViewAsType(source, R.id.vp_consultation, "field 'vpConsultation'", AdaptiveViewPager.class);
    target.stlCommon = Utils.findRequiredViewAsType(source, R.id.stl_common, "field 'stlCommon'", SlidingTabLayout.class);
    target.vpCommon = Utils.findRequiredViewAsType(source, R.id.vp_common, "field 'vpCommon'", AdaptiveViewPager.class);
    target.gpTop = Utils.findRequiredViewAsType(source, R.id.gp_top, "field 'gpTop'", GridPagerView.class);
    target.indicatorTop = Utils.findRequiredViewAsType(source, R.id.indicator_top, "field 'indicatorTop'", IndicatorView.class);
    target.itemTips = Utils.findRequiredViewAsType(source, R.id.item_tips, "field 'itemTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_msg, "field 'rlMsg' and method 'onClick'");
    target.rlMsg = Utils.castView(view, R.id.rl_msg, "field 'rlMsg'", RelativeLayout.class);
    rlMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weather, "field 'llWeather' and method 'onClick'");
    target.llWeather = Utils.castView(view, R.id.ll_weather, "field 'llWeather'", LinearLayout.class);
    llWeatherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivWeatherAir = Utils.findRequiredViewAsType(source, R.id.iv_weather_air, "field 'ivWeatherAir'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_weather_temp, "field 'tvWeatherTemp' and method 'onClick'");
    target.tvWeatherTemp = Utils.castView(view, R.id.tv_weather_temp, "field 'tvWeatherTemp'", MarqueeView.class);
    tvWeatherTempView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvWeatherAir = Utils.findRequiredViewAsType(source, R.id.tv_weather_air, "field 'tvWeatherAir'", TextView.class);
    target.ivWeatherDetails = Utils.findRequiredViewAsType(source, R.id.iv_weather_details, "field 'ivWeatherDetails'", ImageView.class);
    target.swfHome = Utils.findRequiredViewAsType(source, R.id.swf_home, "field 'swfHome'", SuperSwipeRefreshLayout.class);
    target.rvCharacter = Utils.findRequiredViewAsType(source, R.id.rv_character_service, "field 'rvCharacter'", RecyclerView.class);
    target.rtvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character_service, "field 'rtvCharacter'", TextView.class);
    // view2 is kept as a plain View, so no cast is done and any view class in the layout satisfies
    // the lookup.
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    // The scan button only needs a click handler, so no fragment field is set and the reference
    // lives only in ivScanView.
    view = Utils.findRequiredView(source, R.id.iv_scan, "method 'onClick'");
    ivScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_searchbar, "method 'onClick'");
    layoutSearchbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_elder_mode_switch, "method 'onClick'");
    llElderModeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Releases every reference the constructor created. It may be called once; a second call finds
   * target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as spent, which is what the check above relies on.
    this.target = null;

    // Nulling the fragment's view fields lets the old view tree be collected while the fragment
    // instance lives on. Any later use of these fields shows up as a NullPointerException.
    target.homeBanner = null;
    target.rvServeArea = null;
    target.homeScrollView = null;
    target.titleBar = null;
    target.homeLocation = null;
    target.homeBackground = null;
    target.homeBgIcon = null;
    target.indicatorConsultation = null;
    target.vpConsultation = null;
    target.stlCommon = null;
    target.vpCommon = null;
    target.gpTop = null;
    target.indicatorTop = null;
    target.itemTips = null;
    target.rlMsg = null;
    target.llWeather = null;
    target.ivWeatherAir = null;
    target.tvWeatherTemp = null;
    target.tvWeatherAir = null;
    target.ivWeatherDetails = null;
    target.swfHome = null;
    target.rvCharacter = null;
    target.rtvCharacter = null;
    target.view2 = null;

    // Removing the listeners drops the anonymous objects that capture target, so the views no
    // longer hold the fragment.
    homeLocationView.setOnClickListener(null);
    homeLocationView = null;
    rlMsgView.setOnClickListener(null);
    rlMsgView = null;
    llWeatherView.setOnClickListener(null);
    llWeatherView = null;
    tvWeatherTempView.setOnClickListener(null);
    tvWeatherTempView = null;
    ivScanView.setOnClickListener(null);
    ivScanView = null;
    layoutSearchbarView.setOnClickListener(null);
    layoutSearchbarView = null;
    llElderModeSwitchView.setOnClickListener(null);
    llElderModeSwitchView = null;
  }
}
