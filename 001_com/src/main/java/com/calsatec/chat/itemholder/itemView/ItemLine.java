/*
 * Inflates a thin separator row whose outer view and inner line are tinted from the skin theme,
 * and provides a Builder that recolors them or sets margins on the inner line. Each margin setter
 * reads the line's current layout params, falls back to full-width params 0.3dp high when there
 * are none, changes one side and writes them back. Calls can therefore be chained without losing
 * earlier margins.
 */
package com.calsatec.chat.itemholder.itemView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.email.t.message.R;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;

public class ItemLine implements IBaseItemView {
    /**
     * view and mView end up as the same inflated root, and lineView is the separator inside it.
     */
    private View view;
    private View lineView;
    private View mView;

    private ItemLine(Context context,ViewGroup viewGroup){
        mView = createView(context, viewGroup);
    }

    private View createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_line,viewGroup,false);
        lineView = view.findViewById(R.id.item_line_single);
        this.refreshSkin();
        return view;
    }

    /**
     * Reapplies the theme colors, overwriting any color set through setLineColor or
     * setLineBackground.
     */
    private void refreshSkin() {
        IMSkinUtils.setViewBgColor(view, "list_background_color");
        IMSkinUtils.setViewBgColor(lineView, "separator_color");
    }

    @Override
    public View getView() {
        return mView;
    }

    public static class Builder{

        private ItemLine view ;

        public Builder(final Context context,final ViewGroup viewGroup){
            view = new ItemLine(context,viewGroup);
        }

        public Builder setLineColor(int color){
            // Looks the line up again by id instead of using lineView; both refer to the same
            // view.
            view.mView.findViewById(R.id.item_line_single).setBackgroundColor(color);
            return this;
        }

        public Builder setLineBackground(int color){
            // Colors the whole row behind the line, not the line itself.
            view.mView.setBackgroundColor(color);
            return this;
        }

        public Builder setMarginLeft(int margin){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    view.mView.findViewById(R.id.item_line_single).getLayoutParams();
            if(lp == null){
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenUtil.dp2px(0.3f));
            }
            lp.leftMargin= margin;
            view.mView.findViewById(R.id.item_line_single).setLayoutParams(lp);
            return this;
        }

        public Builder refreshSkin() {
            view.refreshSkin();
            return this;
        }

        public Builder setMarginRight(int margin){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    view.mView.findViewById(R.id.item_line_single).getLayoutParams();
            if(lp == null){
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenUtil.dp2px(0.3f));
            }
            lp.rightMargin=margin;
            view.mView.findViewById(R.id.item_line_single).setLayoutParams(lp);
            return this;
        }

        public Builder setMarginBottom(int margin){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    view.mView.findViewById(R.id.item_line_single).getLayoutParams();
            if(lp == null){
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenUtil.dp2px(0.3f));
            }
            lp.bottomMargin=margin;
            view.mView.findViewById(R.id.item_line_single).setLayoutParams(lp);
            return this;
        }

        public Builder setMarginTop(int margin){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    view.mView.findViewById(R.id.item_line_single).getLayoutParams();
            if(lp == null){
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenUtil.dp2px(0.3f));
            }
            lp.topMargin=margin;
            view.mView.findViewById(R.id.item_line_single).setLayoutParams(lp);
            return this;
        }
        /**
         * Returns the root view to add to a parent.
         */
        public View build(){
            return view.getView();
        }

    }

}
