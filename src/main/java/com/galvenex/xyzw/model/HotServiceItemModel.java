/*
 * Plain mutable holder for one service entry: a name, an int image value, an introduction, a
 * number string and a second introduction text. All five are set by the constructor and each can
 * be read and replaced through its own getter and setter.
 */
package com.galvenex.xyzw.model;

public class HotServiceItemModel {
    private String serviceName;
    private int imageView;
    private String serviceIntroduce;
    private String serviceNumbe;
    private String getSerViceIntroduceRight;

    /**
     * Stores the five arguments in the order given with no checks, so nulls or any int pass
     * straight through to the getters.
     */
    public HotServiceItemModel(String serviceName, int imageView, String serviceIntroduce, String serviceNumbe, String getSerViceIntroduceRight) {
        this.serviceName = serviceName;
        this.imageView = imageView;
        this.serviceIntroduce = serviceIntroduce;
        this.serviceNumbe = serviceNumbe;
        this.getSerViceIntroduceRight = getSerViceIntroduceRight;

    }

    public String getGetSerViceIntroduceRight() {
        return getSerViceIntroduceRight;
    }

    public int getImageView() {
        return imageView;
    }

    public String getServiceIntroduce() {
        return serviceIntroduce;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceNumbe() {
        return serviceNumbe;
    }

    public void setGetSerViceIntroduceRight(String getSerViceIntroduceRight) {
        this.getSerViceIntroduceRight = getSerViceIntroduceRight;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public void setServiceIntroduce(String serviceIntroduce) {
        this.serviceIntroduce = serviceIntroduce;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceNumbe(String serviceNumbe) {
        this.serviceNumbe = serviceNumbe;
    }
}
