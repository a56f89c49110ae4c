package app.drag

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DragSwipeCallbackTest {
    private val rv = RecyclerView(RuntimeEnvironment.getApplication())
    /**
     * Drag 3 is UP|DOWN and swipe 12 is LEFT|RIGHT in ItemTouchHelper's direction bits.
     */
    private val callback = DragSwipeCallback().apply { dragFlags = 3; swipeFlags = 12 }
    private val tags = listOf(R.id.BaseQuickAdapter_dragging_support, R.id.BaseQuickAdapter_swiping_support)

    /**
     * Only the view type matters; an adapter with no items is enough for createViewHolder.
     */
    private fun holder(type: Int) = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = 0
    }.createViewHolder(rv, type)

    @Test
    fun rowsGetTheirFlagsAndBrvahSpecialViewsNone() {
        // Swipe flags sit in bits 8..15, drag flags in 16..23, and both together in the idle bits
        // 0..7: 196608 + 3072 + 15 = 199695.
        assertEquals((3 shl 16) or (12 shl 8) or 15, callback.getMovementFlags(rv, holder(2)))
        // Header, footer, load-more and empty views must get no movement at all.
        with(BaseQuickAdapter) { listOf(HEADER_VIEW, FOOTER_VIEW, LOAD_MORE_VIEW, EMPTY_VIEW) }
            .forEach { assertEquals(0, callback.getMovementFlags(rv, holder(it))) }
    }

    @Test
    fun clearViewResetsBothTagsOfARowOnly() {
        val row = holder(2)
        val header = holder(BaseQuickAdapter.HEADER_VIEW)
        for (h in listOf(row, header)) {
            tags.forEach { h.itemView.setTag(it, true) }
            // The tags are set to true first, so only a reset shows as false.
            callback.clearView(rv, h)
        }
        assertEquals(listOf(false, false), tags.map { row.itemView.getTag(it) })
        assertEquals(listOf(true, true), tags.map { header.itemView.getTag(it) })
    }
}
