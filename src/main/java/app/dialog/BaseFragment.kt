/*
 * Gives fragments a shared lifecycle. The view is inflated from the subclass's layout id, and
 * initData runs once the host activity exists. An activity-result callback is registered in
 * onCreate, and it only raises two flags in AppConfig.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.calendar.AppConfig

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int
    abstract fun initData()

    /**
     * Subclasses drop the views they cache.
     */
    open fun clearViews() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, before the fragment starts, meets the rule that result callbacks must
        // be set up early in the lifecycle.
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleActivityResult
        )
    }

    companion object {
        private fun handleActivityResult(result: ActivityResult) {
            // Both flags are set whatever the result code or data is.
            AppConfig.activityResultReturned = true
            AppConfig.activityResultHandled = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so subclasses can rely on their inflated views here.
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
