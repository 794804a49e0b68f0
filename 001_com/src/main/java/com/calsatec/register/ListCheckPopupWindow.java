/*
 * Shows a drop-down list of strings under an anchor view, reports the string the user taps, and
 * can mark the current one with a check. addAllData fills the backing list, and
 * showHidePopupWindow toggles the window: the first call builds the PopupWindow, adapter and size,
 * and each show reloads the list, the selection and the check mode into the adapter. A tap in a
 * row goes through RecyclerAdapter to the window's callback, which passes the text to the caller
 * and closes the window after a short delay.
 */
package com.calsatec.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tcontactcommon.utils.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;

import java.util.ArrayList;
import java.util.List;

public class ListCheckPopupWindow {

    private PopupWindow popupWindow;
    private RecyclerAdapter adapter;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;
    private ItemClickListener listener;
    /**
     * Current selection; when it is null, the list shows no check marks.
     */
    private String curSelect;
    private List<String> listContent = new ArrayList<>();

    private int screenWidth;

    public ListCheckPopupWindow(Context context, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
    }

    /**
     * Measures the activity's default display so that full-width windows span the screen.
     */
    public static ListCheckPopupWindow getInstance(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return new ListCheckPopupWindow(activity, outMetrics.widthPixels);
    }

    /**
     * Toggle flag flipped by showPopWindow. A close from an outside touch or an item click does
     * not change it; apart from the toggle, only setShowing and dismiss reset it.
     */
    private boolean isShowing = false;

    /**
     * Shows the list with no selection, at full screen width.
     */
    public void showHidePopupWindow(View anchor, ItemClickListener listener) {
        showHidePopupWindow(anchor, null, listener, true);
    }

    /**
     * Shows the list with a selection, at the anchor's width.
     */
    public void showHidePopupWindow(View anchor, String curSel, ItemClickListener listener) {
        showHidePopupWindow(anchor, curSel, listener, false);
    }

    /**
     * isFullWidth is read only when the window is first built, so later calls cannot change the
     * width. A current selection is marked when the list shows; a null curSel shows no marks.
     */
    public void showHidePopupWindow(View anchor, String curSel, ItemClickListener listener, boolean isFullWidth) {
        if (adapter != null)
            adapter.setCurrentSelect(curSel);
        if (adapter != null && curSel == null) {
            adapter.setIsShowChecked(false);
        }
        this.listener = listener;
        curSelect = curSel;

        showPopWindow(anchor, isFullWidth);
    }

    @SuppressLint("WrongConstant")
    private void showPopWindow(View view, boolean isFullWidth) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            // Lets the window work while the soft keyboard is up, and asks it to resize when the
            // keyboard appears.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View contentView = View.inflate(context, R.layout.popwindow_content, null);
            isShowing = false;

            IMSkinUtils.setViewBgColor(contentView, "backgroundColor");

