/*
 * Lists running apps with check boxes so the user can pick which ones to clear, then hands off to
 * the clearing animation. On creation it subscribes a ProcessListObserver to the shared
 * SubjectHolder subject and binds userApps to a ProcessAdapter. Tapping a check box flips
 * AppBean.isCheck and recounts checkedCount. killSelectedProcesses refuses to run while that count
 * is zero, so every toggle must be followed by updateCheckedCount. The subscription is disposed in
 * onDestroy.
 */
package com.selnenia.magnifier.view.activity

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ProcessAdapter
import app.calendar.BackgroundKiller
import app.calendar.ConfirmDialog
import app.calendar.MemoryScanParams
import app.calendar.SubjectHolder
import app.ui.task.ProcessListObserver
import com.ywdazhi.android.R
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.AppBean
import kit.toast.util.ToastUtils
import h.v.AppUtils
import io.reactivex.observers.DisposableObserver
import java.util.Random

class ProcessActivity : BaseActivity() {
    val tag = "ProcessActivity"
    /**
     * Held so onDestroy can dispose it; it is assigned in initView.
     */
    var subscription: DisposableObserver<Any>? = null
    val userApps = mutableListOf<AppBean>()
    /**
     * Number of checked rows in the adapter, kept current only by updateCheckedCount.
     */
    var checkedCount = 0
    lateinit var adapter: ProcessAdapter

    override fun getLayoutId() = R.layout.activity_process
    val systemApps = mutableListOf<AppBean>()
    /**
     * Builds the close-button dialog: confirm dismisses it and clears the checked apps, cancel
     * dismisses it and finishes the activity.
     */
    private fun showExitDialog(v: View) {
        val exitDialog = ConfirmDialog(this, R.style.CustomConfirmDialog)

        exitDialog.setContentView(R.layout.mine_dialog_confirm_update_app)
        exitDialog.window!!.attributes.gravity = Gravity.CENTER
        exitDialog.findViewById<TextView>(R.id.confirm_title).text = "确认要退出吗？"
        exitDialog.findViewById<TextView>(R.id.tv_confirm_msg).text = "常驻软件过多会造成手机卡顿！"
        val btnConfirmConfirm = exitDialog.findViewById<Button>(R.id.btnConfirm)
        btnConfirmConfirm.text = "一键加速"
        exitDialog.confirmButton = btnConfirmConfirm
        val btnCancelConfirm = exitDialog.findViewById<Button>(R.id.btnCancelConfirm)
        btnCancelConfirm.text = "确认退出"
        exitDialog.cancelButton = btnCancelConfirm

        exitDialog.confirmButton?.setOnClickListener {
            exitDialog.dismiss()
            killSelectedProcesses()
        }
        exitDialog.cancelButton?.setOnClickListener {
            exitDialog.dismiss()
            finish()
        }
        exitDialog.show()
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_close_title).text = "一键加速"
        findViewById<TextView>(R.id.toolbar_close_title).setTextColor(ContextCompat.getColor(this, R.color.colorFFFF))
        findViewById<ImageView>(R.id.toolbar_close_iv).setImageResource(R.drawable.ic_close_white)
        findViewById<ImageView>(R.id.toolbar_close_iv).setOnClickListener {
            showExitDialog(it)
        }
        val random = Random()

        subscription = SubjectHolder.subject.subscribeWith(ProcessListObserver(this))
        // nextInt(20) yields 0 to 19, so the shown percentage ranges from 10 to 29; a draw of 5
        // shows 15%.
        findViewById<TextView>(R.id.tv_avail_mem).text = "强力加速彻底清理后速度可提升" + (random.nextInt(20) + 10) + "%"

        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.lv_process).layoutManager = manager
        adapter = ProcessAdapter()

        findViewById<RecyclerView>(R.id.lv_process).adapter = adapter

        Log.d(tag, "userApps: " + userApps.size)
        // Whatever userApps holds at this moment becomes the adapter's rows.
        adapter.setList(userApps)

        adapter.notifyDataSetChanged()

        adapter.addChildClickViewIds(R.id.check_box)
        adapter.setOnItemChildClickListener { adapter, view, position ->

            val process = adapter.data[position] as AppBean

            process.isCheck = !process.isCheck

            // The whole list is rebound after each toggle, and then checkedCount is recomputed
            // from adapter.data.
            adapter.notifyDataSetChanged()

            updateCheckedCount()
        }
        // Initial count, so rows that arrive already checked are counted before any tap.
        updateCheckedCount()
        findViewById<RelativeLayout>(R.id.rl_accelerate).setOnClickListener {
            // With no user apps listed, the button just closes the screen instead of clearing.
            if (userApps.size != 0) {
                killSelectedProcesses()

            } else {
                finish()

            }
        }


    }

    /**
     * Clears every checked app from both lists and moves on to ProcessAnimationDealActivity; with
     * checkedCount at zero it shows a toast and stays on this screen.
     */
    fun killSelectedProcesses() {


        if (this.checkedCount == 0) {
            ToastUtils.show("请选择一个程序")
            return
        }

        // Checked items are gathered first so that neither list is modified while it is being
        // iterated.
        var removeProcesses = mutableListOf<AppBean>()

        for (process in userApps) {

            if (process.isCheck) {

                removeProcesses.add(process)
            }
        }
        for (process in systemApps) {

            if (process.isCheck) {

                removeProcesses.add(process)
            }
        }

        for (process in removeProcesses) {

            if (userApps.contains(process)) {
                userApps.remove(process)
            } else if (systemApps.contains(process)) {
                systemApps.remove(process)
            }

            // A new BackgroundKiller with fresh MemoryScanParams is started once per removed item,
            // so three checked apps start three killers.
            MemoryScanParams(this).let {
                BackgroundKiller(it).start()
            }
        }

        AppUtils.startActivity(
                this,
                ProcessAnimationDealActivity::class.java,
                false, null)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        subscription?.dispose()
    }

    /**
     * Recounts checked rows over adapter.data rather than userApps and shows the total in
     * tv_dirty_mem.
     */
    fun updateCheckedCount() {

        checkedCount = 0

        for (process in adapter.data) {

            if (process.isCheck) {
                checkedCount++
            }
        }

        findViewById<TextView>(R.id.tv_dirty_mem).text = checkedCount.toString()

    }
}
