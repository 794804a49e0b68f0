package com;

import android.app.Application;

import com.prinoren.annotation.mq.Subject;
import com.prinoren.core.LegoConfigService;

/**
 * 应用自身的启动处理（ApplicationTopic.onCreate，先于各模块的启动任务登记）：
 * 把 Application 交给 lego 配置服务，之后各模块读取随应用发布的配置（splash.json、dns.json 等）。
 * 路由按类名找 Mirror，无需登记；本应用的主界面是 TmailSessionActivity，不经 tab 模板，tab 插件也无需登记。
 */
public class AppSubejcts {

    @Subject("ApplicationTopic.onCreate")
    public void onCreate(Application application) {
        LegoConfigService.init(application);
    }
}
