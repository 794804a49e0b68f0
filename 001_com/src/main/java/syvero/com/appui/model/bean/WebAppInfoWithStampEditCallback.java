/*
 * Save result callback; putUserAppDataJson calls exactly one of the two methods on a non-null
 * callback.
 */
package syvero.com.appui.model.bean;

/**
 * 保存“我的应用”列表的结果回调。
 */
public interface WebAppInfoWithStampEditCallback {

    void success();

    void fail();
}
