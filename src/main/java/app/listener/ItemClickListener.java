/*
 * Callback for a click on a whole row, given its adapter position.
 */
package app.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item 项点击
 */

public interface ItemClickListener {

    void onItemClick(BaseQuickAdapter adapter ,View view,int position);
}
