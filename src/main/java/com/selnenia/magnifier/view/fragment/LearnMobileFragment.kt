/*
 * Builds the learning tab as a RecyclerView list: one tool row (Type 1) followed by four app
 * tutorial rows (Type 2), all created in initData after the adapter and its child click listener
 * are attached. Clicks are dispatched first on the row's Type, then on the clicked view id. The
 * tool row switches the torch, opens the magnifier camera screen after checking permissions, or
 * opens the multifunction screen. A tutorial row opens OverviewTutorialsActivity with its index
 * among the tutorial rows and its title. Torch state lives in AppConfig, so it persists across
 * clicks and across instances of this fragment.
 */
package com.selnenia.magnifier.view.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.study.ExperienceAdapter
import app.dialog.BaseFragment
import app.calendar.AppConfig
import com.selnenia.magnifier.bean.LearnMobileBean
import pub.devrel.easypermissions.EasyPermissions
import com.selnenia.magnifier.view.activity.MultifunctionActivity
import com.selnenia.magnifier.view.activity.OverviewTutorialsActivity
import com.selnenia.magnifier.view.activity.PersonalCenterActivity
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import com.ywdazhi.android.R
import h.v.AppUtils

class LearnMobileFragment : BaseFragment() {
    /**
     * The backing list handed to the adapter; row order matters because tutorial clicks derive
     * their index from the adapter position.
     */
    val experienceList: ArrayList<LearnMobileBean.ExperienceGoldEventList> = ArrayList()
    var adapter: ExperienceAdapter? = null
    /**
     * Both permissions must be granted before the magnifier camera screen is opened.
     */
    var permissions = arrayOf(
        AppConfig.Permission.WRITE_EXTERNAL.permissionName,
        AppConfig.Permission.CAMERA.permissionName
    )

    /**
     * Uses the nullable activity rather than requireActivity, unlike the other launches.
     */
    private fun openPersonalCenter(v: View) {
        AppUtils.startActivity(activity, PersonalCenterActivity::class.java, false, null)
    }

