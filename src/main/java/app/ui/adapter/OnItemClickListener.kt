/*
 * Callback for a row click, given the row's adapter position and its item.
 */
package app.ui.adapter

interface OnItemClickListener<T> {
    fun onItemClick(position: Int, itemData: T)
}
