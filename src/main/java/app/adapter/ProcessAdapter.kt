package app.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selnenia.magnifier.bean.AppBean
import com.ywdazhi.android.R

/**
 * One row per app: its icon, its name and a check box that shows isCheck.
 */
class ProcessAdapter : BaseQuickAdapter<AppBean, BaseViewHolder>(R.layout.item_process) {

    override fun convert(holder: BaseViewHolder, item: AppBean) {
        holder.setImageDrawable(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_name, item.name)
        // Set on every bind, so a recycled row never keeps the previous app's check state.
        holder.getView<CheckBox>(R.id.check_box).isChecked = item.isCheck
    }
}
