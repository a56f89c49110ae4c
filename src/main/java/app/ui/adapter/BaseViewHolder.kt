/*
 * ViewHolder that caches view lookups by id in a SparseArray, so findViewById walks the row's tree
 * only on the first request for each id.
 */
package app.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder : RecyclerView.ViewHolder {

    private var views: SparseArray<View?> = SparseArray()

    constructor(context: Context, itemView: View, parent: ViewGroup) : super(itemView)

    public fun <T : View> findView(viewId: Int): T {
        var view: View? = views.get(viewId)
        if (view != null) {
            // The cast is unchecked, so a wrong T fails at the caller.
            return view as T
        }
        view = itemView.findViewById(viewId)
        views.put(viewId, view)
        return view as T
    }
}
