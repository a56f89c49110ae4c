package com.app.core.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.ui.adapter.BaseListAdapter
import app.ui.adapter.BaseViewHolder
import com.selnenia.magnifier.bean.PersonalCenterBean
import com.ywdazhi.android.R

/**
 * The personal-centre rows: an icon and a title.
 */
class PersonalCenterAdapter(context: Context, layoutId: Int, items: List<PersonalCenterBean>) :
    BaseListAdapter<PersonalCenterBean>(context, layoutId, items) {

    override fun bindingData(holder: BaseViewHolder, data: PersonalCenterBean, position: Int) {
        holder.findView<ImageView>(R.id.iv_icon).setImageResource(data.icon)
        // name is a string resource id, so this is the Int overload of setText, not a number shown
        // as text.
        holder.findView<TextView>(R.id.tv_name).setText(data.name)
    }
}
