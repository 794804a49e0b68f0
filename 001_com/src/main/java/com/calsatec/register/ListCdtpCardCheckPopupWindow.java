/*
 * Shows a drop-down list of CdtpCard entries under an anchor view, marks the current card with a
 * check and reports the card the user picks. Callers fill the list with addAllData and then call
 * showHidePopupWindow, which toggles the window: the first call builds the PopupWindow, adapter
 * and size, and later calls only show or hide it. A tap goes from a SelectViewHolder row through
 * RecyclerAdapter to the window's callback, which closes the window and passes the card to the
 * caller's ItemClickListener. Cards are matched to the selection by the string from
 * getPopCardIdentify.
 */
package com.calsatec.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tcontactcommon.utils.ScreenUtil;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.ArrayList;
import java.util.List;

public class ListCdtpCardCheckPopupWindow {

    private PopupWindow popupWindow;
    private RecyclerAdapter adapter;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;
    private ItemClickListener listener;
    /**
     * Selection in getPopCardIdentify format. It is copied into the adapter when the window is
     * built, and on each showHidePopupWindow call once the adapter exists.
     */
    private String curSelect;
    private List<CdtpCard> listContent = new ArrayList<>();
    /**
     * Left padding for the list in dp, read only while the window is first built; 0 keeps the
     * layout's own padding.
     */
    private int leftPadding = 0;

    /**
     * Window width in pixels; getInstance sets it to the full display width.
     */
    private int screenWidth;

    public ListCdtpCardCheckPopupWindow(Context context, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
    }

    /**
     * Reads the activity's default display metrics so the window spans the whole screen width.
     */
    public static ListCdtpCardCheckPopupWindow getInstance(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return new ListCdtpCardCheckPopupWindow(activity, outMetrics.widthPixels);
    }

    /**
     * Toggle flag flipped by showPopWindow. A close from an outside touch or an item click leaves
     * it unchanged; apart from the toggle, only setShowing and dismiss reset it.
     */
    private boolean isShowing = false;

