/*
 * Backs a RecyclerView of the user's apps with an edit mode that shows a delete button on
 * deletable entries, and supports reordering through IItemHelper. The shown list mDatas is rebuilt
 * from three source lists in a fixed order: local entries, then preset entries, then user-added
 * entries. Refreshing the preset or user list rebuilds mDatas from all three and redraws every
 * row. Moves and deletions change only mDatas, so the next rebuild restores the source order and
 * brings back any deleted entry. Click, long-click and delete handlers read the holder's current
 * position when they fire, not the position captured at bind time.
 */
package syvero.com.appui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import appui.systoon.com.appui_project.R;

import com.syvero.toon.imageloader.base.core.DisplayImageOptions;
import com.syvero.toon.imageloader.base.core.ImageLoader;
import com.syvero.toon.imageloader.base.core.display.RoundedBitmapDisplayer;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.font.FontConvertUtil;

import java.util.ArrayList;
import java.util.List;

import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.util.ButtonUtil;
import syvero.com.appui.view.adapter.channel.IItemHelper;

public class AppMineAdapter extends RecyclerView.Adapter<AppMineAdapter.MyHolder> implements IItemHelper {

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnStartDragListener onStartDragListener;
    /**
     * The list actually shown; adapter position p is index p here.
     */
    private List<WebAppInfo> mDatas = new ArrayList<WebAppInfo>();
    private List<WebAppInfo> mLocalData = new ArrayList<WebAppInfo>();
    private List<WebAppInfo> mPreData = new ArrayList<WebAppInfo>();
    private List<WebAppInfo> mUserAddedData = new ArrayList<WebAppInfo>();
    private Context mContext;

    //是否需要编辑
    private boolean isNeedEdit;

    /**
     * Icon resource ids paired index by index with title string ids; initPreAppinfoList reads both
     * arrays with one index, so the title array must be at least as long.
     */
    private int[] mLocalAppIconIds = new int[]{
    };
    private int[] mLocalAppIconTitleIds = new int[]{
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    @Override
    public void itemMoved(int oldPosition, int newPosition) {

        // Adapter position p is read as mDatas index p. For example, moving from 3 to 1 takes
        // mDatas[3] and inserts it at index 1.
        WebAppInfo channelBean = mDatas.get(oldPosition);
        // The entry is removed before it is reinserted, so it lands at newPosition in both
        // directions; for example, moving 1 to 3 in [a,b,c,d] gives [a,c,d] and then [a,c,d,b].
        mDatas.remove(oldPosition);
        mDatas.add(newPosition, channelBean);
        // The notification uses the same adapter positions.
        this.notifyItemMoved(oldPosition, newPosition);

    }

    @Override
    public void itemDismiss(int position) {
    }

    //配置显示图片的样式
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(14, 1))
            .showImageOnLoading(R.drawable.appui_default_app_image)

            .showImageForEmptyUri(R.drawable.appui_default_app_image)
            .showImageOnFail(R.drawable.appui_default_app_image)
            .build();

    /**
     * Used for local drawable icons, which are not written to the disk cache; network icons use
     * the options above.
     */
    DisplayImageOptions optionsNoDisk = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .displayer(new RoundedBitmapDisplayer(14))
            .showImageOnLoading(R.drawable.appui_default_app_image)

            .showImageForEmptyUri(R.drawable.appui_default_app_image)
            .showImageOnFail(R.drawable.appui_default_app_image)
            .build();

    public void setNeedEdit(boolean needEdit) {
        // Redraws only when the flag actually changes, because delete-button visibility and tap
        // handling in onBindViewHolder depend on it.
        if (isNeedEdit != needEdit) {
            this.isNeedEdit = needEdit;
            notifyDataSetChanged();
        }
    }

    public AppMineAdapter(Context context, List<WebAppInfo> datas, boolean isNeedEdit) {
        mContext = context;
        // mContext must be set first, because initPreAppinfoList resolves title strings through
        // it.
        initPreAppinfoList();//1本地默认的,

        // In edit mode local entries are left out; for example, 2 local entries and 3 given
        // entries give 5 rows normally but 3 in edit mode.
        if (isNeedEdit == false) {
            mDatas.addAll(mLocalData);
        }
        // The given entries are copied into mDatas only, not into mPreData or mUserAddedData, so
        // the next rebuild keeps them only if they are also in the new lists.
        mDatas.addAll(datas);

        this.isNeedEdit = isNeedEdit;
    }

    private void initPreAppinfoList(){
        int size = mLocalAppIconIds.length;
        for (int i = 0; i < size; i++) {
            WebAppInfo item = new WebAppInfo();
            item.setIcon(mLocalAppIconIds[i] + "");
            item.setName(mContext.getString(mLocalAppIconTitleIds[i]));
            item.setLocal(true);
            mLocalData.add(item);
        }
    }