    override fun initData() {
        adapter = ExperienceAdapter(experienceList)
        requireView().findViewById<RecyclerView>(R.id.rv_content)?.layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_content)?.adapter = adapter
        // These are the ids the click listener below distinguishes; views not registered here do
        // not reach it.
        adapter?.addChildClickViewIds(
            R.id.cb_flash,
            R.id.iv_magnifier,
            R.id.iv_multifunction,
            R.id.cl_tiem_two
        )
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val experienceGoldEventList =
                (adapter.data as ArrayList<LearnMobileBean.ExperienceGoldEventList>)[position]
            if (experienceGoldEventList.Type == 1) {
                when (view.id) {
                    R.id.cb_flash -> {
                        // The torch state is kept in AppConfig.isTorchOn rather than read from the
                        // camera, so it can drift from the real torch if something else turns it
                        // off. A failed switch leaves it as it was.
                        val isFlashOn = AppConfig.isTorchOn // 手电筒当前状态
                        // Reused from AppConfig so a legacy Camera opened by an earlier click is
                        // not opened a second time.
                        var mCamera: Camera? = AppConfig.torchCamera
                        val mCameraManager =
                            requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
                        // Turning off uses the same branch split as turning on: CameraManager on
                        // API 23 and later, the legacy Camera before.
                        if (isFlashOn){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    // Camera id "0" is hard-coded; on devices where that id has no
                                    // flash, setTorchMode throws, the error is printed, and the
                                    // flag stays as it was.
                                    mCameraManager.setTorchMode("0", false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return@setOnItemChildClickListener
                                }
                            } else {
                                // Before API 23 the legacy Camera that lit the torch is released.
                                AppConfig.releaseTorchCamera()
                            }
                            // Set after a successful switch-off on either API path.
                            AppConfig.isTorchOn = false
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    mCameraManager.setTorchMode("0", true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return@setOnItemChildClickListener
                                }
                            } else {
                                val pm: PackageManager = requireActivity().packageManager
                                val features =
                                    pm.systemAvailableFeatures
                                // The legacy Camera is used only when the system lists the camera
                                // flash feature.
                                for (f in features) {
                                    if (PackageManager.FEATURE_CAMERA_FLASH == f.name) {
                                        if (mCamera == null) {
                                            // Kept in AppConfig so the off branch can release it.
                                            mCamera = try {
                                                Camera.open()
                                            } catch (e: Exception) {
                                                // In use by another app: the torch stays off.
                                                e.printStackTrace()
                                                return@setOnItemChildClickListener
                                            }
                                            AppConfig.torchCamera = mCamera
                                        }
                                        // Torch mode on the legacy API is applied through the
                                        // camera parameters and takes effect with the preview
                                        // started.
                                        val parameters =
                                            mCamera!!.parameters
                                        parameters.flashMode =
                                            Camera.Parameters.FLASH_MODE_TORCH
                                        mCamera.parameters = parameters
                                        mCamera.startPreview()
                                    }
                                }
                            }

                            // Set once the switch-on path has finished without an early return.
                            AppConfig.isTorchOn = true
                        }

                    }
                    R.id.iv_magnifier -> {
                        val activity = requireActivity()
                        // With both permissions granted the camera screen opens at once; otherwise
                        // a request is shown with the rationale text and request code 99, and
                        // nothing is opened on this click.
                        if (EasyPermissions.hasPermissions(activity, *permissions)) {
                            SurfaceCameraActivity.start(activity)
                        } else {
                            EasyPermissions.requestPermissions(
                                requireActivity(),
                                "拍照需要摄像头权限",
                                99,
                                *permissions
                            )
                        }
                    }
                    R.id.iv_multifunction -> {
                        AppUtils.startActivity(
                            requireActivity(),
                            MultifunctionActivity::class.java,
                            false,
                            null
                        )
                    }
                }
            }else if (experienceGoldEventList.Type == 2){

                    when(view.id){
                        R.id.cl_tiem_two->{
                            AppUtils.startActivity(
                                requireActivity(),
                                OverviewTutorialsActivity::class.java,
                                false,
                                Bundle().apply {
                                    // The one tool row takes adapter position 0, so the first
                                    // tutorial row at position 1 sends "0" and the fourth tutorial
                                    // row at position 4 sends "3".
                                    putString("position",""+(position-1))
                                    putString("title",experienceGoldEventList.title)
                                }
                            )
                        }
                    }

            }
        }
        // The single Type 1 row carries no image or text; its layout supplies the torch, magnifier
        // and multifunction controls.
        var experienceGoldEventList = LearnMobileBean.ExperienceGoldEventList()
        experienceGoldEventList.Type = 1
        experienceList.add(experienceGoldEventList)

        // Tutorial rows carry an icon resource, a title and a short description; the title is also
        // passed to the tutorial screen.
        experienceGoldEventList = LearnMobileBean.ExperienceGoldEventList()
        experienceGoldEventList.Type = 2
        experienceGoldEventList.imageUrl = R.mipmap.icon_learn_item_xcm
        experienceGoldEventList.title = "行程码"
        experienceGoldEventList.content = "出入公共场所使用"
        experienceList.add(experienceGoldEventList)
        experienceGoldEventList = LearnMobileBean.ExperienceGoldEventList()
        experienceGoldEventList.Type = 2
        experienceGoldEventList.imageUrl = R.mipmap.icon_learn_item_weixin
        experienceGoldEventList.title = "微信"
        experienceGoldEventList.content = "视频电话、发红包等"
        experienceList.add(experienceGoldEventList)
        experienceGoldEventList = LearnMobileBean.ExperienceGoldEventList()
        experienceGoldEventList.Type = 2
        experienceGoldEventList.imageUrl = R.mipmap.icon_learn_item_qq
        experienceGoldEventList.title = "QQ"
        experienceGoldEventList.content = "视频聊天、群聊、红包"
        experienceList.add(experienceGoldEventList)
        // Passes the same list again before the last row is added; the later setList call and
        // notifyDataSetChanged show the complete list.
        adapter?.setList(experienceList)
        // Added last, so this row takes adapter position 4 and sends tutorial index "3".
        experienceGoldEventList = LearnMobileBean.ExperienceGoldEventList()
        experienceGoldEventList.Type = 2
        experienceGoldEventList.imageUrl = R.mipmap.icon_learn_item_douyin
        experienceGoldEventList.title = "抖音"
        experienceGoldEventList.content = "发布、评论、收藏等"
        experienceList.add(experienceGoldEventList)
        adapter?.setList(experienceList)
        adapter?.notifyDataSetChanged()
        // The same personal-center entry as on the calendar tab.
        requireView().findViewById<ImageView>(R.id.iv_personal_center).setOnClickListener { v ->
            openPersonalCenter(v)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_learn_mobile
    }

    override fun clearViews() {}
}
