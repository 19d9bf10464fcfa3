// Stand-in for the XPage library (not served by any registry): one registered page.
package com.xuexiang.xpage.model;

public class PageInfo {
}
