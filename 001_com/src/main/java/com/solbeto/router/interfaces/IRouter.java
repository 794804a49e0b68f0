package com.solbeto.router.interfaces;

/**
 * 标记接口：路由提供者以及经路由传递的数据类实现它。
 */
public interface IRouter {
}
