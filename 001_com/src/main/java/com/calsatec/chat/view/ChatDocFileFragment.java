/*
 * Lists document files grouped by MIME type in an expandable list, for picking files to send.
 * onCreateContentView builds the views and the adapter, then asks the presenter for the files. The
 * presenter answers through showDocFiles, which fills the adapter and opens the first group.
 * Tapping a row opens a preview of that file, and tapping its check area passes the file to the
 * presenter's chooseDocFile. The send limit is read from the parent ChatChooseFileFragment when
 * there is one. onDestroyView releases the presenter.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.DateUtils;
import com.syvero.tutils.ui.ViewHolder;
import com.calsatec.chat.bean.FileDocListBean;
import com.calsatec.chat.contract.ChatDocFileContact;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.presenter.ChatDocFilePresenter;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;

import java.util.List;

public class ChatDocFileFragment extends BaseTitleFragment implements ChatDocFileContact.View {

    /**
     * Shown in place of the list when the presenter returns no files.
     */
    private TextView emptyView;
    private ProgressBar progressBar;
    private ExpandableListView mExListView;
    private ChatDocFilePresenter mPresenter;
    /**
     * Shared by the row click listeners, which read files from it by position.
     */
    private DocFileAdapter mAdapter;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // Returns the builder unchanged, since onCreateContentView hides the header anyway.
        return builder;
    }

    @Override
    public View onCreateContentView() {
        setHeaderVisibility(View.GONE);
        View view = View.inflate(getActivity(), R.layout.chat_doc_file_view, null);
        mExListView = (ExpandableListView) view.findViewById(R.id.elv_doc_file);
        progressBar = (ProgressBar) view.findViewById(R.id.file_progress);
        emptyView = (TextView) view.findViewById(R.id.file_empty);
        // The adapter and views are set up before the presenter is created and asked for files, so
        // they are ready when it calls showDocFiles.
        mAdapter = new DocFileAdapter();
        mExListView.setAdapter(mAdapter);
        mPresenter = new ChatDocFilePresenter(this);
        setViewListener();
        mPresenter.getDocFiles();
        initCustomization();
        return view;
    }

    /**
     * 适配换肤
     */
    private void initCustomization() {
        // If the drawable cannot be loaded, the failure is only logged and the empty view keeps
        // its current look.
        try {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.file_icon), null, null);
        } catch (Exception e) {
            IMLog.log_w(ChatDocFileFragment.class.getSimpleName(), "initCustomization is failed");
        }
    }

    /**
     * Left empty; this fragment creates its presenter itself in onCreateContentView.
     */
    @Override
    public void setPresenter(ChatDocFileContact.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    private void setViewListener() {
        mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Wraps the tapped FileBody in a new CTNMessage with send status -1, so the
                // preview screen gets a message rather than a bare file.
                CTNMessage bean = new TNMessage.Builder(new CTNMessage())
                        .content((CommonBody.FileBody) mAdapter.getChild(groupPosition, childPosition))
                        .build();
                bean.setSendStatus(-1);
                new ChatModel().openFilePreviewActivity(getActivity(), bean);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    @Override
    public boolean isOverSendLimit() {
        // Uses the enclosing ChatChooseFileFragment's limit; under any other parent the limit is
        // never over.
        Fragment pFragment = getParentFragment();
        if (pFragment instanceof ChatChooseFileFragment) {
            return ((ChatChooseFileFragment) pFragment).isOverSendLimit();
        }
        return false;
    }

    @Override
    public void showDocFiles(List<FileDocListBean> fileBeans) {
        // A null or empty result hides the progress bar and shows the empty text.
        if (fileBeans == null || fileBeans.size() <= 0) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (mAdapter != null) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mAdapter.setDocFiles(fileBeans);
            mAdapter.notifyDataSetChanged();
            // Always true here, because the empty case has already returned; the first group is
            // opened with animation.
            if (fileBeans.size() > 0) {
                mExListView.expandGroup(0, true);
            }
        }
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The presenter is released and the field cleared when the view is torn down.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        setNull(mExListView);
        setNull(mAdapter);
        super.onDestroyView();
    }

    private void setNull(Object obj){
    }

    /**
     * Each group is a FileDocListBean with a MIME type, and its children are the FileBody entries
     * from getBean().
     */
    private class DocFileAdapter extends BaseExpandableListAdapter {

        /**
         * Null until setDocFiles is called; until then the group count is 0.
         */
        private List<FileDocListBean> mDocFiles;

        /**
         * Stores the list reference only; the caller must call notifyDataSetChanged to redraw.
         */
        void setDocFiles(List<FileDocListBean> docFiles){
            this.mDocFiles = docFiles;
        }

        @Override
        public int getGroupCount() {
            return mDocFiles != null ? mDocFiles.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null group or a null bean list counts as zero children.
            return mDocFiles != null && mDocFiles.get(groupPosition) != null
                    && mDocFiles.get(groupPosition).getBean() != null
                    ? mDocFiles.get(groupPosition).getBean().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDocFiles != null ? mDocFiles.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDocFiles != null && mDocFiles.get(groupPosition) != null
                    && mDocFiles.get(groupPosition).getBean() != null
                    ? mDocFiles.get(groupPosition).getBean().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_doc_file_group_item, null);
            }
            TextView tvFileType = ViewHolder.get(convertView, R.id.tv_doc_file_type);
            View lineView = ViewHolder.get(convertView, R.id.line_select_file_group);
            // Skin colors are set on every bind, because a recycled view may carry an older look.
            IMSkinUtils.setTextColor(tvFileType, "text_main_color");
            IMSkinUtils.setViewBgColor(lineView, "separator_color");
            ImageView ivSelectFileType = ViewHolder.get(convertView, R.id.iv_select_file_group);
            if (mDocFiles != null && mDocFiles.get(0) != null) {
                String mimeType = mDocFiles.get(groupPosition).getMimeType();
                String type = null;
                // Turns the group's MIME type into a label; for example, "application/pdf" becomes
                // "PDF", and an unknown type leaves type null, which becomes "" below.
                switch (mimeType) {
                    case "application/msword":
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        type = "WORD";
                        break;
                    case "application/vnd.ms-excel"://.xls
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                        type = "EXCEL";
                        break;
                    case "application/pdf":
                        type = "PDF";
                        break;
                    case "application/vnd.ms-powerpoint":
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                        type = "PPT";
                        break;
                    case "application/x-iwork-pages-sffpages":
                        type = "PAGES";
                        break;
                    case "application/x-iwork-numbers-sffnumbers":
                        type = "NUMBERS";
                        break;
                    case "application/x-iwork-keynote-sffkey":
                        type = "KEYNOTE";
                        break;
                    case "text/plain":
                        type = "TXT";
                        break;
                    case "text/cp":
                        type = "CP";
                        break;
                }
                if (TextUtils.isEmpty(type)) {
                    type = "";
                }
                tvFileType.setText(type);
            }
            // The arrow background follows the group's expanded state each time the row is bound.
            if (isExpanded) {
                ivSelectFileType.setBackgroundResource(R.drawable.chat_open_file_group);
            } else {
                ivSelectFileType.setBackgroundResource(R.drawable.chat_close_file_group);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_doc_file_child_item, null);
            }
            final CheckBox cbChoose = ViewHolder.get(convertView, R.id.cb_doc_file_choice);//CheckBox
            ImageView ivDocIcon = ViewHolder.get(convertView, R.id.iv_doc_icon);
            TextView tvDocTitle = ViewHolder.get(convertView, R.id.tv_doc_title);
            TextView tvDocSize = ViewHolder.get(convertView, R.id.tv_doc_size);
            TextView tvDocTime = ViewHolder.get(convertView, R.id.tv_doc_create_time);
            View shortLine = ViewHolder.get(convertView, R.id.choose_file_group_short_diver);
            IMSkinUtils.setTextColor(tvDocTitle, "text_main_color");
            IMSkinUtils.setTextColor(tvDocSize, "text_subtitle_color");
            IMSkinUtils.setTextColor(tvDocTime, "text_subtitle_color");
            IMSkinUtils.setViewBgColor(shortLine, "separator_color");

            // Tapping the check area hands the row's file to the presenter; the row positions are
            // captured as finals for the listener.
            ViewHolder.get(convertView, R.id.cd_doc_file_choice_lin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonBody.FileBody bean = (CommonBody.FileBody) mAdapter.getChild(groupPosition, childPosition);
                    mPresenter.chooseDocFile(bean);
                }
            });

            // The divider is hidden only under the very last child; with two groups whose last has
            // three children, only row (1, 2) hides it.
            if (groupPosition == getGroupCount() - 1
                    && childPosition == getChildrenCount(groupPosition) - 1) {
                shortLine.setVisibility(View.GONE);
            } else {
                shortLine.setVisibility(View.VISIBLE);
            }

            // The bind reads mDocFiles directly, so it relies on setDocFiles having been called
            // first.
            CommonBody.FileBody bean = mDocFiles.get(groupPosition).getBean().get(childPosition);
            if (bean != null) {
                //回显
                cbChoose.setChecked(bean.getStatus() != -2);
                tvDocTitle.setText(bean.getDesc());
                // createTime is in seconds and is turned into a millisecond string, for example
                // 1600000000 becomes "1600000000000".
                String time = DateUtils.getChatTime(bean.getCreateTime() * 1000L + "");
                // An empty formatted time is shown as an empty string.
                if (TextUtils.isEmpty(time)) {
                    time = "";
                }
                tvDocTime.setText(time);
                // The byte count is shown as a readable size string formatted for the activity's
                // locale.
                String size = Formatter.formatFileSize(getActivity(),bean.getSize());
                tvDocSize.setText(size);
                // The icon comes from the file's format through ChatUtils.
                int icon = ChatUtils.getInstance().getIconResFromMime(bean.getFormat());
                ivDocIcon.setImageResource(icon);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child taps reach the onChildClick listener.
            return true;
        }
    }
}
