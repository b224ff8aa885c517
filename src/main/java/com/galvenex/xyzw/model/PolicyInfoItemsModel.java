/*
 * Holds one page of policy information as JSON binds it: a list of entries, each with a path, a
 * publication date and a title. pagecount sits beside the list and is 0 when absent. data is null
 * rather than empty when its key is missing.
 */
package com.galvenex.xyzw.model;

import java.util.List;

public class PolicyInfoItemsModel {
    private List<DataBean> data;
    private int pagecount;

    public List<DataBean> getData() {
        return data;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * Static, so it can be bound without an enclosing instance. pubdate is kept as unparsed text.
     */
    public static class DataBean {
        private String path;
        private String pubdate;
        private String title;

        public String getPath() {
            return path;
        }

        public String getPubdate() {
            return pubdate;
        }

        public String getTitle() {
            return title;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPubdate(String pubdate) {
            this.pubdate = pubdate;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
