package com.calsatec.chat.interfaces;

/**
 * 聊天页内层（单聊、群聊、回复、话题栏等子页面）的 presenter 的标记接口：子页面经
 * ChatContract.Presenter.setInnerPresenter 把它交给外层 ChatPresenter，
 * ChatBaseContract.Presenter.getInnerChatPresenter 把它取回。应用没有在它上面调用任何方法。
 */
public interface InnerChatPresenter {
}