    /**
     * Stores the listener and selection, then toggles the window. The window callback reads the
     * listener field at click time, so the latest listener passed here receives clicks even though
     * that callback is created only once.
     */
    public void showHidePopupWindow(View anchor, String curSel, ItemClickListener listener) {
        if (adapter != null)
            adapter.setCurrentSelect(curSel);
        this.listener = listener;
        curSelect = curSel;

        showPopWindow(anchor);
    }


    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * Builds the window on the first call only. It then shows the window below the anchor if the
     * flag says hidden, or dismisses it otherwise.
     */
    private void showPopWindow(View view) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);

            isShowing = false;
            View contentView = View.inflate(context, R.layout.popwindow_content, null);
            // Recolors a shape background to the theme's background color and keeps its shape; any
            // other kind of background stays as it is.
            if (contentView.getBackground() instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) contentView.getBackground();
                drawable.setColor(ThemeConfigUtil.getColor("backgroundColor"));
                contentView.setBackground(drawable);
            }
            final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            adapter = new RecyclerAdapter(context, new RecyclerItemClickListener() {
                @Override
                public void onItemClick(final CdtpCard item) {
                    // The create entry closes the window at once. Other cards close after 200 ms,
                    // after the adapter has redrawn the new check. The caller's listener runs in
                    // both cases, before the delayed close.
                    if (TextUtils.equals(item.getTemail(), "create_cdtp_card")) {
                        popupWindow.dismiss();
                    } else {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        }, 200);
                    }

                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });

            if (leftPadding != 0) {
                // leftPadding is converted from dp to pixels; the top, right and bottom padding
                // are kept.
                recyclerView.setPadding(ScreenUtil.dp2px(leftPadding), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            }
            // Seeds the adapter with the current contents of listContent; later addAllData calls
            // refresh the adapter directly.
            adapter.updateAllData(listContent);
            adapter.setCurrentSelect(curSelect);
            recyclerView.setAdapter(adapter);

            popupWindow.setContentView(contentView);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            // Together with setOutsideTouchable, a non-null background lets a touch outside the
            // window close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Only a listener set before the first show is attached; calling setOnDismissListener
            // later does not reach the built window.
            if (dismissListener != null) {
                popupWindow.setOnDismissListener(dismissListener);
            }

            //window的长宽
            int w = screenWidth;
            int recycleViewCellHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_71);

            int recycleViewPadding = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
            // The height fits every row, capped at a third of the screen. For example, 3 cards
            // with 200 px rows and 20 px padding give 620 px; on a 1920 px screen the cap is 640,
            // so 620 is used. An empty list gives 0. The height is computed only once, so cards
            // added later scroll within the same height.
            int h = listContent.size() > 0 ? listContent.size() * recycleViewCellHeight + recycleViewPadding : 0;

            popupWindow.setWidth(w);
            //重新计算window的高度
            int maxH = ScreenUtil.getScreenHeight() / 3;
            popupWindow.setHeight(Math.min(maxH, h));
        }

        if (isShowing) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(view, 0, 0);

        }
        isShowing = !isShowing;

    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Sets the flag after 300 ms through a Handler on the calling thread, which must have a
     * Looper; a toggle in between still sees the old value.
     */
    public void setShowing(final boolean showing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isShowing = showing;
            }
        }, 300);
    }

    /**
     * Closes the window only if it is on screen, and then clears the flag; before the first show
     * it does nothing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isShowing = false;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Replaces the list with the given cards; null is ignored and the old list stays. The adapter
     * is refreshed if it exists, but the window height is not recomputed.
     */
    public void addAllData(List<CdtpCard> strings) {
        if (strings == null) {
            return;
        }
        if (listContent.size() > 0)
            listContent.clear();
        listContent.addAll(strings);
        if (adapter != null) {
            adapter.updateAllData(listContent);
        }
    }

    /**
     * Binds cards to rows and keeps its own copy of the list, plus the selection string that
     * decides where the check goes.
     */
    private static class RecyclerAdapter extends RecyclerView.Adapter<SelectViewHolder> {
        private Context context;
        private RecyclerItemClickListener listener;
        private List<CdtpCard> addressSuffixList = new ArrayList<>();

        private String currentSelect;

        public RecyclerAdapter(Context context, RecyclerItemClickListener itemClickLisener) {
            this.context = context;
            listener = itemClickLisener;
        }

        public void setCurrentSelect(String currentSelect) {
            this.currentSelect = currentSelect;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.popwindow_item_cdtp, parent, false);

            IMSkinUtils.setViewBgColor(view, "backgroundColor");
            return new SelectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SelectViewHolder selectViewHolder, final int position) {
            // The row whose temail is create_cdtp_card shows the add icon and hides the address
            // line; other rows load their avatar through MessageModel.
            if (TextUtils.equals(addressSuffixList.get(position).getTemail(), "create_cdtp_card")) {
                //加号
                selectViewHolder.avatarImage.setImageResource(R.drawable.ic_add_cdtp_card);
                selectViewHolder.textView2.setVisibility(View.GONE);

            } else if (TextUtils.isEmpty(addressSuffixList.get(position).getAvatar())){
                MessageModel.getInstance().showAvatar(addressSuffixList.get(position).getAvatar(), 4, addressSuffixList.get(position).getTemail(), selectViewHolder.avatarImage);
                selectViewHolder.textView2.setVisibility(View.VISIBLE);

            } else {
                MessageModel.getInstance().showAvatar(addressSuffixList.get(position).getAvatar(), 4, addressSuffixList.get(position).getTemail(), selectViewHolder.avatarImage);
            }

            if (addressSuffixList != null && addressSuffixList.size() > 0 && addressSuffixList.size() - 1 == position) {
                //最后一条的分割线不显示
                selectViewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                selectViewHolder.line.setVisibility(View.VISIBLE);
            }
            selectViewHolder.textView1.setText(addressSuffixList.get(position).getName());
            selectViewHolder.textView2.setText(addressSuffixList.get(position).getTemail());
            // A tap first moves the selection to this card and redraws every row, then passes the
            // card to the window's callback.
            selectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentSelect(getPopCardIdentify(addressSuffixList.get(position)));
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(addressSuffixList.get(position));
                    }
                }
            });

            /*
             * 选中
             * card_name_tmail和currentSelect是一样的格式，才会有效
             */
            String card_name_tmail = getPopCardIdentify(addressSuffixList.get(position));
            if (TextUtils.equals(card_name_tmail, currentSelect)) {
                selectViewHolder.setCheck(true);
            } else {
                selectViewHolder.setCheck(false);
            }
        }

        @Override
        public int getItemCount() {
            return addressSuffixList.size();
        }

        /**
         * Copies the given cards, so later changes to the caller's list do not alter the rows
         * until the next update.
         */
        public void updateAllData(List<CdtpCard> strings) {
            addressSuffixList.clear();
            addressSuffixList.addAll(strings);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views and applies theme colors to the two texts and the separator once, when
     * the row is created.
     */
    private static class SelectViewHolder extends RecyclerView.ViewHolder {
        TextView textView1;
        TextView textView2;
        ImageView imageView2;
        View line;
        ShapeImageView avatarImage;


        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            textView1 = itemView.findViewById(R.id.txt_text1);
            textView2 = itemView.findViewById(R.id.txt_text2);
            imageView2 = itemView.findViewById(R.id.img_check);
            line = itemView.findViewById(R.id.line_split);
            IMSkinUtils.setTextColor(textView1, "text_subtitle_color");
            IMSkinUtils.setTextColor(textView2, "text_main_color2");
            IMSkinUtils.setViewBgColor(line, "separator_color");

        }

        /**
         * INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
         * checked.
         */
        public void setCheck(boolean isCheck) {
            if (isCheck) {
                imageView2.setVisibility(View.VISIBLE);
            } else {
                imageView2.setVisibility(View.INVISIBLE);
            }
        }

        public boolean isChecked() {
            return imageView2.getVisibility() == View.VISIBLE;
        }
    }

    interface RecyclerItemClickListener {
        void onItemClick(CdtpCard item);
    }

    public interface ItemClickListener {
        void onItemClick(CdtpCard item);
    }

    /**
     * Builds the key used to match the selection: name, temail and card id joined with no
     * separator. So name A, temail b and id 7 give "Ab7", and a null field appears as the text
     * null. A null card gives an empty key.
     */
    public static String getPopCardIdentify(CdtpCard card) {
        if (card == null) {
            return "";
        }
        return card.getName() + card.getTemail() + card.getCardId();
    }
}
