/*
 * Shows one mail message from a chat session as a preview: header fields, the HTML body in a
 * WebView, and an attachment list. onCreateContentView reads the message, session, chat type and
 * eml path arguments, finds the views, and runs initData once, 500 ms later, on a Timer thread.
 * initData loads the message and either downloads its eml file or goes straight to bindEml.
 * bindEml parses the eml on the computation scheduler, fills mAttachments with cid-to-local-path
 * entries, and binds the result on the main thread. The WebView client later serves cid: requests
 * from mAttachments, which bindEml fills before onNext loads the HTML.
 */
package com.calsatec.chat.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.customviews.TmailAttachmentListWidget;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.utils.icloud.ChatAttachmentManager;
import com.calsatec.module.utils.icloud.FileTransferCallback;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 单个邮件回执预览
 */
public class ChatMailPreviewFragment extends BaseTitleFragment {
    /**
     * 消息ID
     */
    public static final String INTENT_MSG_ID = "msg_id";
    /**
     * 会话ID
     */
    public static final String INTENT_SESSION_ID = "session_id";
    /**
     * 会话类型
     */
    public static final String INTENT_CHAT_TYPE = "chat_type";
    /**
     * 邮件eml路径
     */
    public static final String INTENT_EML_PATH = "eml_path";

    private int chatType;
    /**
     * Set by initData or by the download's onFinish; while it stays null, nothing is bound.
     */
    MailBody mail;
    /**
     * Parsed eml, cached so bindEml parses only when it is still null; the show/hide toggle also
     * reads its sender.
     */
    MailBody.MailEmlBody mEmlBody;

    private String sessionId;

    private View layout_CC, layout_SCC, layout_Other;
    private TextView tv_Title, tv_Sender, tv_Sender_hint, tv_Receiver, tv_CC, tv_SCC, tv_Time;

    private WebView wb_content;
    private TmailAttachmentListWidget mailAttachment;

    private final String TAG = ChatMailPreviewFragment.class.getName();
    private String msgId;

