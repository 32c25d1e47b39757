/*
 * Holds the outcome of one search. The constructor sets every field except errorCode, which stays
 * 0, and gives both lists and extras non-null empty defaults.
 */
package com.tencent.street;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PoiSearchResult {
    /**
     * 搜索请求是否成功
     */
    public boolean success;
    /**
     * 原始请求词
     */
    public String query;
    /**
     * 准确结果
     */
    public List<PoiInfo> pois;
    /**
     * 模糊提示结果
     */
    public List<PoiInfo> suggestions;
    private Hashtable<String, String> extras;
    /**
     * 错误码
     */
    public int errorCode;

    /**
     * Callers can add to or iterate the lists without null checks.
     */
    public PoiSearchResult() {
        this.success = false;
        this.query = "";
        this.pois = new ArrayList<PoiInfo>();
        this.suggestions = new ArrayList<PoiInfo>();
        this.extras = new Hashtable<String, String>();
    }

}
