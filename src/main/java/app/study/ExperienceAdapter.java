/*
 * Binds a two-type list: type 1 rows use the header layout, and type 2 rows show an experience
 * entry's image, title and content. Every item is cast to ExperienceGoldEventList before its type
 * is checked, so the list may hold only that class. Header rows are inflated but given no data.
 */
package app.study;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selnenia.magnifier.bean.LearnMobileBean;
import com.ywdazhi.android.R;

import java.util.List;

/**
 * 描述：经验适配器
 **/
public class ExperienceAdapter extends BaseMultiItemQuickAdapter {

    public ExperienceAdapter(List data) {
        super(data);
        // 类型 1：头部布局，类型 2：内容布局
        addItemType(1, R.layout.view_study_header);
        addItemType(2, R.layout.view_study_content);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        LearnMobileBean.ExperienceGoldEventList experienceGoldEventList = (LearnMobileBean.ExperienceGoldEventList) item;
        // Only content rows are filled. imageUrl goes to setImageResource, so it must be a
        // drawable resource id.
        if (helper.getItemViewType() == 2) {
            ImageView ivImageUrl = helper.getView(R.id.iv_url);
            TextView tvTitle = helper.getView(R.id.tv_title);
            TextView tvDesc = helper.getView(R.id.tv_desc);

            tvTitle.setText(experienceGoldEventList.title);
            tvDesc.setText(experienceGoldEventList.content);

            ivImageUrl.setImageResource(experienceGoldEventList.imageUrl);
        }
    }
}
