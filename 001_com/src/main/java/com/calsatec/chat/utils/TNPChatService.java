/*
 * Wraps group-chat, contact and app-number operations as RxJava 1 Observables or callback-style
 * calls, all static and sharing no state. Two paths are used. Synchronous GroupChatManager and
 * ContactManager calls return a CdtpError, which the private cdtpFinish helpers turn into a
 * success value or an error. Asynchronous TNService calls report through BizCallback; their JSON
 * content is parsed by GsonUtils.parseResponse into a meta/body Pair, then handed to a
 * TmailModelListener or pushed into an Emitter. Observables built with just/map run the manager
 * call only when subscribed, on whatever scheduler the subscriber chooses.
 */
package com.calsatec.chat.utils;

import android.support.v4.util.Pair;

import com.syvero.tutils.ThreadPool;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatList;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.common.base.bean.TmailMetaBean;
import com.calsatec.common.base.callback.TmailModelListener;
import com.calsatec.common.base.exception.RxError;
import com.calsatec.module.utils.GsonUtils;
import com.calsatec.notification.bean.TNPAppNoList;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.http.BizCallback;
import com.calsatec.sdk.http.TNService;
import com.calsatec.sdk.message.Feed;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TNPChatService {

    /**
     * 添加群成员
     * @param groupTmail 群tmail
     * @param memberTmail 群成员tmail
     */
    public static Observable<String> addGroupChatMembers(final String groupTmail, final String memberTmail,
                                                         final ArrayList<TNPGroupChatMember> member) {
        // The manager call sits inside map so it runs only on subscription, not when this method
        // is called. groupTmail is emitted just to seed the chain; the function ignores its
        // argument and uses the captured values, passing the member tmail first and the group
        // second.
        return Observable.just(groupTmail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                return GroupChatManager.getInstance().inviteUsersToGroup(memberTmail, groupTmail, member);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                // flatMap turns the CdtpError into either one String (the error's description) or
                // an error Observable, so subscribers see any non-success code through onError
                // rather than onNext.
                return cdtpFinish(cdtpError);
            }
        });
    }

    /**
     * 添加群成员(非rx)
     */
    public static CdtpError addGroupChatMembersNoRx(String groupTmail, String memberTmail,
                                                    ArrayList<TNPGroupChatMember> member) {
        // Runs the invite directly on the calling thread and returns the raw CdtpError without
        // conversion, so the caller must compare its code with ERROR_NO_ERROR itself.
        return GroupChatManager.getInstance().inviteUsersToGroup(memberTmail, groupTmail, member);
    }

    /**
     * 创建群对话
     */
    public static void createGroupChat(final TNPGroupChat groupChat, final BizCallback callback) {
        // registerGroup is moved off the caller's thread onto ThreadPool, so the callback below
        // fires on a pool thread and any UI work in it has to be posted back.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CdtpError error = GroupChatManager.getInstance().registerGroup(groupChat);
                // The callback receives onSuccess or onFailed according to the rules in the
                // callback form of cdtpFinish.
                cdtpFinish(error, callback);
            }
        });
    }

    /**
     * TNService.obtainGroupChatInfo takes a list, so the single tmail is wrapped in a one-element
     * list and only the first group of the reply is reported.
     */
    public static void obtainGroupChatInfoByGroupTmail(String groupTmail, final TmailModelListener<TNPGroupChat> callback) {
        ArrayList<String> groupTmails = new ArrayList<>();
        groupTmails.add(groupTmail);
        TNService.obtainGroupChatInfo(groupTmails, new BizCallback() {
            @Override
            public void onCallSuccess(String content) {
                // With a null listener the reply is neither parsed nor reported.
                if (callback != null) {
                    Pair<TmailMetaBean, TNPGroupChatList> listPair = GsonUtils.parseResponse(content, TNPGroupChatList.class);
                    TmailMetaBean meta = null;
                    TNPGroupChat groupChat = null;
                    // Each level may be missing: unparseable content gives a null pair, and a null
                    // or empty group list leaves groupChat null. For example, a reply whose list
                    // has size 0 still yields onSuccess(meta, null), so listeners must null-check
                    // the group.
                    if (listPair != null) {
                        meta = listPair.first;
                        if (listPair.second != null && listPair.second.getGroupChatList() != null) {
                            if (listPair.second.getGroupChatList().size() > 0) {
                                groupChat = listPair.second.getGroupChatList().get(0);
                            }
                        }
                    }
                    // Reached for every successful transport reply, even when both values are
                    // null; onFail is used only for transport failures.
                    callback.onSuccess(meta, groupChat);
                }
            }

            @Override
            public void onCallFailed(int errorCode, String msg) {
                if (callback != null) {
                    // The message text is dropped; the listener gets only the numeric code.
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 获取群对话详情
     */
    public static Observable<TNPGroupChat> obtainGroupChatInfoByGroupTmail(final String myTemail, final String groupTmail) {
        // getGroupInfoFromServer is called on subscription with the requesting account and the
        // group, on the subscriber's scheduler.
        return Observable.just(groupTmail).flatMap(new Func1<String, Observable<TNPGroupChat>>() {
            @Override
            public Observable<TNPGroupChat> call(String s) {
                TNPGroupChat groupChat = GroupChatManager.getInstance().getGroupInfoFromServer(myTemail,groupTmail);
                // A null result is turned into an RxError with code -1 instead of emitting null,
                // so onNext always receives a group.
                if (groupChat == null)
                    return Observable.error(RxError.create(2, -1));
                return Observable.just(groupChat);
            }
        });
    }

    /**
     * 获取群成员详情
     */
    public static Observable<List<TNPGroupChatMember>> obtainMembersByGroupTmail(final String myTemail, final String groupTemail) {
        // Loads the full group info exactly as the group-detail method does and emits only its
        // member list.
        return Observable.just(groupTemail).flatMap(new Func1<String, Observable<List<TNPGroupChatMember>>>() {
            @Override
            public Observable<List<TNPGroupChatMember>> call(String s) {
                TNPGroupChat groupChat = GroupChatManager.getInstance().getGroupInfoFromServer(myTemail,groupTemail);
                if (groupChat == null)
                    return Observable.error(RxError.create(2, -1));
                // The value returned by getMembers() is emitted as it is, with no null check.
                return Observable.just(groupChat.getMembers());
            }
        });
    }

    /**
     * Callback form of listing all groups of one tmail; unlike the single-group lookup it passes
     * the whole meta and list pair on.
     */
    public static void obtainGroupChatsByTmail(String tmail, final TmailModelListener<TNPGroupChatList> callback) {
        TNService.obtainAllGroupChat(tmail, new BizCallback() {
            @Override
            public void onCallSuccess(String content) {
                if (callback != null) {
                    Pair<TmailMetaBean, TNPGroupChatList> listPair = GsonUtils.parseResponse(content, TNPGroupChatList.class);
                    // When the content cannot be parsed, the listener still gets onSuccess(null,
                    // null), not onFail.
                    if (listPair != null) {
                        callback.onSuccess(listPair.first, listPair.second);
                    } else {
                        callback.onSuccess(null, null);
                    }
                }
            }

            @Override
            public void onCallFailed(int errorCode, String msg) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 获取我的群列表
     */
    @Deprecated
    public static Observable<TNPGroupChatList> obtainGroupChatsByTmail(final String tmail) {
        // fromEmitter bridges the callback API into a stream: each subscription starts a new
        // request, and BUFFER mode keeps items that arrive before downstream has requested them.
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, TNPGroupChatList>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, TNPGroupChatList>> emitter) {
                TNService.obtainAllGroupChat(tmail, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        Pair<TmailMetaBean, TNPGroupChatList> listPair = GsonUtils.parseResponse(content, TNPGroupChatList.class);
                        // GsonUtils.next decides what the emitter receives for this pair,
                        // including when the pair is null.
                        GsonUtils.next(emitter, listPair);
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        // The failure overload of GsonUtils.next gets both the code and the
                        // message.
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).map(new Func1<Pair<TmailMetaBean, TNPGroupChatList>, TNPGroupChatList>() {
            @Override
            public TNPGroupChatList call(Pair<TmailMetaBean, TNPGroupChatList> metaBeanTNPFeedGroupChatListPair) {
                // Keeps only the group list and drops the meta; a null pair maps to null.
                return metaBeanTNPFeedGroupChatListPair != null ? metaBeanTNPFeedGroupChatListPair.second : null;
            }
        });
    }

    /**
     * 退出群对话
     * @param groupTmail  关闭的群tmail
     * @param memberTmail  关闭群的人tmail
     */
    public static Observable<String> quitGroupChat(String groupTmail,final String memberTmail) {
        // Same deferred pattern as addGroupChatMembers: leaveGroup runs only on subscription, with
        // the member tmail first and the group second.
        return Observable.just(groupTmail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                return GroupChatManager.getInstance().leaveGroup(memberTmail, groupTmail);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }

    /**
     * 注销群 - 解散群
     */
    public static Observable<String> destroyGroupChat(final String myTemail,final String name,final String groupTmail) {
        return Observable.just(groupTmail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                // myTemail, name and groupTmail reach disbandGroup unchanged, and the outcome goes
                // through cdtpFinish.
                return GroupChatManager.getInstance().disbandGroup(myTemail, name, groupTmail);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }

    /**
     * 开除群成员
     * @param memberTMail 群管理员的tmail
     * @param groupTmail 群tmail
     * @param members  群成员
     */
    public static Observable<String> removeGroupChatMembers(final String memberTMail,String groupTmail,final ArrayList<TNPGroupChatMember> members) {
        return Observable.just(groupTmail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                // The operator's tmail, the group and the list of members to remove go to the
                // manager in one call, so one CdtpError covers the whole list.
                return GroupChatManager.getInstance().removeGroupMembers(memberTMail, groupTmail, members);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }

    /**
     * 更新群对话
     */
    public static Observable<Pair<TmailMetaBean, Object>> updateGroupChat(final String groupTmail, final String groupChatName,
                                                                          final String memberTmail, final String memberTitle) {
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, Object>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, Object>> emitter) {
                // Both the group name and the member title are sent in a single request. The reply
                // body is parsed as plain Object, so subscribers get the meta and an untyped body.
                TNService.updateGroupChat(groupTmail, groupChatName, memberTmail, memberTitle, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        Pair<TmailMetaBean, Object> objectPair = GsonUtils.parseResponse(content, Object.class);
                        GsonUtils.next(emitter, objectPair);
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }


    /**
     * 获取群对话详情
     */
    public static Observable<TNPGroupChatList> obtainGroupChatInfoByGroupTmailList(final List<String> groupChatIds) {
        // Batch form of the group-detail lookup: one request covers every id, and the whole parsed
        // list is emitted instead of only its first entry.
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, TNPGroupChatList>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, TNPGroupChatList>> emitter) {
                TNService.obtainGroupChatInfo(groupChatIds, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        Pair<TmailMetaBean, TNPGroupChatList> groupListPair = GsonUtils.parseResponse(content, TNPGroupChatList.class);
                        GsonUtils.next(emitter, groupListPair);
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).map(new Func1<Pair<TmailMetaBean, TNPGroupChatList>, TNPGroupChatList>() {
            @Override
            public TNPGroupChatList call(Pair<TmailMetaBean, TNPGroupChatList> metaBeanTNPFeedGroupChatListPair) {
                // As in obtainGroupChatsByTmail, only the list half is kept and a null pair
                // becomes null.
                return metaBeanTNPFeedGroupChatListPair != null ? metaBeanTNPFeedGroupChatListPair.second : null;
            }
        });
    }

    /**
     * 群建群者转让群
     */
    public static Observable<Pair<TmailMetaBean, Object>> groupChatTransferOwner(
            final String groupTmail, final String memberTmail, final String title, final Feed memberFeed) {
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, Object>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, Object>> emitter) {
                // memberFeed is passed with the new owner's tmail and title. The reply arrives as
                // the same Object-typed pair that updateGroupChat emits.
                TNService.groupChatTransferOwner(groupTmail, memberTmail, title, memberFeed, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        Pair<TmailMetaBean, Object> objectPair =
                                GsonUtils.parseResponse(content, Object.class);
                        GsonUtils.next(emitter, objectPair);
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Paged query: type, name, pageNum and pageSize go to TNService unchanged, and the full meta
     * and list pair is emitted so callers can read the meta too.
     */
    public static Observable<Pair<TmailMetaBean, TNPAppNoList>> queryAppNo(final int type, final String name,
                                                                           final int pageNum, final int pageSize) {
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, TNPAppNoList>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, TNPAppNoList>> emitter) {
                TNService.queryAppNo(type, name, pageNum, pageSize, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        // Parsing and forwarding happen in one step, so a null parse result goes
                        // straight to GsonUtils.next.
                        GsonUtils.next(emitter, GsonUtils.parseResponse(content, TNPAppNoList.class));
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * isSubscribe, appNoId and appNoTmail are passed straight to TNService.subscribeAppNo, and the
     * reply is parsed with the same TNPAppNoList type as queryAppNo.
     */
    public static Observable<Pair<TmailMetaBean, TNPAppNoList>> subscribeAppNo(final boolean isSubscribe, final int appNoId, final String appNoTmail) {
        return Observable.fromEmitter(new Action1<Emitter<Pair<TmailMetaBean, TNPAppNoList>>>() {
            @Override
            public void call(final Emitter<Pair<TmailMetaBean, TNPAppNoList>> emitter) {
                TNService.subscribeAppNo(isSubscribe, appNoId, appNoTmail, new BizCallback() {
                    @Override
                    public void onCallSuccess(String content) {
                        GsonUtils.next(emitter, GsonUtils.parseResponse(content, TNPAppNoList.class));
                    }

                    @Override
                    public void onCallFailed(int errorCode, String msg) {
                        GsonUtils.next(emitter, errorCode, msg);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public static Observable<String> applyToJoinGroup(final String fromTemail, final String groupTemail, final String pubKey, final String memberName, final String avatarUrl, final String vCard) {
        return Observable.just(groupTemail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                // All six applicant values go to applyToJoinGroup on subscription, and the outcome
                // goes through cdtpFinish.
                return GroupChatManager.getInstance().applyToJoinGroup(fromTemail, groupTemail, pubKey, memberName, avatarUrl, vCard);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }


    public static Observable<String> replyJoinGroupInvitation(final String sender,final String groupTemail,final boolean bAccepted,final String vCard,final String inviteName) {
        return Observable.just(groupTemail).map(new Func1<String, CdtpError>() {
            @Override
            public CdtpError call(String s) {
                // bAccepted passes the reply to the invitation through unchanged; the result has
                // the same String-or-error shape as the other group operations.
                return GroupChatManager.getInstance().replyJoinGroupInvitation(sender,groupTemail,bAccepted,vCard,inviteName);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }
    /**
     * 添加联系人
     */
    public static Observable<String> createContact(final CdtpContact cdtpContact) {
        // Here the contact itself is the emitted value and reaches the map function as its
        // argument, unlike the group operations, which ignore their seed.
        return Observable.just(cdtpContact).map(new Func1<CdtpContact, CdtpError>() {
            @Override
            public CdtpError call(CdtpContact cdtpContact) {
                return ContactManager.getInstance().createContact(cdtpContact);
            }
        }).flatMap(new Func1<CdtpError, Observable<String>>() {
            @Override
            public Observable<String> call(CdtpError cdtpError) {
                return cdtpFinish(cdtpError);
            }
        });
    }

    /**
     * Callback form: only a non-null error whose code equals ERROR_NO_ERROR counts as success, and
     * its description is passed as the success content. A null callback silently drops the result.
     */
    private static void cdtpFinish(CdtpError error, BizCallback callback) {
        if (callback != null) {
            if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                callback.onSuccess(error.getDescription());
            } else {
                // A null error is a failure, not a success: it gives onFailed(-1, ""). Any other
                // error with code c gives onFailed(c, description).
                callback.onFailed(error == null ? -1 : error.getErrorCode(), error == null ? "" : error.getDescription());
            }
        }
    }

    /**
     * Rx form with the same success test. Success emits the description as one String; otherwise
     * the Observable fails with RxError.create(2, code), using -1 as the code when the error is
     * null.
     */
    private static Observable<String> cdtpFinish(CdtpError error) {
        if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            return Observable.just(error.getDescription());
        } else {
            return Observable.error(RxError.create(2, error == null ? -1 : error.getErrorCode()));
        }
    }
}
