package core.magnifier.app.util

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * The fragment navigator MainActivity builds its bottom-navigation graph on. Its name is
 * "fragment", so adding it to the provider replaces the default one.
 */
@Navigator.Name("fragment")
class AppFragmentNavigator(context: Context, manager: FragmentManager, containerId: Int) :
    FragmentNavigator(context, manager, containerId)
