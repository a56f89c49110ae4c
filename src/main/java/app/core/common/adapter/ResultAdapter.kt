package app.core.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selnenia.magnifier.bean.ResultClickBean
import com.ywdazhi.android.R

/**
 * The result page's recommendations: one rl_scan_info row per item, showing its title.
 */
class ResultAdapter(layout: Int, list: List<ResultClickBean>?) :
    BaseQuickAdapter<ResultClickBean, BaseViewHolder>(layout, list?.toMutableList()) {

    /**
     * Only the title is bound to the row; the item's type is not shown.
     */
    override fun convert(holder: BaseViewHolder, item: ResultClickBean) {
        holder.setText(R.id.tv_title, item.title)
    }
}
