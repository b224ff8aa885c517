/*
 * Shows guide pages in a ConvenientBanner. The list of images comes from JSON stored in the
 * encrypted config file "DefaultGuide". If that file is missing, empty or unreadable, the list
 * falls back to three bundled mipmap images. Tapping the last page opens HomeActivity, finishes
 * this activity and writes "2" to the "SplashActivity" config file.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.GuideModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.LocalImageHolderView;
import com.zalvelix.common.guide.convenientbanner.ConvenientBanner;
import com.zalvelix.common.guide.convenientbanner.holder.HolderCreator;
import com.zalvelix.common.guide.convenientbanner.listener.PageChangeListener;
import com.zalvelix.common.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupBanner();
        StatusBarUtils.setTransparent(this);
    }
    /**
     * 动态设置Banner
     */
    public void setupBanner() {
        // The list is never empty: loadGuideImages falls back to the bundled images whenever it
        // finds nothing to show.
        List networkImages = loadGuideImages();
        initBanner(networkImages);
    }

    /**
     * 初始化导航页
     */
    private void initBanner(final List networkImages) {
        ConvenientBanner convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Each page is inflated from guide_item and wrapped in a LocalImageHolderView.
        convenientBanner.setPages(
                new HolderCreator() {
                    @Override
                    public LocalImageHolderView createHolder(View itemView) {
                        return new LocalImageHolderView(itemView);
                    }
                    @Override
                    public int getLayoutId() {
                        return R.layout.guide_item;
                    }
                }, networkImages).setOnItemClickListener(position -> {
            // Only a tap on the last page does anything; with three images, only position 2 leads
            // on.
            if (position == networkImages.size() - 1) {
                Intent intent = new Intent(GuideActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
                // finish() only asks for the activity to close, so the lines after it still run
                // and store "2" in the SplashActivity file.
                EncryptedConfigFile configFile = new EncryptedConfigFile("SplashActivity");
                configFile.write("2");
            }
        }).setOnPageChangeListener(new PageChangeListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    }
                });
    }

    /**
     * The list is raw and may hold either String image paths or Integer resource ids.
     */
    public List loadGuideImages() {
        List networkImages= new ArrayList<>();
        EncryptedConfigFile configFile = new EncryptedConfigFile("DefaultGuide");
        String defaultGuideIamges = configFile.read();
        try {
            // Parsing happens before the null check; a missing file takes the else branch below.
            JSONObject guideObj = JSON.parseObject(defaultGuideIamges);
            AppLogger.debug("getDefaultGuideImages");
            if (defaultGuideIamges != null) {
                AppLogger.debug("读取存储文件DefaultGuideImages");
                // Expects a "data" array of GuideModel entries; each path is address plus picName,
                // so "img/" and "a.png" give "img/a.png".
                String data = guideObj.getString("data");
                JSONArray images = JSON.parseArray(data);
                // The array is turned back into text so it can be parsed again as typed GuideModel
                // objects.
                String imgJson = images.toJSONString();
                List<GuideModel> guideList = JSON.parseArray(imgJson, GuideModel.class);
                for (GuideModel m : guideList) {
                    networkImages.add(m.getAddress() + m.getPicName());
                }
                // An empty "data" array also falls back to the bundled images.
                if (networkImages.isEmpty()) {
                    addDefaultImages(networkImages);
                }
            } else {
                addDefaultImages(networkImages);
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing "data" key that leaves images null, ends in the
            // bundled images.
            e.printStackTrace();
            addDefaultImages(networkImages);
        }
        return networkImages;
    }

    /**
     * Adds resource ids as Integers, unlike the String paths read from the config file.
     */
    private void addDefaultImages(List networkImages) {
        networkImages.add(R.mipmap.first_icon);
        networkImages.add(R.mipmap.sencond_icon);
        networkImages.add(R.mipmap.three_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }



}
