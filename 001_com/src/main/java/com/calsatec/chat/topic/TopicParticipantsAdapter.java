/*
 * Shows a discussion group's member list, mixing tip rows and contact rows chosen by each
 * ParticipantsBean's show type. Binding is passed on to the TopicHolder payload method, and
 * tapping a contact's row opens that member's card in the vcard reader.
 */
package com.calsatec.chat.topic;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.email.t.message.R;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpContact;

import java.util.List;

public class TopicParticipantsAdapter extends RecyclerView.Adapter<TopicHolder> {

    /**
     * Stays null until setData is called; getItemCount then reports 0, so the list lookups in the
     * other methods are not reached.
     */
    private List<ParticipantsBean> mList;//讨论组成员列表
    private Context mContext;
    /**
     * Holds only the most recently created contact holder.
     */
    private TopicParticipantsContactHolder mTopicHoder;

    public TopicParticipantsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<ParticipantsBean> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Show type 1 gets a tip row; every other value, including 2, which the contact holder
        // binds, gets a contact row.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_participants_tip, parent, false);
            return new TopicParticipantsTipHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_participants_contact, parent, false);
            mTopicHoder = new TopicParticipantsContactHolder(view);
            mTopicHoder.setOnAvatarClickListener(new TopicParticipantsContactHolder.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(ParticipantsBean messageBody) {
                    // The adapter's context must be an Activity, otherwise this cast throws when a
                    // row is tapped.
                    openVcardReader((Activity) mContext,messageBody,0);
                }
            });
            return mTopicHoder;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        // Passing null payloads makes TopicHolder treat this as a full bind with type 0.
        holder.onBindViewHolder(holder, mList.get(position), null);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position, @NonNull List<Object> payLoads) {
        holder.onBindViewHolder(holder, mList.get(position), payLoads);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getShowType();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * 打开阅读器
     */
    public static void openVcardReader(Activity activity, ParticipantsBean messageBody, int hasAddContact) {
        // A member with no contact is ignored; otherwise the reader opens on that contact's
        // address, with the current user's address and the contact's card content, and with
        // editing turned off.
        if (messageBody == null || messageBody.getContact() == null) {
            return;
        }
        CdtpContact cdtpContact = messageBody.getContact();
        String myTmail = cdtpContact.getMyTemail();
        String targetTmail = cdtpContact.getTemail();
        ChatReaderBean readerBean = new ChatReaderBean();
        readerBean.setTargetTmail(targetTmail);
        readerBean.setMyTemail(myTmail);
        readerBean.setCardid(-1);
        readerBean.setEdit(false);
        readerBean.setIsmSelf(false);
        readerBean.setResultCode(101);
        readerBean.setSource(9);
        readerBean.setVcardInfo(cdtpContact.getCardContent());
        MessageModel.getInstance().openVcardReader(activity, readerBean, null);
    }
}
