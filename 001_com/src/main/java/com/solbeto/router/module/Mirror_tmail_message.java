/*
 * Exposes public methods of one MessageProvider object as string-addressed routes, so a caller
 * with only a path and a ParamsWrapper can reach them. The constructor creates the provider
 * reflectively and fills a lookup table in which each route prefix, such as "/openchat", owns
 * three keys: the _METHOD key holds the resolved java.lang.reflect.Method, the _AGRS key the
 * comma-separated parameter names, and the _TYPES key the comma-separated parameter type names,
 * all in declaration order. invoke passes the path, the parameters, the provider and the whole
 * table to ModuleDelegater.invoke. The table and the provider are shared by every invoke call on
 * one mirror and are filled only in the constructor, so construction must finish before any route
 * is used.
 */
package com.solbeto.router.module;

import com.calsatec.module.MessageProvider;

/**
 * Covers the raw HashMap and the Class.newInstance call below, both of which would otherwise draw
 * compiler warnings.
 */
@SuppressWarnings("all")
public final class Mirror_tmail_message implements com.solbeto.router.interfaces.IMirror{

/**
 * Class.newInstance runs the public no-argument constructor and rethrows anything that constructor
 * throws, checked exceptions included, without wrapping them. This initializer runs as part of the
 * constructor, so a failure here aborts construction. A field initializer may throw checked
 * exceptions only because the constructor declares throws Exception. Without that clause the class
 * would not compile. The field is typed as Object, so each call to the provider has to go through
 * reflection.
 */
private final Object original = MessageProvider.class.newInstance();

/**
 * Raw map whose value type depends on the key suffix: Method for _METHOD, String for _AGRS and
 * _TYPES, so a reader must cast by suffix. In this class it is written only in the constructor,
 * and every key put here is distinct, so no entry overwrites another.
 */
private final java.util.HashMap mapping = new java.util.HashMap();