    /**
     * Keys are "cid:" plus an attachment url and values are local file paths; the map step in
     * bindEml writes them on the computation thread and shouldInterceptRequest reads them.
     */
    private Map<String, String> mAttachments = new HashMap<>();//邮件附件地址
    /**
     * Stays empty when the argument is absent; bindEml parses this path whenever no parsed body is
     * cached.
     */
    private String mEmlPath = "";
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder){
        // A builder is created when the caller passes none, so the title, back listener and type
        // are always set on a non-null builder.
        if(navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setTitle(getString(R.string.chat_mail_detail));
        navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // The back click can arrive after the fragment is detached, when getActivity
                // returns null.
                if (getActivity() != null){
                    getActivity().onBackPressed();
                }
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return navigationBuilder;
    }

    @Override
    public View onCreateContentView() {

        // Without arguments, msgId and sessionId stay null, so initData finds no message and
        // nothing is bound.
        if (this.getArguments() != null) {
            msgId = this.getArguments().getString(INTENT_MSG_ID);
            sessionId = this.getArguments().getString(INTENT_SESSION_ID);
            chatType = this.getArguments().getInt(INTENT_CHAT_TYPE, 0);
            mEmlPath = this.getArguments().getString(INTENT_EML_PATH, "");
        }
        View mailPreviewView = View.inflate(getActivity(), R.layout.activity_mail_preview, null);
        tv_Title = (TextView) mailPreviewView.findViewById(R.id.subject_d);
        tv_Sender = (TextView) mailPreviewView.findViewById(R.id.sender_d);
        tv_Sender_hint = (TextView) mailPreviewView.findViewById(R.id.sender);
        tv_Receiver = (TextView) mailPreviewView.findViewById(R.id.receiver_d);
        tv_CC = (TextView) mailPreviewView.findViewById(R.id.cc_d);
        tv_SCC = (TextView) mailPreviewView.findViewById(R.id.scc_d);
        tv_Time = (TextView) mailPreviewView.findViewById(R.id.time_d);

        layout_CC = mailPreviewView.findViewById(R.id.cc_layout);
        layout_SCC = mailPreviewView.findViewById(R.id.scc_layout);
        layout_Other = mailPreviewView.findViewById(R.id.other_layout);
        // Toggles the extra header rows between collapsed and expanded.
        final TextView hideShow = (TextView) mailPreviewView.findViewById(R.id.show_hide);
        hideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the other rows and the sender label and shows only the address
                // in grey. Expanding shows the name, or the address when the name is empty, in
                // dark text. Example: with an empty name, both states show the address.
                if (layout_Other.isShown()){
                    layout_Other.setVisibility(View.GONE);
                    tv_Sender_hint.setVisibility(View.GONE);
                    if(mEmlBody != null && mEmlBody.from != null){
                        tv_Sender.setText(mEmlBody.from.addr);
                    }
                    tv_Sender.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    hideShow.setText(R.string.msg_detail_show);
                } else {
                    layout_Other.setVisibility(View.VISIBLE);
                    tv_Sender_hint.setVisibility(View.VISIBLE);
                    if(mEmlBody != null && mEmlBody.from != null){
                        tv_Sender.setText(TextUtils.isEmpty(mEmlBody.from.name) ? mEmlBody.from.addr : mEmlBody.from.name);
                    }
                    tv_Sender.setTextColor(getResources().getColor(R.color.color_1a1a1a));
                    hideShow.setText(R.string.msg_detail_hide);
                }
            }
        });
        wb_content = (WebView) mailPreviewView.findViewById(R.id.wb_mail_content);
        mailAttachment = (TmailAttachmentListWidget) mailPreviewView.findViewById(R.id.widget_mail_attachment);
        // The Timer runs initData off the main thread. The finally block cancels the timer so its
        // thread ends even when initData throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    initData();
                } finally {
                    timer.cancel();
                }
            }
        }, 500);

        return mailPreviewView;
    }

    private void initData() {
        CTNMessage msg = null;
        // Both ids must be non-empty to look up the message; otherwise mail stays null and the
        // screen stays unbound.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(msgId)) {
            msg = NativeApiServices.ChatServer.getMessage(sessionId, msgId);
            // Only content type 22 with a MailBody payload is treated as mail.
            if (msg.getContentType() == 22 && msg.getMsgBody() instanceof MailBody) {
                mail = (MailBody) msg.getMsgBody();
            }
        }
        if (mail != null) {
            // An empty emlPath on the mail sends control to downloadEml; otherwise the eml is
            // parsed directly.
            if (TextUtils.isEmpty(mail.emlPath)) {
                downloadEml(msg);
            } else {
                bindEml();
            }
        }
    }

    private void bindEml(){
        if(mail != null){
            Observable.just(mail).map(new Func1<MailBody, MailBody.MailEmlBody>() {
                @Override
                public MailBody.MailEmlBody call(MailBody mailBody) {
                    // Skips parsing when downloadEml's onFinish or an earlier pass already stored
                    // a parsed body.
                    if (mEmlBody == null){
                        mEmlBody = ChatUtils.getInstance().parseEml(mEmlPath);
                    }
                    if(mEmlBody != null && mEmlBody.attachment != null && mEmlBody.attachment.length > 0){
                        for(MailBody.AttachmentAttribute attr : mEmlBody.attachment) {
                            // The key matches the src string the HTML uses, such as cid:abc for
                            // url abc, so shouldInterceptRequest can look it up unchanged. An
                            // attachment with a repeated url overwrites the earlier path.
                            String replaced = "cid:" + attr.url;
                            mAttachments.put(replaced, attr.localPath);
                        }
                    }
                    return mEmlBody;
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MailBody.MailEmlBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A thrown error and a null result both end the same way: the loading
                            // dialog closes and a parse-failure toast is shown.
                            dismissLoadingDialog();
                            ToastUtil.showTextViewPrompt("解析eml失败");
                        }

                        @Override
                        public void onNext(MailBody.MailEmlBody body) {
                            dismissLoadingDialog();
                            if(body == null){
                                ToastUtil.showTextViewPrompt("解析eml失败");
                                return;
                            }
                            // Only the first subject entry is shown, with its bold flag applied.
                            bindTextAttribute(tv_Title, body.subject[0]);
                            if(body.from != null) tv_Sender.setText(TextUtils.isEmpty(body.from.name) ? body.from.addr : body.from.name);

                            if(body.to != null && body.to.length > 0){
                                // Joins recipients with "; ", each shown by name or, when the name
                                // is empty, by address. Example: to = [{name A}, {name empty, addr
                                // B}] gives "A; B".
                                String to = TextUtils.isEmpty(body.to[0].name) ? body.to[0].addr : body.to[0].name;
                                for(int i = 1; i < body.to.length; i++){
                                    to += "; " + (TextUtils.isEmpty(body.to[i].name) ? body.to[i].addr : body.to[i].name);
                                }
                                tv_Receiver.setText(to);
                            }

                            if (body.cc != null && body.cc.length > 0){
                                String cc = TextUtils.isEmpty(body.cc[0].name) ? body.cc[0].addr : body.cc[0].name;
                                for(int i = 1; i < body.cc.length; i++){
                                    cc += "; " + (TextUtils.isEmpty(body.cc[i].name) ? body.cc[i].addr : body.cc[i].name);
                                }
                                tv_CC.setText(cc);
                            }else{
                                // With no cc entries, the whole cc row is hidden rather than left
                                // blank.
                                layout_CC.setVisibility(View.GONE);
                            }

                            if (body.scc != null && body.scc.length > 0){
                                String scc = TextUtils.isEmpty(body.scc[0].name) ? body.scc[0].addr : body.scc[0].name;
                                for(int i = 1; i < body.scc.length; i++){
                                    scc += "; " + (TextUtils.isEmpty(body.scc[i].name) ? body.scc[i].addr : body.scc[i].name);
                                }
                                tv_SCC.setText(scc);
                            }else{
                                // The scc row follows the same rule: hidden when the list is
                                // empty.
                                layout_SCC.setVisibility(View.GONE);
                            }

                            if(!TextUtils.isEmpty(body.time)) tv_Time.setText(body.time);

                            boolean body_exist = false;
                            if(body.body != null && body.body.length > 0){
                                for (MailBody.TextAttribute textAttr : body.body) {
                                    // The type match ignores case. Binding stops at the first
                                    // TEXT/HTML part that binds without throwing, but
                                    // bindHtmlAttribute always loads body[0].text, whichever part
                                    // matched.
                                    if (textAttr != null && textAttr.type.toUpperCase().equals("TEXT/HTML")) {
                                        try {
                                            bindHtmlAttribute(wb_content, body);
                                            body_exist = true;

                                            break;
                                        } catch (Exception e) {
                                            // A failed bind leaves body_exist false, and the loop
                                            // moves on to later parts.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // The WebView is hidden when no HTML part was bound.
                            wb_content.setVisibility(body_exist ? View.VISIBLE : View.GONE);
                            bindAttachmentAttribute(body.attachment);
                        }
                    });
        }
    }

    private void downloadEml(final CTNMessage message){
        // A null message, for example when the ids were empty, starts no download and shows no
        // dialog.
        if(message != null){
            ChatAttachmentManager.peekInstance().downloadFile(message, new FileTransferCallback() {
                @Override
                public void onStart(int referenceId) {
                    super.onStart(referenceId);
                    // The loading dialog opens on start; onCancel, onFinish and onFail close it,
                    // and so does bindEml's subscriber.
                    showLoadingDialog(true);
                }

                @Override
                public void onProgress(int referenceId, long current, long total) {
                    super.onProgress(referenceId, current, total);
                }

                @Override
                public void onCancel(int referenceId) {
                    super.onCancel(referenceId);
                    dismissLoadingDialog();
                }

                @Override
                public void onFinish(int referenceId, String result) {
                    super.onFinish(referenceId, result);
                    dismissLoadingDialog();
                    // Reads the body again from the same message object and takes its emlBody, so
                    // bindEml reparses only when that field is null.
                    if (message.getContentType() == 22 && message.getMsgBody() instanceof MailBody) {
                        mail = (MailBody) message.getMsgBody();
                        mEmlBody = mail.emlBody;
                        bindEml();
                    }
                }

                @Override
                public void onFail(int referenceId, int error, String errMessage) {
                    // A failed download only closes the dialog; the header stays empty and no
                    // message is shown.
                    dismissLoadingDialog();
                }
            });
        }
    }

    private void bindTextAttribute(TextView textView, MailBody.TextAttribute textAttr){
        textView.setText(textAttr.text);
        // Any bold value above zero turns on fake bold; zero or less turns it off.
        textView.getPaint().setFakeBoldText(textAttr.bold>0);
    }

    private void bindHtmlAttribute(WebView webView, MailBody.MailEmlBody mailBody){
        if(webView == null) return;

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setDefaultTextEncodingName("UTF-8");
        }
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
        // Starting at 100% scale together with wide viewport and overview mode lays the page out
        // to fit the screen width.
        webView.setInitialScale(100);
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverrideUrl = false;
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                    isOverrideUrl = true;
                } catch (Exception e) {
                    isOverrideUrl = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverrideUrl;
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 24 and later, the request form passes its URL string to the overload
                // above.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                WebResourceResponse response = null;
                try {
                    // Only cid: URLs are served from a local file, with empty MIME type and
                    // encoding. An unknown cid gives a null path, the stream constructor throws,
                    // and the null response lets the WebView load the URL normally. Other URLs are
                    // never intercepted.
                    if (url.startsWith("cid:")) {
                        String realPath = mAttachments.get(url);
                        InputStream input = new FileInputStream(realPath);
                        response = new WebResourceResponse("", "", input);
                    }
                } catch (Exception e) {
                    response = null;
                }
                return response;
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // On API 21 and later, the request form passes its URL string to the overload
                // above.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When loading reaches 100, the body font size is set to 36. evaluateJavascript is
                // used above Jelly Bean MR2, and a javascript: URL on older releases.
                if (newProgress == 100) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        view.evaluateJavascript("document.body.style.fontSize = " + 36 + ";", null);
                    } else {
                        view.loadUrl("javascript:" + "document.body.style.fontSize = " + 36 + ";");
                    }
                }
            }
        });

        // Loads body[0].text with the content policy tag in front. The fixed base URL gives
        // relative references in the mail a single origin, and no history URL is kept.
        webView.loadDataWithBaseURL("http://mail-preview.example/", withContentPolicy(mailBody.body[0].text), "text/html;",
                null, null);
    }

    /**
     * 邮件正文中的脚本、插件和内嵌框架不执行
     */
    private static String withContentPolicy(String html) {
        // The tag goes before the mail HTML so it is parsed before any of the mail's own markup;
        // null HTML yields the tag alone.
        String policy = "<meta http-equiv=\"Content-Security-Policy\" "
                + "content=\"script-src 'none'; object-src 'none'; frame-src 'none'; child-src 'none'\">";
        return policy + (html == null ? "" : html);
    }

    private void bindAttachmentAttribute(MailBody.AttachmentAttribute[] attachmentAttributeList){
        // A null or empty list hides the attachment widget entirely.
        if(attachmentAttributeList == null || attachmentAttributeList.length == 0){
            mailAttachment.setVisibility(View.GONE);
        } else {
            // With four or fewer attachments, the widget is pinned bottom-left at a fixed 100dp
            // height; with more, it keeps the layout params from the XML.
            if(attachmentAttributeList.length <= 4){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(100));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mailAttachment.setLayoutParams(params);
            }

            mailAttachment.setVisibility(View.VISIBLE);
            // The widget gets the session and message ids together with the attachments.
            mailAttachment.init(sessionId, msgId, attachmentAttributeList);
        }
    }


    @Override
    public boolean onBackPress() {
        // The press is consumed only when the attachment adapter handles it; otherwise false lets
        // the host handle back navigation.
        return mailAttachment != null && mailAttachment.getAdapter() != null
                && mailAttachment.getAdapter().onBackPress();

    }
}
