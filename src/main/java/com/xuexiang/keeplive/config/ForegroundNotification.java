package com.xuexiang.keeplive.config;

/**
 * The notification that keeps the keep-alive service in the foreground: title, description, icon
 * and what a tap does. When isShow is false the service runs without it.
 */
public class ForegroundNotification {
    private final String title;
    private final String description;
    private final int iconRes;
    private final ForegroundNotificationClickListener foregroundNotificationClickListener;
    private boolean isShow = true;

    public ForegroundNotification(String title, String description, int iconRes,
                                  ForegroundNotificationClickListener foregroundNotificationClickListener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.foregroundNotificationClickListener = foregroundNotificationClickListener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ForegroundNotificationClickListener getForegroundNotificationClickListener() {
        return foregroundNotificationClickListener;
    }

    public boolean isShow() {
        return isShow;
    }

    public ForegroundNotification setIsShow(boolean isShow) {
        this.isShow = isShow;
        return this;
    }
}
