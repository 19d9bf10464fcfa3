// Stand-in for the XPage library (not served by any registry): gives the pages an app registers.
package com.xuexiang.xpage;

import android.content.Context;

import com.xuexiang.xpage.model.PageInfo;

import java.util.List;

public interface PageConfiguration {
    List<PageInfo> registerPages(Context context);
}
