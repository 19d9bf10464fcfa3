// Stand-in for the XPage library (not served by any registry): keeps the pages the configuration registers.
package com.xuexiang.xpage;

import android.app.Application;

import com.xuexiang.xpage.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

public final class PageConfig {
    private static final PageConfig sInstance = new PageConfig();

    private PageConfiguration mPageConfiguration;
    private String mDebugTag;
    private boolean mEnableWatcher;
    private final List<PageInfo> mPages = new ArrayList<>();

    public static PageConfig getInstance() {
        return sInstance;
    }

    public PageConfig setPageConfiguration(PageConfiguration pageConfiguration) {
        mPageConfiguration = pageConfiguration;
        return this;
    }

    public PageConfig debug(String tag) {
        mDebugTag = tag;
        return this;
    }

    public PageConfig enableWatcher(boolean enableWatcher) {
        mEnableWatcher = enableWatcher;
        return this;
    }

    /** Asks the configuration for its pages and registers them. */
    public PageConfig init(Application application) {
        mPages.clear();
        if (mPageConfiguration != null) {
            mPages.addAll(mPageConfiguration.registerPages(application));
        }
        return this;
    }
}
