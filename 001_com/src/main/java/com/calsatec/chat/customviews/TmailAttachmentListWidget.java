/*
 * Shows a message's attachments as pages of at most four, each page a four-column grid
 * RecyclerView inside a ViewPager, with a page indicator below. The public init(sessionId, msgId,
 * attachments) must be called before the pager can build pages, since the pager adapter reads the
 * attachment array and ids that it stores. Each page gets its own MailAttachmentAdapter, recorded
 * by page index in mAdapters so that getAdapter can return the one for the visible page. Selecting
 * a page moves the indicator to match.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.email.t.message.R;
import com.calsatec.chat.adapter.MailAttachmentAdapter;
import com.calsatec.sdk.body.MailBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用ViewPager + RecycleView 实现附件的列表
 */

public class TmailAttachmentListWidget extends LinearLayout{

    private Context mContext;

    private List<MailBody.AttachmentAttribute> attributeList = new ArrayList<>();

    private ViewPager vp_mail_attachment;
    private TmailAttachmentListIndicator indicator;

    /**
     * 加载的所有附件
     */
    private MailBody.AttachmentAttribute[] attachmentList;
    /**
     * 所有的RecycleView的Adapter
     */
    private List<MailAttachmentAdapter> mAdapters = new ArrayList<>();

    private String mMsgId,mSessionId;

    public TmailAttachmentListWidget(Context context) {
        super(context);
        mContext = context;
        init(context,null);
    }

    public TmailAttachmentListWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public TmailAttachmentListWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    private void init(Context context,AttributeSet attrs){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.msg_widget_mail_attachment_list,this);

        vp_mail_attachment = findViewById(R.id.vp_mail_attachment);
        indicator = findViewById(R.id.indicator);
    }

    /**
     * 获取当前可见的RecycleView的Adapter
     * @return
     */
    public MailAttachmentAdapter getAdapter(){
        // Returns null when the current page has no entry yet, or when its entry was cleared
        // because the pager destroyed that page.
        return mAdapters.size() > vp_mail_attachment.getCurrentItem() ? mAdapters.get(vp_mail_attachment.getCurrentItem()) : null;
    }

    /**
     * 初始化参数
     * @param sessionId
     * @param msgId
     * @param attachmentAttributes
     */
    public void init(String sessionId, String msgId, MailBody.AttachmentAttribute[] attachmentAttributes){
        mMsgId = msgId;
        mSessionId = sessionId;
        attachmentList = attachmentAttributes;
        // Adapters from the previous attachment set are dropped before the new pager adapter
        // starts building pages.
        mAdapters.clear();
        vp_mail_attachment.setAdapter(new AttachmentPagerAdapter());
        vp_mail_attachment.addOnPageChangeListener(new PageChangeListener());
        /**
         * 每次最多显示4个附件信息，则计算总共需要跨多少页
         */
        indicator.init(getPageCount());
        indicator.selectTo(0);
        // A single page needs no indicator, so it is hidden.
        if (getPageCount() == 1){
            indicator.setVisibility(GONE);
        }
    }
    
    static final int PAGE_ITEM_COUNT = 4;
    
    private int getPageCount() {
        // Ceiling division of the attachment count by four: 9 attachments give (9 + 3) / 4 = 3
        // pages, 8 give 11 / 4 = 2.
        return (attachmentList.length + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            indicator.selectTo(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private class AttachmentPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The slot is set to null rather than removed, so that indexes of the other pages keep
            // matching their positions.
            if (position < mAdapters.size()) {
                mAdapters.set(position, null);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            RecyclerView rv_attachment = new RecyclerView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rv_attachment.setLayoutParams(params);
            // Four columns match PAGE_ITEM_COUNT, so one page shows all its attachments in a
            // single row.
            rv_attachment.setLayoutManager(new GridLayoutManager(mContext,4,LinearLayoutManager.VERTICAL,false));
            MailAttachmentAdapter adapter = new MailAttachmentAdapter(rv_attachment,mContext,null,true, MailAttachmentAdapter.STYLE.TWO_LINE);
            rv_attachment.setAdapter(adapter);
            //将每个RecycleView的Adapter放入List
            while (mAdapters.size() <= position) {
                mAdapters.add(null);
            }
            mAdapters.set(position, adapter);
            /**
             * 计算每页的附件数量
             */
            int count = (position + 1) * PAGE_ITEM_COUNT >= attachmentList.length ? attachmentList.length - position * PAGE_ITEM_COUNT : PAGE_ITEM_COUNT;
            MailBody.AttachmentAttribute[] attachmentClip = new MailBody.AttachmentAttribute[count];
            for (int i = 0; i < count; i ++){
                attachmentClip[i] = attachmentList[position * PAGE_ITEM_COUNT + i];
            }
            viewGroup.addView(rv_attachment);
            // The session and message ids are set before the data is handed over.
            adapter.setMessage(mSessionId,mMsgId);
            adapter.updateData(attachmentClip);
            return rv_attachment;
        }
    }
    
}
