/*
 * Groups category records under one display group name.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class CardCategoryInfo {
    public String groupName;
    public List<CategoryInfo> categories;
}