    /**
     * Copies the new entries into the preset list, then rebuilds mDatas from all three source
     * lists.
     */
    public void refReshPreData(ArrayList<WebAppInfo> prelist) {
        mPreData.clear();
        mPreData.addAll(prelist);
        refReshAllData();
    }

    public void refReshUserData(ArrayList<WebAppInfo> userList){
        mUserAddedData.clear();
        mUserAddedData.addAll(userList);
        refReshAllData();
    }

    public void setLocalList(List<WebAppInfo> localList){
        // The new entries are appended to the end of mDatas, after any preset and user entries;
        // the next rebuild moves them to the front.
        mLocalData.addAll(localList);
        mDatas.addAll(localList);
        notifyDataSetChanged();
    }

    /**
     * The order local, preset, user defines the adapter positions that every other method relies
     * on.
     */
    private void refReshAllData(){
        mDatas.clear();
        mDatas.addAll(mLocalData);
        mDatas.addAll(mPreData);
        mDatas.addAll(mUserAddedData);
        notifyDataSetChanged();
    }


    public List<WebAppInfo> getSourceData() {
        // Returns the live list, so a caller's changes to it alter the rows without any
        // notification.
        return mDatas;
    }

    public WebAppInfo getAppinfoWithPosition(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        if (mDatas.get(position) != null) {
            WebAppInfo data = mDatas.get(position);
            // Positions below mLocalData.size() whose icon is not an http URL are read as resource
            // ids from mLocalData, which matches data only while local entries stay at the front
            // of mDatas.
            if (position < mLocalData.size() && !data.getIcon().startsWith("http")) {//判断是否需要被缓存到磁盘

                ImageLoader.getInstance().displayImage("drawable://" + Integer.valueOf(mLocalData.get(position).getIcon()),holder.imageView,optionsNoDisk);
            } else {
                ImageLoader.getInstance().displayImage(data.getIcon(),holder.imageView,options);
            }
            holder.textView.setText(data.getName());
            // The delete button shows only in edit mode and only for entries that report
            // isCanDelete.
            boolean shouldShowEdit = isNeedEdit && data.isCanDelete();
            holder.deletView.setVisibility(shouldShowEdit ? View.VISIBLE : View.GONE);
            final ButtonUtil buttonUtil = new ButtonUtil();
            holder.deletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//删除某个

                    // A repeat tap caught by isFastDoubleClick does nothing.
                    if(!buttonUtil.isFastDoubleClick()){
                        // The position is read at tap time because earlier removals shift rows,
                        // and the entry is fetched before removeItem so the callback receives the
                        // entry that was removed.
                        int position = holder.getAdapterPosition();
                        WebAppInfo appinfo = mDatas.get(position);
                        removeItem(position);
                        if (mDeleteCallback != null) {
                            mDeleteCallback.onDeleteViewClick(appinfo);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses are reported only while there are user-added entries, yet true
                    // is always returned, so the press is consumed and no click follows.
                    if (mOnItemLongClickListener != null&&mUserAddedData.size()>0) {
                        int position = holder.getAdapterPosition();
                        mOnItemLongClickListener.onItemLongClick(v, position);
                    }
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored in edit mode, so editing never opens an app.
                    if (mOnItemClickListener != null&&!isNeedEdit) {
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });

        }
    }

    /**
     * Removes the entry from mDatas and reports just that row, so later rows shift up one without
     * a full rebind.
     */
    private void removeItem(int position) {
        if (position == mDatas.size()) {
        }

        WebAppInfo item = mDatas.get(position);
        mDatas.remove(item);
        notifyItemRemoved(position);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own freshly inflated item_mine_app row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_app, null);
        return new MyHolder(view);
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private ImageView deletView;

        public MyHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.test_icon);
            textView = (TextView) view.findViewById(R.id.test_apptitle);
            // Title size 14 sp is scaled for the "DX1" setting like the other adapters' titles.
            int textSize = FontConvertUtil.getRealIntValue("DX1",14);
            textView.setTextSize(textSize);
            textView.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
            deletView = (ImageView) view.findViewById(R.id.img_edit);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }


    /**
     * 需要启动拖动时回调的接口
     */
    public interface OnStartDragListener {
        /**
         * 需要启动拖动时回调的方法
         *
         * @param vh ViewHolder
         */
        void startDrag(RecyclerView.ViewHolder vh);

    }


    // 删除回调callback
    private onDeleteViewClickCallback mDeleteCallback;

    /**
     * The callback runs after the entry has left mDatas and receives that removed entry.
     */
    public void setonDeleteViewClickListener(onDeleteViewClickCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
    }

    public interface onDeleteViewClickCallback {
        void onDeleteViewClick(WebAppInfo appInfo);
    }
}
