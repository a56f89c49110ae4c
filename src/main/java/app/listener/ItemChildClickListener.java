/*
 * Callback for a click on a child view inside a row, given its adapter position.
 */
package app.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item 项子控件的点击事件
 */

public interface ItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?,?> adapter,View view,int position);
}
