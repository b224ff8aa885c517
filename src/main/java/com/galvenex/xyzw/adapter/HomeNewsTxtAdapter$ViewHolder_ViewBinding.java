/*
 * Looks up each view of a HomeNewsTxtAdapter.ViewHolder in the inflated row by resource id, casts
 * it to the field's declared type and stores it in the matching holder field. unbind later sets
 * those same fields back to null. The constructor has to run before the holder's views are used,
 * and unbind can run only once, because a second call finds the stored holder reference already
 * null and throws.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeNewsTxtAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeNewsTxtAdapter.ViewHolder holder;

  @UiThread
  public HomeNewsTxtAdapter$ViewHolder_ViewBinding(HomeNewsTxtAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // findRequiredViewAsType fails when the id is absent from the row layout or the view has
    // another type, and the quoted field name goes into that error message.
    holder.tvNewsTop = Utils.findRequiredViewAsType(source, R.id.tv_news_top, "field 'tvNewsTop'", TextView.class);
    holder.tvNewsDetails = Utils.findRequiredViewAsType(source, R.id.tv_news_details, "field 'tvNewsDetails'", TextView.class);
    holder.rlNews = Utils.findRequiredViewAsType(source, R.id.rl_news, "field 'rlNews'", RelativeLayout.class);
    holder.ivNewsIcon = Utils.findRequiredViewAsType(source, R.id.iv_news_icon, "field 'ivNewsIcon'", ImageView.class);
    holder.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    holder.tvNewsTime = Utils.findRequiredViewAsType(source, R.id.tv_news_time, "field 'tvNewsTime'", TextView.class);
    holder.tvNewsEditor = Utils.findRequiredViewAsType(source, R.id.tv_news_editor, "field 'tvNewsEditor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeNewsTxtAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields, so any later unbind call reaches the check above
    // and throws.
    this.holder = null;

    holder.tvNewsTop = null;
    holder.tvNewsDetails = null;
    holder.rlNews = null;
    holder.ivNewsIcon = null;
    holder.tvMore = null;
    holder.tvNewsTime = null;
    holder.tvNewsEditor = null;
  }
}
