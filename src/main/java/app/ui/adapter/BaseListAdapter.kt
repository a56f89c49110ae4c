/*
 * Base RecyclerView adapter that inflates one layout for every row, binds each item through the
 * subclass's bindingData, and reports row clicks to an optional listener. The adapter itself is
 * the click listener for all rows. It finds the clicked row through the position stored in the
 * view's tag.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

public abstract class BaseListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>, View.OnClickListener {
    val context: Context
    private val layoutId: Int
    private var items: List<T>
    var listener: OnItemClickListener<T>? = null

    constructor(context: Context, @LayoutRes layoutId: Int, items: List<T>) {
        this.context = context
        this.layoutId = layoutId
        this.items = items
    }

    /**
     * 绑定数据
     */
    public abstract fun bindingData(holder: BaseViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so every row uses the layout given to the constructor.
        return createBaseViewHolder(parent)
    }

    open fun createBaseViewHolder(parent: ViewGroup): BaseViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(layoutId, parent, false)
        val holder = BaseViewHolder(context, view, parent)
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).itemView.tag = position
        // The tag holds the position at bind time, so clicking the third bound row calls the
        // listener with 2 and items[2].
        holder.itemView.setOnClickListener(this)
        bindingData(holder, items[position], position)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        listener?.onItemClick(position, items[position])
    }
}
