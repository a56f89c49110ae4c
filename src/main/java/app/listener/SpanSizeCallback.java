/*
 * Chooses how many grid spans a row takes, from its view type and position.
 */
package app.listener;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 用于复杂的，多样式列表行的网格布局占用
 */

public interface SpanSizeCallback {

    int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position);
}