            final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            // Each tap passes the text to the listener stored by the latest showHidePopupWindow
            // call and closes the window 200 ms later. The outer listener field is read at click
            // time.
            adapter = new RecyclerAdapter(context, new RecyclerItemClickListener() {
                @Override
                public void onItemClick(final String item) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, 200);
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });

            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            adapter.updateAllData(listContent);
            adapter.setCurrentSelect(curSelect);
            recyclerView.setAdapter(adapter);

            popupWindow.setContentView(contentView);
            // WRAP_CONTENT is replaced below by the computed height.
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            if (dismissListener != null) {
                popupWindow.setOnDismissListener(dismissListener);
            }
            popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The width is fixed when the window is built: either the screen width or the anchor's
            // current width. The anchor's width is 0 if it has not been laid out yet.
            int w;
            if (isFullWidth) {
                w = screenWidth;
            } else {
                w = view.getWidth();
            }
            int recycleViewCellHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_60);
            int recycleViewPadding = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
            // The height fits every row, capped at a third of the screen. For example, 3 items
            // with 150 px rows and no padding give 450 px, under the 640 px cap on a 1920 px
            // screen. An empty list gives 0, and later data changes do not resize the window.
            int h = listContent.size() > 0 ? listContent.size() * recycleViewCellHeight + recycleViewPadding : 0;

            popupWindow.setWidth(w);
            //重新计算window的高度
            int maxH = ScreenUtil.getScreenHeight() / 3;
            popupWindow.setHeight(Math.min(maxH, h));
        }

        if (isShowing) {
            popupWindow.dismiss();
        } else {
            // Each show reloads the latest data and selection, and turns the marks on only when a
            // selection was given. This way, values set before the adapter existed still apply.
            adapter.updateAllData(listContent);
            adapter.setCurrentSelect(curSelect);
            adapter.setIsShowChecked(curSelect != null);
            // The showAsDropDown overload that takes a gravity exists only from API 19; older
            // versions fall back to the default drop-down placement.
            if (Build.VERSION.SDK_INT >= 19) {
                popupWindow.showAsDropDown(view, 0, 0, Gravity.BOTTOM);
            } else {
                popupWindow.showAsDropDown(view, 0, 0);
            }
        }
        isShowing = !isShowing;

    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * Closes the window only if it is on screen, and then clears the flag.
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
     * Replaces the backing list; strings must not be null, because addAll throws on null. The rows
     * change only on the next show, which reloads the adapter.
     */
    public void addAllData(List<String> strings) {
        if (listContent.size() > 0)
            listContent.clear();
        listContent.addAll(strings);
    }

    private static class RecyclerAdapter extends RecyclerView.Adapter<SelectViewHolder> {
        private Context context;
        private RecyclerItemClickListener listener;
        private List<String> addressSuffixList = new ArrayList<>();
        private String[] addressSuffix = {"@t.email", "@temail.com", "@msgseal.com"};

        private String currentSelect;
        //隐藏check键值
        private boolean isShowChecked = false;

        public RecyclerAdapter(Context context, RecyclerItemClickListener itemClickLisener) {
            this.context = context;
            listener = itemClickLisener;
            initData();
        }

        private void initData() {
            addressSuffixList.clear();
            for (int i = 0; i < addressSuffix.length; i++) {
                addressSuffixList.add(addressSuffix[i]);
            }
        }

        /**
         * When this is false, every row hides its mark whatever the selection is.
         */
        public void setIsShowChecked(boolean isShow) {
            this.isShowChecked = isShow;
        }

        public void setCurrentSelect(String currentSelect) {
            this.currentSelect = currentSelect;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.popwindow_item, parent, false);
            return new SelectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SelectViewHolder selectViewHolder, final int position) {
            selectViewHolder.textView1.setText(addressSuffixList.get(position));
            // The tapped text goes to the callback first. It then becomes the selection and every
            // row is redrawn, so the mark moves before the delayed close.
            selectViewHolder.textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(selectViewHolder.textView1.getText().toString());
                    }
                    setCurrentSelect(selectViewHolder.textView1.getText().toString());
                    notifyDataSetChanged();
                }
            });

            if (!isShowChecked) {
                //不显示check标识
                selectViewHolder.setDisChecked();
            } else if (TextUtils.equals(addressSuffixList.get(position), currentSelect)) {
                selectViewHolder.setCheck(true);
            } else {
                selectViewHolder.setCheck(false);
            }
        }

        @Override
        public int getItemCount() {
            return addressSuffixList.size();
        }

        public void updateAllData(List<String> strings) {
            addressSuffixList.clear();
            addressSuffixList.addAll(strings);
            notifyDataSetChanged();
        }
    }

    private static class SelectViewHolder extends RecyclerView.ViewHolder {
        TextView textView1;
        ImageView imageView2;

        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            textView1 = itemView.findViewById(R.id.txt_text1);
            IMSkinUtils.setTextColor(textView1, "text_main_color2");

            imageView2 = itemView.findViewById(R.id.img_check);
        }

        /**
         * Both states use the same text color. Only the mark's visibility changes, and INVISIBLE
         * leaves the row layout unchanged.
         */
        public void setCheck(boolean isCheck) {
            if (isCheck) {
                IMSkinUtils.setTextColor(textView1, "text_main_color2");
                imageView2.setVisibility(View.VISIBLE);
            } else {
                IMSkinUtils.setTextColor(textView1, "text_main_color2");
                imageView2.setVisibility(View.INVISIBLE);
            }
        }

        public void setDisChecked() {
            imageView2.setVisibility(View.INVISIBLE);
        }

        /**
         * Reads the state from the mark's visibility, so it reflects the last setCheck or
         * setDisChecked call.
         */
        public boolean isChecked() {
            return imageView2.getVisibility() == View.VISIBLE;
        }
    }

    interface RecyclerItemClickListener {
        void onItemClick(String item);
    }

    public interface ItemClickListener {
        void onItemClick(String item);
    }
}
