/*
 * Recycle bin list screen: a vertical RecyclerView whose rows come from the item types in the
 * mockData array, each type inflated with its own layout. The right navigation button toggles a
 * choice mode that is held both here and in the adapter. Each toggle flips the button label,
 * refreshes the bar and rebinds every row. In choice mode, tapping a row toggles its checkbox and
 * records its position in recordSelect. Outside it, only message rows respond, and they open the
 * detail screen.
 */
package com.calsatec.recyclebin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 废纸篓列表
 */
public class RecycleBinListFragment extends BaseTitleFragment {
    private RecyclerView recyclerView;

    /**
     * Fragment-side copy of the choice mode; onRightClick pushes it into the adapter after each
     * flip, so the two stay equal.
     */
    private boolean isChoiseMode = false;

    /**
     * Null until onCreateContentView builds the list, hence the null check before the adapter is
     * toggled.
     */
    private RecycleBinAdapter adapter = null;
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setTitle("废纸篓");
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT_TEXT);
        builder.setRight("选择");
        // Effectively final alias so the anonymous listener can capture it; builder itself may be
        // reassigned above, so it cannot be captured.
        NavigationBuilder finalBuilder = builder;
        builder.setNavigationBarListener(new INavigationBarRightListener() {
            @Override
            public void onBackClick() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onTitleClick(String title) {

            }

            @Override
            public void onRightClick() {
                // The label names the next step: 选择 while browsing, 取消 while choosing.
                if (isChoiseMode) {
                    finalBuilder.setRight("选择");
                    isChoiseMode = false;
                } else {
                    finalBuilder.setRight("取消");
                    isChoiseMode = true;
                }
                updateNavigationBar(finalBuilder);

                if (adapter != null) {
                    adapter.setChoiseMode(isChoiseMode);
                    // A full rebind is needed because each row's checkbox visibility and click
                    // listener are set only in onBindViewHolder.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return builder;
    }
    @Override
    public View onCreateContentView() {
        View contentView = View.inflate(getContext(), R.layout.fragment_recycle_bin_list, null);

        recyclerView = contentView.findViewById(R.id.recycle_list);

        initRecyclerViewList();

        return contentView;
    }

    private void initRecyclerViewList() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new RecycleBinAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holder exposing only the selection checkbox, so every row layout must contain
     * cb_recycle_bin_check. Otherwise cbSelectView is null and binding throws a
     * NullPointerException.
     */
    private static class RecycleVH extends RecyclerView.ViewHolder {
        CheckBox cbSelectView;

        public RecycleVH(View itemView) {
            super(itemView);
            this.cbSelectView = itemView.findViewById(R.id.cb_recycle_bin_check);
        }
    }

    private static class RecycleBinAdapter extends RecyclerView.Adapter<RecycleVH> {

        /**
         * View-type codes: getItemViewType returns them straight from mockData, and
         * onCreateViewHolder picks one layout per code.
         */
        public static final int ITEM_TYPE_IMAGE = 1;
        public static final int ITEM_TYPE_MESSAGE = 2;
        public static final int ITEM_TYPE_ATTACH = 3;
        public static final int ITEM_TYPE_VOICE = 4;
        public static final int ITEM_TYPE_CARD = 5;

        private boolean isChoiseMode = false;
        /**
         * Selected adapter positions, as boxed Integers. The list is not cleared when choice mode
         * ends, so the next choice mode shows the same rows checked.
         */
        private List<Integer> recordSelect = new ArrayList<>();

        /**
         * Item type for each position; its length is the item count. For example, positions 0 and
         * 9 are message rows.
         */
        private int[] mockData = {ITEM_TYPE_MESSAGE,
                ITEM_TYPE_CARD,
                ITEM_TYPE_ATTACH,
                ITEM_TYPE_VOICE,
                ITEM_TYPE_ATTACH,
                ITEM_TYPE_IMAGE,
                ITEM_TYPE_VOICE,
                ITEM_TYPE_ATTACH,
                ITEM_TYPE_IMAGE,
                ITEM_TYPE_MESSAGE,
                ITEM_TYPE_CARD
        };

        private Context context;

        public RecycleBinAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecycleVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View itemView = null;
            switch (type) {
                case ITEM_TYPE_IMAGE:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_bin_image, viewGroup, false);
                    break;
                case ITEM_TYPE_MESSAGE:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_bin_message, viewGroup, false);
                    break;
                case ITEM_TYPE_ATTACH:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_bin_attach, viewGroup, false);
                    break;
                case ITEM_TYPE_VOICE:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_bin_voice, viewGroup, false);
                    break;
                case ITEM_TYPE_CARD:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_recycle_bin_card, viewGroup, false);
                    break;
            }

            if (itemView != null) {
                return new RecycleVH(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecycleVH holder, final int position) {
            if (isChoiseMode) {
                holder.cbSelectView.setVisibility(View.VISIBLE);
                // Checked state is restored from recordSelect because holders are reused across
                // positions.
                holder.cbSelectView.setChecked(recordSelect.contains(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.cbSelectView.isChecked()) {
                            // Boxing picks List.remove(Object), which removes by value. For
                            // example, with recordSelect [5, 2], unchecking position 2 leaves [5].
                            // The int overload would instead remove index 2 and throw
                            // IndexOutOfBoundsException.
                            recordSelect.remove(new Integer(position));
                            holder.cbSelectView.setChecked(false);
                        } else {
                            recordSelect.add(Integer.valueOf(position));
                            holder.cbSelectView.setChecked(true);
                        }

                        // Builds a comma-terminated list for the debug log; for example, selecting
                        // rows 0 then 2 logs "0,2,".
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < recordSelect.size(); i ++){
                            sb.append(recordSelect.get(i)).append(",");
                        }

                        Log.d("RecycleBinList", "onClick: recordSelect " + sb.toString());
                    }
                });
            } else {
                holder.cbSelectView.setVisibility(View.GONE);
                // Clears any listener left by an earlier bind of this reused holder, so only
                // message rows get one below.
                holder.itemView.setOnClickListener(null);


                if (getItemViewType(position) == ITEM_TYPE_MESSAGE){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen with no arguments, so every message row
                            // opens the same detail layout.
                            MessageModel.getInstance().openSingleFragment(context, null,
                                    RecycleBinDetailFragment.class);
                        }
                    });

                }
            }

        }

        @Override
        public int getItemCount() {
            return mockData.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Position indexes mockData directly, so it must be below getItemCount().
            return mockData[position];
        }

        /**
         * Only stores the flag; rows change only after the caller calls notifyDataSetChanged.
         */
        public void setChoiseMode(boolean isChoiseMode_) {
            this.isChoiseMode = isChoiseMode_;
        }
    }
}
