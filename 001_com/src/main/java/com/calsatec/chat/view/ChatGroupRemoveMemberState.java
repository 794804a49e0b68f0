/*
 * Builds the member list shown when removing people from a group chat and filters it by a search
 * key. The init action reads a parameter map holding the full member list and the caller's own
 * tmail. It wraps every other non-null member in a relation detail: the member is the passive side
 * and the caller is the active side. The result is returned to the view and also kept in a field.
 * The search action then scans that field on a worker thread, so init must run first.
 */
package com.calsatec.chat.view;

import android.text.TextUtils;

import com.syvero.tutils.ThreadPool;
import com.calsatec.chat.bean.DefaultTMailRelationDetail;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.interfaces.ITmailRelationDetail;
import com.calsatec.chat.utils.PinyinUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupRemoveMemberState extends AbstractViewState {

    /**
     * Filled by getTmailRelationList during init; searchContact does nothing while this is still
     * null.
     */
    private List<ITmailRelationDetail> tmailRelationDetails;

    @Action("action_init_data")
    public void initData(LightBundle action, ActionPromise promise) {

        // The map is expected under "key_param_map", with the members under "all_list" and the
        // caller's tmail under "my_tmail".
        Map<String,Object> paramMap = (Map<String, Object>) action.getValue("key_param_map");
        List<TNPGroupChatMember> groupMemberList = ( List<TNPGroupChatMember>)paramMap.get("all_list");

        //自己tmail
        String myTmail = ( String)paramMap.get("my_tmail");
        List<ITmailRelationDetail> tmailRelationDetailList = getTmailRelationList(myTmail, groupMemberList);
        // Goes back to the view on the same bundle that came in, under "key_group_membe_list".
        action.putValue("key_group_membe_list", tmailRelationDetailList);

        promise.resolve("action_init_data", action);
    }


    /**
     * 创建所有聊天成员的信息集合
     * @return 所有聊天成员的信息集合
     */
    private List<ITmailRelationDetail> getTmailRelationList(String myTmail, List<TNPGroupChatMember> memberList) {
        List<ITmailRelationDetail> tmailDetailList = new ArrayList<>();

        // Each entry gets a fresh TmailDetail for the member and a separate one that holds only
        // the caller's tmail.
        for (TNPGroupChatMember model : memberList) {
            DefaultTMailRelationDetail relationDetail = new DefaultTMailRelationDetail();

            // Null entries and the caller's own entry are skipped, so the caller can never be
            // offered for removal.
            if (model == null || TextUtils.equals(model.getMemberTmail(), myTmail)) {
                continue;
            }

            TmailDetail tmailDetail = new TmailDetail();
            TmailDetail tmailSelfDetail = new TmailDetail();

            tmailDetail.setTmail(model.getMemberTmail());
            tmailDetail.setAvatar(model.getHeadImage());
            tmailDetail.setInfourl(model.getMemberVCard());

            // With no nickname, the local part of the member's tmail is used, so "alice@host"
            // shows as "alice".
            if (!TextUtils.isEmpty(model.getNickname())) {
                tmailDetail.setNickname(model.getNickname());
            } else {
                tmailDetail.setNickname(getTmailName(model.getMemberTmail()));
            }

            // A stored pinyin is preferred; otherwise it is computed from the nickname chosen
            // above, so search always has a spelling to match against.
            if (!TextUtils.isEmpty(model.getNicknamePinYin())) {
                tmailDetail.setNicknamespell(model.getNicknamePinYin());
            } else {
                tmailDetail.setNicknamespell(PinyinUtils.getIntance().getPinyin(tmailDetail.getNickname()));
            }


            tmailDetail.setTmailtype(1);

            tmailSelfDetail.setTmail(myTmail);

            relationDetail.setPassiveTmail(tmailDetail);
            relationDetail.setActiviteTmail(tmailSelfDetail);
            tmailDetailList.add(relationDetail);

        }

        // Kept for searchContact, which casts each entry back to DefaultTMailRelationDetail; that
        // cast holds only because this method builds the entries.
        tmailRelationDetails = tmailDetailList;

        return tmailDetailList;
    }

    /**
     * 获取Tmail名字（@前面的字母）
     * @param temail tmail
     * @return tmail名字
     */
    private String getTmailName(String temail) {
        String passiveName;
        // Returns the text before the first "@". An empty or null value, or one without "@", gives
        // "". For example "bob@host" splits into ["bob", "host"] and yields "bob".
        if (!TextUtils.isEmpty(temail) && temail.contains("@") ) {
            String[] emailFixs = temail.split("@");
            if (emailFixs != null && emailFixs.length > 0) {
                passiveName = emailFixs[0];
            } else {
                passiveName = temail;
            }

        } else {
            passiveName = "";
        }
        return passiveName;
    }


    @Action("action_search_content")
    public void searchContact(LightBundle action, ActionPromise promise) {
        // Before init has run there is nothing to search, and the action ends without resolving.
        if (tmailRelationDetails == null) {
            return;
        }

        final String searchKey = (String) action.getValue("key_search_key");

        final List<ITmailRelationDetail> feeds = new ArrayList<>();

        // Matching runs on the pool thread, and the promise is resolved from that thread. The
        // search key is echoed back so the view can tell which query the results belong to.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (ITmailRelationDetail relationDetail : tmailRelationDetails) {
                    DefaultTMailRelationDetail tmailRelationDetail = (DefaultTMailRelationDetail)relationDetail;

                    if (tmailRelationDetail.getPassiveTmail() != null) {
                        TmailDetail detailTmail = tmailRelationDetail.getPassiveTmail();
                        if (searchHit(searchKey, detailTmail)) {
                            feeds.add(tmailRelationDetail);
                        }
                    }

                }

                action.putValue("key_search_key", searchKey);
                action.putValue("key_search_data", feeds);
                promise.resolve("action_search_content", action);

            }
        });

    }

    /**
     * Four checks are tried in order, stopping at the first hit: the full pinyin, the pinyin
     * initials, the nickname, then the tmail local part.
     */
    private boolean searchHit(String searchKey, TmailDetail detailTmail) {

        boolean searchloadSearch = false;

        //pinyin
        String pinyin = detailTmail.getNicknamespell();

        if (pinyin.contains(searchKey)) {
            searchloadSearch = true;
        } else if (!TextUtils.isEmpty(pinyin)) {
            String strHead = "";
            // Builds initials from space-separated syllables, so "zhang san" becomes "zs" and the
            // key "zs" matches.
            String[] oneSpell = pinyin.split(" ");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < oneSpell.length; i++) {
                sb.append(oneSpell[i].charAt( 0));
            }

            strHead = sb.toString();

            if (strHead.contains(searchKey)) {
                searchloadSearch = true;
            }

        }

        //nickname
        if (!searchloadSearch) {
            String nickname = detailTmail.getNickname();
            if (!TextUtils.isEmpty(nickname) && nickname.contains(searchKey)) {
                searchloadSearch = true;
            }
        }


        //tmail以@为开始分割，查询若为能匹配到，则符合
        if (!searchloadSearch) {
            // Only the part before "@" is matched, so a key that appears only in the domain never
            // hits.
            String tmail = getTmailName(detailTmail.getTmail());
            if (!TextUtils.isEmpty(tmail) && tmail.contains(searchKey)) {
                searchloadSearch = true;
            }
        }

        return searchloadSearch;
    }



}
