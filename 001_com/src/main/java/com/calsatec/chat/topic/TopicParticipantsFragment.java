/*
 * Shows the participants of one topic session in a vertical list under a back-and-title bar. The
 * session id comes from the fragment arguments. onCreateContentView binds this fragment to the
 * dispatcher and builds the list, and onViewCreated dispatches the fetch. The resolve handler then
 * fills the adapter and puts the participant count in the title. onDestroyView releases the
 * binding.
 */
package com.calsatec.chat.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.email.t.message.R;
import com.syvero.tlog.TLog;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class TopicParticipantsFragment extends BaseTitleFragment implements Promise {
    private static final String TAG = TopicParticipantsFragment.class.getSimpleName();

    /**
     * Source retention only, so this is just a holder for the argument key;
     * TopicParticipantsHelper puts the session id under SESSION_ID.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BundleKeys {
        String SESSION_ID = "session_id";
    }

    private String mSessionId;
    private TopicParticipantsAdapter mAdapter;
    /**
     * Kept so the resolve handler can change the title later, so it must be set before a
     * participants result arrives.
     */
    private NavigationBuilder mNavigationBuilder;
    private RecyclerView mRecyclerView;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // A null builder is replaced so the bar is still configured.
        if (builder == null){
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setNavigationBarListener(new INavigationBarBackListener() {
                    @Override
                    public void onBackClick() {
                        // Once the fragment is detached, the back click does nothing.
                        if (getActivity() != null){
                            getActivity().onBackPressed();
                        }
                    }
        });
        this.mNavigationBuilder = builder;
        return mNavigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        // Binding comes before the fetch that onViewCreated dispatches, so the annotated handlers
        // below are registered when the result comes back.
        ActionDispatcher.getInstance().bind(TopicParticipantsAction.class, TopicParticipantsViewState.class, this);
        View mRootView = View.inflate(getContext(), R.layout.fragment_topic_participants, null);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.topic_participants_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TopicParticipantsAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        IMSkinUtils.setViewBgColor(mRootView, "backgroundColor_dark");
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a null or empty session id the view state rejects, and the list stays empty.
        ActionDispatcher.getInstance().dispatch(TopicParticipantsAction.getParticipants(getContext(), mSessionId));
    }

    @Override
    public void initDataFromFront() {
        if (getArguments() != null){
            mSessionId = getArguments().getString(BundleKeys.SESSION_ID);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionDispatcher.getInstance().unBind(TopicParticipantsAction.class, this);
    }

    @ActionResolve("get_participants_action")
    public void getParticipants(LightBundle bundle) {
        // This is an unchecked cast of the list the view state stored, with one entry per contact.
        List<ParticipantsBean> participants = (List) bundle.getValue("s_participants");
        mAdapter.setData(participants);
        // Defaults to 0 when absent. Example: a sender and three receivers give 4, passed as the
        // string "4" into the title format.
        int count = bundle.getInt("s_participants_count", 0);
        mNavigationBuilder.setTitle(String.format(getString(R.string.all_message_reply_count), count + ""));
        // The new title is shown only after the bar is rebuilt from the kept builder.
        updateNavigationBar(mNavigationBuilder);
    }

    @ActionReject("get_participants_action")
    public void getParticipantsFaile(int code, String desc) {
        // A failed fetch is only logged, and the list and title keep their previous state.
        TLog.logD(TAG, desc);
    }

    /**
     * Left empty; this screen reacts to its action only through the annotated handlers.
     */
    @Override
    public void resolve(String action, LightBundle args) {

    }

    @Override
    public void reject(String action, int errorCode, String errorDesc) {

    }
}
