package com.dortatia.ren.utils.badges;

import android.app.Application;
import android.app.Notification;
import android.support.annotation.NonNull;

/**
 * $桌面图标未读消息个数设置模型:$
 */
public interface IconBadgeNumModel {


    /**
     * 设置应用程序图标右上角的未读消息条数
     *
     * @param application application
     * @param notification notification
     * @param num 数量
     * @throws Exception Exception
     *
     * @return 重新生成的notification 用于显示
     */
    Notification setIconBadgeNum(@NonNull final Application application, Notification notification, int num) throws Exception;
}
