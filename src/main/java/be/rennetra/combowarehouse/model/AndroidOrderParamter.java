package be.rennetra.combowarehouse.model;

import java.util.HashMap;

/**
 * Body of the task-list requests. page, pageSize and criteria stay null (and are left out of the
 * JSON) unless set, which asks for the whole list.
 */
public class AndroidOrderParamter {
    private Integer page;
    private Integer pageSize;
    private HashMap<String, String> criteria;

    public static AndroidOrderParamter factory() {
        return new AndroidOrderParamter();
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public HashMap<String, String> getCriteria() {
        return criteria;
    }

    public void setCriteria(HashMap<String, String> criteria) {
        this.criteria = criteria;
    }
}