    /**
     * Registers each route in three steps: resolve the Method with getMethod, then store its
     * parameter names, then its type names. getMethod finds only public methods, inherited ones
     * included, whose parameter classes match the listed ones exactly. If MessageProvider lacks
     * any one signature, a NoSuchMethodException escapes and no mirror is built. The order of
     * registration has no effect on lookups, because a HashMap keeps no order.
     */
    public Mirror_tmail_message() throws Exception{
// Primitive parameters must be given as int.class, not Integer.class. With a boxed class,
// getMethod would find no match and construction would fail.
mapping.put("/openchat_METHOD",original.getClass().getMethod("openChat",android.app.Activity.class,int.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,int.class));
// The names string, the types string and the Class arguments above must stay parallel. Here there
// are six of each, and positions three and four hold myTmail then talkerTmail, paired with
// java.lang.String twice.
final java.lang.String openchatArgs = "activity,sessionType,myTmail,talkerTmail,msgId,backType";
mapping.put("/openchat_AGRS",openchatArgs);
final java.lang.String openchatTypes = "android.app.Activity,int,java.lang.String,java.lang.String,java.lang.String,int";
mapping.put("/openchat_TYPES",openchatTypes);
// Parameter order differs from /openchat: here talkerTmail comes before myTmail. Position, not
// name, decides the pairing, so one argument order cannot be reused across routes.
mapping.put("/opennewtmail_METHOD",original.getClass().getMethod("openNewTmail",android.app.Activity.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class));
final java.lang.String opennewtmailArgs = "activity,talkerTmail,myTmail,url,format";
mapping.put("/opennewtmail_AGRS",opennewtmailArgs);
final java.lang.String opennewtmailTypes = "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String";
mapping.put("/opennewtmail_TYPES",opennewtmailTypes);
mapping.put("/opennewcontact_METHOD",original.getClass().getMethod("openNewContact",android.app.Activity.class,java.lang.String.class,java.lang.String.class));
final java.lang.String opennewcontactArgs = "activity,talkerTmail,myTmail";
mapping.put("/opennewcontact_AGRS",opennewcontactArgs);
final java.lang.String opennewcontactTypes = "android.app.Activity,java.lang.String,java.lang.String";
mapping.put("/opennewcontact_TYPES",opennewcontactTypes);
// The third name is mTmail as written. The order is talkerTmail, mTmail, sessionType, whereas
// /openchat puts sessionType second and myTmail third.
mapping.put("/accordingrecordopenchat_METHOD",original.getClass().getMethod("accordingRecordOpenChat",android.app.Activity.class,java.lang.String.class,java.lang.String.class,int.class,java.lang.String.class,int.class));
final java.lang.String accordingrecordopenchatArgs = "activity,talkerTmail,mTmail,sessionType,msgId,backType";
mapping.put("/accordingrecordopenchat_AGRS",accordingrecordopenchatArgs);
final java.lang.String accordingrecordopenchatTypes = "android.app.Activity,java.lang.String,java.lang.String,int,java.lang.String,int";
mapping.put("/accordingrecordopenchat_TYPES",accordingrecordopenchatTypes);
// Takes a Context rather than an Activity, and a boolean that must be looked up as boolean.class.
// In every route in this table that takes a VPromise, the VPromise is the last parameter.
mapping.put("/openregisteractivity_METHOD",original.getClass().getMethod("openRegisterActivity",android.content.Context.class,java.lang.String.class,boolean.class,com.solbeto.router.VPromise.class));
final java.lang.String openregisteractivityArgs = "context,keyPath,isFinish,promise";
mapping.put("/openregisteractivity_AGRS",openregisteractivityArgs);
final java.lang.String openregisteractivityTypes = "android.content.Context,java.lang.String,boolean,com.solbeto.router.VPromise";
mapping.put("/openregisteractivity_TYPES",openregisteractivityTypes);
mapping.put("/opengroupchatlist_METHOD",original.getClass().getMethod("openGroupChatList",android.app.Activity.class,java.lang.String.class));
final java.lang.String opengroupchatlistArgs = "activity,myTmail";
mapping.put("/opengroupchatlist_AGRS",opengroupchatlistArgs);
final java.lang.String opengroupchatlistTypes = "android.app.Activity,java.lang.String";
mapping.put("/opengroupchatlist_TYPES",opengroupchatlistTypes);
// Eight parameters. extraData is declared as Object, so the provider method must take exactly
// java.lang.Object in that slot. A narrower declared type would not match Object.class.
mapping.put("/openchoosecontact_METHOD",original.getClass().getMethod("openChooseContact",android.app.Activity.class,java.lang.String.class,java.lang.String.class,int.class,int.class,java.lang.String.class,java.lang.Object.class,com.solbeto.router.VPromise.class));
final java.lang.String openchoosecontactArgs = "activity,myTmail,title,operateType,selectType,operateUrl,extraData,promise";
mapping.put("/openchoosecontact_AGRS",openchoosecontactArgs);
final java.lang.String openchoosecontactTypes = "android.app.Activity,java.lang.String,java.lang.String,int,int,java.lang.String,java.lang.Object,com.solbeto.router.VPromise";
mapping.put("/openchoosecontact_TYPES",openchoosecontactTypes);
// The _TYPES string spells out the same fully qualified SDK class as the class literal, keeping
// the textual and reflective descriptions aligned.
mapping.put("/updatecontact_METHOD",original.getClass().getMethod("updateContact",com.calsatec.sdk.entitys.CdtpContact.class,com.solbeto.router.VPromise.class));
final java.lang.String updatecontactArgs = "cdtpContact,promise";
mapping.put("/updatecontact_AGRS",updatecontactArgs);
final java.lang.String updatecontactTypes = "com.calsatec.sdk.entitys.CdtpContact,com.solbeto.router.VPromise";
mapping.put("/updatecontact_TYPES",updatecontactTypes);
mapping.put("/openjoinchatgroupfromqrcode_METHOD",original.getClass().getMethod("openJoinChatGroupFromQrCode",android.app.Activity.class,java.lang.String.class));
final java.lang.String openjoinchatgroupfromqrcodeArgs = "activity,params";
mapping.put("/openjoinchatgroupfromqrcode_AGRS",openjoinchatgroupfromqrcodeArgs);
final java.lang.String openjoinchatgroupfromqrcodeTypes = "android.app.Activity,java.lang.String";
mapping.put("/openjoinchatgroupfromqrcode_TYPES",openjoinchatgroupfromqrcodeTypes);
// size is a long. A provider method declared with int or Long there would not match long.class.
mapping.put("/openchatfilepreview_METHOD",original.getClass().getMethod("openChatFilePreview",android.app.Activity.class,java.lang.String.class,java.lang.String.class,long.class,java.lang.String.class,java.lang.String.class));
final java.lang.String openchatfilepreviewArgs = "activity,title,url,size,mimeType,argId";
mapping.put("/openchatfilepreview_AGRS",openchatfilepreviewArgs);
final java.lang.String openchatfilepreviewTypes = "android.app.Activity,java.lang.String,java.lang.String,long,java.lang.String,java.lang.String";
mapping.put("/openchatfilepreview_TYPES",openchatfilepreviewTypes);
// Seven parameters mixing int, String and boolean. The boolean isOpenChat sits sixth, between
// title and requestCode.
mapping.put("/openchoosesendlist_METHOD",original.getClass().getMethod("openChooseSendList",android.app.Activity.class,java.lang.String.class,int.class,java.lang.String.class,java.lang.String.class,boolean.class,int.class));
final java.lang.String openchoosesendlistArgs = "activity,myTmail,contentType,content,title,isOpenChat,requestCode";
mapping.put("/openchoosesendlist_AGRS",openchoosesendlistArgs);
final java.lang.String openchoosesendlistTypes = "android.app.Activity,java.lang.String,int,java.lang.String,java.lang.String,boolean,int";
mapping.put("/openchoosesendlist_TYPES",openchoosesendlistTypes);
// The prefix and the method name need not match: /openchatsharechoose resolves to
// openChatShareChooseActivity. Renaming the Java method only changes the getMethod string.
// Renaming the prefix changes all three keys stored for it.
mapping.put("/openchatsharechoose_METHOD",original.getClass().getMethod("openChatShareChooseActivity",android.app.Activity.class,java.lang.String.class));
final java.lang.String openchatsharechooseArgs = "activity,shareContent";
mapping.put("/openchatsharechoose_AGRS",openchatsharechooseArgs);
final java.lang.String openchatsharechooseTypes = "android.app.Activity,java.lang.String";
mapping.put("/openchatsharechoose_TYPES",openchatsharechooseTypes);
mapping.put("/appaccountlogout_METHOD",original.getClass().getMethod("appAccountLogout",com.solbeto.router.VPromise.class));
final java.lang.String appaccountlogoutArgs = "promise";
mapping.put("/appaccountlogout_AGRS",appaccountlogoutArgs);
final java.lang.String appaccountlogoutTypes = "com.solbeto.router.VPromise";
mapping.put("/appaccountlogout_TYPES",appaccountlogoutTypes);
// A zero-parameter route calls getMethod with no classes and stores empty strings for names and
// types. This keeps the three-key layout the same as for every other route.
mapping.put("/thirdaccountlogout_METHOD",original.getClass().getMethod("thirdAccountLogout"));
final java.lang.String thirdaccountlogoutArgs = "";
mapping.put("/thirdaccountlogout_AGRS",thirdaccountlogoutArgs);
final java.lang.String thirdaccountlogoutTypes = "";
mapping.put("/thirdaccountlogout_TYPES",thirdaccountlogoutTypes);
mapping.put("/thirdaccountlogin_METHOD",original.getClass().getMethod("thirdAccountLogin"));
final java.lang.String thirdaccountloginArgs = "";
mapping.put("/thirdaccountlogin_AGRS",thirdaccountloginArgs);
final java.lang.String thirdaccountloginTypes = "";
mapping.put("/thirdaccountlogin_TYPES",thirdaccountloginTypes);
// tmailType is a primitive int, matched with int.class, ahead of the VPromise.
mapping.put("/getmytmaillist_METHOD",original.getClass().getMethod("getMyTmailList",int.class,com.solbeto.router.VPromise.class));
final java.lang.String getmytmaillistArgs = "tmailType,promise";
mapping.put("/getmytmaillist_AGRS",getmytmaillistArgs);
final java.lang.String getmytmaillistTypes = "int,com.solbeto.router.VPromise";
mapping.put("/getmytmaillist_TYPES",getmytmaillistTypes);
mapping.put("/gettmaildetailbytmail_METHOD",original.getClass().getMethod("getTmailDetailByTmail",java.lang.String.class,java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String gettmaildetailbytmailArgs = "myTmail,tmail,promise";
mapping.put("/gettmaildetailbytmail_AGRS",gettmaildetailbytmailArgs);
final java.lang.String gettmaildetailbytmailTypes = "java.lang.String,java.lang.String,com.solbeto.router.VPromise";
mapping.put("/gettmaildetailbytmail_TYPES",gettmaildetailbytmailTypes);
// getMethod receives the erased List.class, because generic arguments are not part of a runtime
// method signature. The _TYPES text below keeps List<java.lang.String>, and only the class literal
// decides the match.
mapping.put("/gettmaildetailbytmaillist_METHOD",original.getClass().getMethod("getTmailDetailByTmailList",java.util.List.class,com.solbeto.router.VPromise.class));
final java.lang.String gettmaildetailbytmaillistArgs = "tmailList,promise";
mapping.put("/gettmaildetailbytmaillist_AGRS",gettmaildetailbytmaillistArgs);
final java.lang.String gettmaildetailbytmaillistTypes = "java.util.List<java.lang.String>,com.solbeto.router.VPromise";
mapping.put("/gettmaildetailbytmaillist_TYPES",gettmaildetailbytmaillistTypes);
mapping.put("/gettmailcontactinfo_METHOD",original.getClass().getMethod("getTmailContactInfo",java.lang.String.class,java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String gettmailcontactinfoArgs = "activeTmail,passiveTmail,promise";
mapping.put("/gettmailcontactinfo_AGRS",gettmailcontactinfoArgs);
final java.lang.String gettmailcontactinfoTypes = "java.lang.String,java.lang.String,com.solbeto.router.VPromise";
mapping.put("/gettmailcontactinfo_TYPES",gettmailcontactinfoTypes);
// Seven parameters. phones and emails are single Strings rather than collections, and star is a
// primitive int placed just before the VPromise.
mapping.put("/updatetmailcontactinfo_METHOD",original.getClass().getMethod("updateTmailContactInfo",java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,int.class,com.solbeto.router.VPromise.class));
final java.lang.String updatetmailcontactinfoArgs = "activeTmail,passiveTmail,remark,phones,emails,star,promise";
mapping.put("/updatetmailcontactinfo_AGRS",updatetmailcontactinfoArgs);
final java.lang.String updatetmailcontactinfoTypes = "java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,int,com.solbeto.router.VPromise";
mapping.put("/updatetmailcontactinfo_TYPES",updatetmailcontactinfoTypes);
mapping.put("/gettmailaddresslist_METHOD",original.getClass().getMethod("getTmailAddressList",java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String gettmailaddresslistArgs = "myTmail,promise";
mapping.put("/gettmailaddresslist_AGRS",gettmailaddresslistArgs);
final java.lang.String gettmailaddresslistTypes = "java.lang.String,com.solbeto.router.VPromise";
mapping.put("/gettmailaddresslist_TYPES",gettmailaddresslistTypes);
// Two String parameters and no VPromise, unlike most lookup routes around it.
mapping.put("/registerdatainterface_METHOD",original.getClass().getMethod("registerDataInterface",java.lang.String.class,java.lang.String.class));
final java.lang.String registerdatainterfaceArgs = "businessType,url";
mapping.put("/registerdatainterface_AGRS",registerdatainterfaceArgs);
final java.lang.String registerdatainterfaceTypes = "java.lang.String,java.lang.String";
mapping.put("/registerdatainterface_TYPES",registerdatainterfaceTypes);
mapping.put("/getgroupchatcount_METHOD",original.getClass().getMethod("getGroupChatCount",java.lang.String.class));
final java.lang.String getgroupchatcountArgs = "myTmail";
mapping.put("/getgroupchatcount_AGRS",getgroupchatcountArgs);
final java.lang.String getgroupchatcountTypes = "java.lang.String";
mapping.put("/getgroupchatcount_TYPES",getgroupchatcountTypes);
// interrupt is a primitive int. The two tmail parameters come in the order talkerTmail then
// myTmail, as in /opennewtmail.
mapping.put("/updateconversationinterrupt_METHOD",original.getClass().getMethod("updateConversationInterrupt",java.lang.String.class,java.lang.String.class,int.class));
final java.lang.String updateconversationinterruptArgs = "talkerTmail,myTmail,interrupt";
mapping.put("/updateconversationinterrupt_AGRS",updateconversationinterruptArgs);
final java.lang.String updateconversationinterruptTypes = "java.lang.String,java.lang.String,int";
mapping.put("/updateconversationinterrupt_TYPES",updateconversationinterruptTypes);
// The array parameter is looked up as String[].class. A method declared with String... varargs
// compiles to the same array type, so either declaration matches.
mapping.put("/getsessionunreadcount_METHOD",original.getClass().getMethod("getSessionUnReadCount",java.lang.String[].class));
final java.lang.String getsessionunreadcountArgs = "myTmails";
mapping.put("/getsessionunreadcount_AGRS",getsessionunreadcountArgs);
final java.lang.String getsessionunreadcountTypes = "java.lang.String[]";
mapping.put("/getsessionunreadcount_TYPES",getsessionunreadcountTypes);
mapping.put("/getchatgroupdesbychatid_METHOD",original.getClass().getMethod("getChatGroupDesByChatId",java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String getchatgroupdesbychatidArgs = "groupTmail,promise";
mapping.put("/getchatgroupdesbychatid_AGRS",getchatgroupdesbychatidArgs);
final java.lang.String getchatgroupdesbychatidTypes = "java.lang.String,com.solbeto.router.VPromise";
mapping.put("/getchatgroupdesbychatid_TYPES",getchatgroupdesbychatidTypes);
// The member list is again looked up as raw List.class, while the _TYPES text records
// List<java.lang.String>. It sits second, between myTmail and chatGroupName.
mapping.put("/createchatgroup_METHOD",original.getClass().getMethod("createChatGroup",java.lang.String.class,java.util.List.class,java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String createchatgroupArgs = "myTmail,tmails,chatGroupName,promise";
mapping.put("/createchatgroup_AGRS",createchatgroupArgs);
final java.lang.String createchatgroupTypes = "java.lang.String,java.util.List<java.lang.String>,java.lang.String,com.solbeto.router.VPromise";
mapping.put("/createchatgroup_TYPES",createchatgroupTypes);
mapping.put("/getgroupchatmemberlist_METHOD",original.getClass().getMethod("getGroupChatMemberList",java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String getgroupchatmemberlistArgs = "groupTmail,promise";
mapping.put("/getgroupchatmemberlist_AGRS",getgroupchatmemberlistArgs);
final java.lang.String getgroupchatmemberlistTypes = "java.lang.String,com.solbeto.router.VPromise";
mapping.put("/getgroupchatmemberlist_TYPES",getgroupchatmemberlistTypes);
// The prefix says getgroupcustomextra while the resolved method is getGroupExtraCustomData; the
// route key and the method name are independent.
mapping.put("/getgroupcustomextra_METHOD",original.getClass().getMethod("getGroupExtraCustomData",android.content.Context.class,java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String getgroupcustomextraArgs = "context,myTmail,promise";
mapping.put("/getgroupcustomextra_AGRS",getgroupcustomextraArgs);
final java.lang.String getgroupcustomextraTypes = "android.content.Context,java.lang.String,com.solbeto.router.VPromise";
mapping.put("/getgroupcustomextra_TYPES",getgroupcustomextraTypes);
// /uploadimlog resolves to getIMLogPath, which takes no parameters, so its names and types entries
// are empty strings.
mapping.put("/uploadimlog_METHOD",original.getClass().getMethod("getIMLogPath"));
final java.lang.String uploadimlogArgs = "";
mapping.put("/uploadimlog_AGRS",uploadimlogArgs);
final java.lang.String uploadimlogTypes = "";
mapping.put("/uploadimlog_TYPES",uploadimlogTypes);
// This route and the next two take no parameters and no VPromise. The route after them,
// /clearimlocalcache, takes only a VPromise.
mapping.put("/cancelnotification_METHOD",original.getClass().getMethod("cancelNotification"));
final java.lang.String cancelnotificationArgs = "";
mapping.put("/cancelnotification_AGRS",cancelnotificationArgs);
final java.lang.String cancelnotificationTypes = "";
mapping.put("/cancelnotification_TYPES",cancelnotificationTypes);
mapping.put("/isnotificationenabled_METHOD",original.getClass().getMethod("isNotificationEnabled"));
final java.lang.String isnotificationenabledArgs = "";
mapping.put("/isnotificationenabled_AGRS",isnotificationenabledArgs);
final java.lang.String isnotificationenabledTypes = "";
mapping.put("/isnotificationenabled_TYPES",isnotificationenabledTypes);
mapping.put("/clearallunread_METHOD",original.getClass().getMethod("clearAllUnRead"));
final java.lang.String clearallunreadArgs = "";
mapping.put("/clearallunread_AGRS",clearallunreadArgs);
final java.lang.String clearallunreadTypes = "";
mapping.put("/clearallunread_TYPES",clearallunreadTypes);
mapping.put("/clearimlocalcache_METHOD",original.getClass().getMethod("clearImLocalCache",com.solbeto.router.VPromise.class));
final java.lang.String clearimlocalcacheArgs = "promise";
mapping.put("/clearimlocalcache_AGRS",clearimlocalcacheArgs);
final java.lang.String clearimlocalcacheTypes = "com.solbeto.router.VPromise";
mapping.put("/clearimlocalcache_TYPES",clearimlocalcacheTypes);
// Three String parameters and no VPromise. The order is activeTmail, passiveTmail, sessionId.
mapping.put("/addblacklist_METHOD",original.getClass().getMethod("addBlackList",java.lang.String.class,java.lang.String.class,java.lang.String.class));
final java.lang.String addblacklistArgs = "activeTmail,passiveTmail,sessionId";
mapping.put("/addblacklist_AGRS",addblacklistArgs);
final java.lang.String addblacklistTypes = "java.lang.String,java.lang.String,java.lang.String";
mapping.put("/addblacklist_TYPES",addblacklistTypes);
// /opennewmsgset resolves to openNewMsgNotice, whose only parameter is an Activity.
mapping.put("/opennewmsgset_METHOD",original.getClass().getMethod("openNewMsgNotice",android.app.Activity.class));
final java.lang.String opennewmsgsetArgs = "activity";
mapping.put("/opennewmsgset_AGRS",opennewmsgsetArgs);
final java.lang.String opennewmsgsetTypes = "android.app.Activity";
mapping.put("/opennewmsgset_TYPES",opennewmsgsetTypes);
mapping.put("/openchatcontact_METHOD",original.getClass().getMethod("openChatContact",android.app.Activity.class,java.lang.String.class));
final java.lang.String openchatcontactArgs = "activity,myTmail";
mapping.put("/openchatcontact_AGRS",openchatcontactArgs);
final java.lang.String openchatcontactTypes = "android.app.Activity,java.lang.String";
mapping.put("/openchatcontact_TYPES",openchatcontactTypes);
mapping.put("/opencardframe_METHOD",original.getClass().getMethod("openCardFrame",android.app.Activity.class,java.lang.String.class,java.lang.String.class));
final java.lang.String opencardframeArgs = "activity,myTmail,beVisitedTmail";
mapping.put("/opencardframe_AGRS",opencardframeArgs);
final java.lang.String opencardframeTypes = "android.app.Activity,java.lang.String,java.lang.String";
mapping.put("/opencardframe_TYPES",opencardframeTypes);
// customSession is passed as a single String.
mapping.put("/addorupdatecustomsession_METHOD",original.getClass().getMethod("addOrUpdateCustomSession",java.lang.String.class));
final java.lang.String addorupdatecustomsessionArgs = "customSession";
mapping.put("/addorupdatecustomsession_AGRS",addorupdatecustomsessionArgs);
final java.lang.String addorupdatecustomsessionTypes = "java.lang.String";
mapping.put("/addorupdatecustomsession_TYPES",addorupdatecustomsessionTypes);
// /createmycard and /updatemycard share one signature shape, a CdtpCard then a VPromise, but
// resolve to separate methods under separate keys.
mapping.put("/createmycard_METHOD",original.getClass().getMethod("createMyCard",com.calsatec.sdk.entitys.CdtpCard.class,com.solbeto.router.VPromise.class));
final java.lang.String createmycardArgs = "cardInfo,promise";
mapping.put("/createmycard_AGRS",createmycardArgs);
final java.lang.String createmycardTypes = "com.calsatec.sdk.entitys.CdtpCard,com.solbeto.router.VPromise";
mapping.put("/createmycard_TYPES",createmycardTypes);
mapping.put("/buildcdtpvcardtovcf_METHOD",original.getClass().getMethod("buildCdtpVCardToVcf",com.calsatec.sdk.entitys.CdtpVCardInfo.class,com.solbeto.router.VPromise.class));
final java.lang.String buildcdtpvcardtovcfArgs = "vcardInfo,promise";
mapping.put("/buildcdtpvcardtovcf_AGRS",buildcdtpvcardtovcfArgs);
final java.lang.String buildcdtpvcardtovcfTypes = "com.calsatec.sdk.entitys.CdtpVCardInfo,com.solbeto.router.VPromise";
mapping.put("/buildcdtpvcardtovcf_TYPES",buildcdtpvcardtovcfTypes);
// /parsevcftocdtpvcard resolves to parseVcfToVCardInfo. The vcf text arrives as one String.
mapping.put("/parsevcftocdtpvcard_METHOD",original.getClass().getMethod("parseVcfToVCardInfo",java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String parsevcftocdtpvcardArgs = "vcf,promise";
mapping.put("/parsevcftocdtpvcard_AGRS",parsevcftocdtpvcardArgs);
final java.lang.String parsevcftocdtpvcardTypes = "java.lang.String,com.solbeto.router.VPromise";
mapping.put("/parsevcftocdtpvcard_TYPES",parsevcftocdtpvcardTypes);
// /myqrcodelist and /openqrcodelist below have identical names and types, but resolve to
// openQRListFrame and openQrCodeList respectively. Because their keys differ, both stay reachable,
// and swapping the prefixes would swap the methods called.
mapping.put("/myqrcodelist_METHOD",original.getClass().getMethod("openQRListFrame",android.content.Context.class,int.class));
final java.lang.String myqrcodelistArgs = "context,type";
mapping.put("/myqrcodelist_AGRS",myqrcodelistArgs);
final java.lang.String myqrcodelistTypes = "android.content.Context,int";
mapping.put("/myqrcodelist_TYPES",myqrcodelistTypes);
mapping.put("/openqrcodelist_METHOD",original.getClass().getMethod("openQrCodeList",android.content.Context.class,int.class));
final java.lang.String openqrcodelistArgs = "context,type";
mapping.put("/openqrcodelist_AGRS",openqrcodelistArgs);
final java.lang.String openqrcodelistTypes = "android.content.Context,int";
mapping.put("/openqrcodelist_TYPES",openqrcodelistTypes);
mapping.put("/updatemycard_METHOD",original.getClass().getMethod("updateMyCard",com.calsatec.sdk.entitys.CdtpCard.class,com.solbeto.router.VPromise.class));
final java.lang.String updatemycardArgs = "cardInfo,promise";
mapping.put("/updatemycard_AGRS",updatemycardArgs);
final java.lang.String updatemycardTypes = "com.calsatec.sdk.entitys.CdtpCard,com.solbeto.router.VPromise";
mapping.put("/updatemycard_TYPES",updatemycardTypes);
// The first name is temail, as written, in contrast to the tmail spelling used by most other
// routes.
mapping.put("/uploadfile_METHOD",original.getClass().getMethod("uploadFile",java.lang.String.class,java.lang.String.class,com.solbeto.router.VPromise.class));
final java.lang.String uploadfileArgs = "temail,filePath,promise";
mapping.put("/uploadfile_AGRS",uploadfileArgs);
final java.lang.String uploadfileTypes = "java.lang.String,java.lang.String,com.solbeto.router.VPromise";
mapping.put("/uploadfile_TYPES",uploadfileTypes);
mapping.put("/checkuserloginstatus_METHOD",original.getClass().getMethod("checkUserLoginStatus",android.app.Activity.class,com.solbeto.router.VPromise.class));
final java.lang.String checkuserloginstatusArgs = "activity,promise";
mapping.put("/checkuserloginstatus_AGRS",checkuserloginstatusArgs);
final java.lang.String checkuserloginstatusTypes = "android.app.Activity,com.solbeto.router.VPromise";
mapping.put("/checkuserloginstatus_TYPES",checkuserloginstatusTypes);
// extraData (Object) comes third and selectType (int) fourth. /openchoosecontact has selectType
// before extraData, so the two routes order their shared parameters differently.
mapping.put("/checkchatgroup_METHOD",original.getClass().getMethod("checkChatGroup",android.content.Context.class,java.lang.String.class,java.lang.Object.class,int.class,com.solbeto.router.VPromise.class));
final java.lang.String checkchatgroupArgs = "context,myTmail,extraData,selectType,promise";
mapping.put("/checkchatgroup_AGRS",checkchatgroupArgs);
final java.lang.String checkchatgroupTypes = "android.content.Context,java.lang.String,java.lang.Object,int,com.solbeto.router.VPromise";
mapping.put("/checkchatgroup_TYPES",checkchatgroupTypes);
// Six parameters, including a ChatDialogListener and a String array. The List slot is recorded as
// List<TmailDetail> in _TYPES but looked up as raw List.class. A CTNMessage in the third slot is
// what separates this route from the next.
mapping.put("/choosecontactsendmessagedialog_METHOD",original.getClass().getMethod("chooseContactSendMessageDialog",android.app.Activity.class,java.lang.String.class,com.calsatec.sdk.message.CTNMessage.class,java.util.List.class,com.calsatec.chat.utils.dialog.ChatDialogListener.class,java.lang.String[].class));
final java.lang.String choosecontactsendmessagedialogArgs = "activity,myTmail,extraData,selectContact,listener,receiverFeedIds";
mapping.put("/choosecontactsendmessagedialog_AGRS",choosecontactsendmessagedialogArgs);
final java.lang.String choosecontactsendmessagedialogTypes = "android.app.Activity,java.lang.String,com.calsatec.sdk.message.CTNMessage,java.util.List<com.calsatec.sdk.message.TmailDetail>,com.calsatec.chat.utils.dialog.ChatDialogListener,java.lang.String[]";
mapping.put("/choosecontactsendmessagedialog_TYPES",choosecontactsendmessagedialogTypes);
// Same six names as the route above, but extraData is a String here, and the prefix resolves to a
// different method. A caller picks between the two prefixes by the kind of extraData it holds.
mapping.put("/choosecontactsendmessagedialogfromqrshare_METHOD",original.getClass().getMethod("chooseContactSendMessageDialogFromQRShare",android.app.Activity.class,java.lang.String.class,java.lang.String.class,java.util.List.class,com.calsatec.chat.utils.dialog.ChatDialogListener.class,java.lang.String[].class));
final java.lang.String choosecontactsendmessagedialogfromqrshareArgs = "activity,myTmail,extraData,selectContact,listener,receiverFeedIds";
mapping.put("/choosecontactsendmessagedialogfromqrshare_AGRS",choosecontactsendmessagedialogfromqrshareArgs);
final java.lang.String choosecontactsendmessagedialogfromqrshareTypes = "android.app.Activity,java.lang.String,java.lang.String,java.util.List<com.calsatec.sdk.message.TmailDetail>,com.calsatec.chat.utils.dialog.ChatDialogListener,java.lang.String[]";
mapping.put("/choosecontactsendmessagedialogfromqrshare_TYPES",choosecontactsendmessagedialogfromqrshareTypes);
// The method name begins with a capital letter, LoginTmail. getMethod compares names
// case-sensitively, so the string must keep that exact spelling.
mapping.put("/logintmail_METHOD",original.getClass().getMethod("LoginTmail",android.content.Context.class,java.lang.String.class));
final java.lang.String logintmailArgs = "context,tmail";
mapping.put("/logintmail_AGRS",logintmailArgs);
final java.lang.String logintmailTypes = "android.content.Context,java.lang.String";
mapping.put("/logintmail_TYPES",logintmailTypes);
// The last parameter is an android.widget.ImageView. avatarType is an int placed between the two
// Strings.
mapping.put("/showavatar_METHOD",original.getClass().getMethod("showAvatar",java.lang.String.class,int.class,java.lang.String.class,android.widget.ImageView.class));
final java.lang.String showavatarArgs = "avatarUrl,avatarType,temail,view";
mapping.put("/showavatar_AGRS",showavatarArgs);
final java.lang.String showavatarTypes = "java.lang.String,int,java.lang.String,android.widget.ImageView";
mapping.put("/showavatar_TYPES",showavatarTypes);
// Last registration. It takes a single String, and like the notification routes it has no
// VPromise.
mapping.put("/isorgdomain_METHOD",original.getClass().getMethod("isOrgDomain",java.lang.String.class));
final java.lang.String isorgdomainArgs = "temail";
mapping.put("/isorgdomain_AGRS",isorgdomainArgs);
final java.lang.String isorgdomainTypes = "java.lang.String";
mapping.put("/isorgdomain_TYPES",isorgdomainTypes);
}

    /**
     * Hands the requested path and its ParamsWrapper to ModuleDelegater.invoke, along with the
     * provider object and this mirror's route table. This method adds no checks of its own. Any
     * exception thrown there reaches the caller unchanged. It returns nothing, so no route result
     * comes back through this method's return value.
     */
    public final void invoke(java.lang.String path, com.solbeto.router.ParamsWrapper params) throws Exception{
     com.solbeto.router.module.ModuleDelegater.invoke(path,params,original,mapping);
    }

}
