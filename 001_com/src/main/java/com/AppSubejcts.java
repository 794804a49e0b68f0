/*
 * Runs when the ApplicationTopic.onCreate subject fires. It hands the Application to
 * LegoConfigService, then registers three tab plugins under fixed Chinese labels.
 */
package com;

import android.app.Application;

import com.calsatec.lego.TemailTabPlugin;
import com.prinoren.annotation.mq.Subject;
import com.prinoren.core.LegoConfigService;
import com.prinoren.framework.UITemplateActivity;
import com.syvero.taccount.TAccountManager;

import syvero.com.appui.view.AppHomeManager;

/**
 * 应用自身的启动处理（ApplicationTopic.onCreate，先于各模块的启动任务登记）：
 * 把 Application 交给 lego 配置服务，之后各模块读取随应用发布的配置（splash.json、dns.json 等）；
 * 再把三个窗口插件（消息、应用、账号）登记到宿主的 tab 模板 UITemplateActivity。
 * 路由按类名找 Mirror，无需登记；本应用的主界面仍是 TmailSessionActivity，tab 模板只在被打开时用到。
 */
public class AppSubejcts {

    @Subject("ApplicationTopic.onCreate")
    public void onCreate(Application application) {
        // This runs before any plugin is constructed, so configuration is in place before the
        // registrations below execute.
        LegoConfigService.init(application);
        UITemplateActivity.register("消息", new TemailTabPlugin());
        UITemplateActivity.register("应用", new AppHomeManager());
        UITemplateActivity.register("账号", new TAccountManager());
    }
}
