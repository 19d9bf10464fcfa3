package com.xuexiang.keeplive.utils;

import com.xuexiang.xpage.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages this project registers with XPage; it declares none.
 */
public class AppPageConfig {
    private static final AppPageConfig sInstance = new AppPageConfig();

    private final List<PageInfo> mPages = new ArrayList<>();

    public static AppPageConfig getInstance() {
        return sInstance;
    }

    public List<PageInfo> getPages() {
        return mPages;
    }
}
