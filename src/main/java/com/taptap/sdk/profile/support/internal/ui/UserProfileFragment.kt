/*
 * Shows one user's profile card as a list. onCreate builds the view model in a store this fragment
 * owns. onCreateView collects the view model's state and switches between the loading view, the
 * list and the error text, and rows turns a loaded state into list items. The view model survives
 * view recreation because its store is cleared only in onDestroy, while the collecting scope ends
 * in onDestroyView.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.internal.utils.LoginHelper
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.UserProfileAdapter
import com.taptap.sdk.profile.support.internal.adapter.items.AchievementItem
import com.taptap.sdk.profile.support.internal.adapter.items.FollowButtonItem
import com.taptap.sdk.profile.support.internal.adapter.items.GameDurationItem
import com.taptap.sdk.profile.support.internal.adapter.items.HeaderItem
import com.taptap.sdk.profile.support.internal.adapter.items.LeaderboardItem
import com.taptap.sdk.profile.support.internal.adapter.items.RelationItem
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem
import com.taptap.sdk.profile.support.internal.viewmodel.SimpleUserProfileViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The profile card: shows [SimpleUserProfileViewModel]'s state as UserProfileAdapter rows. */
internal class UserProfileFragment : Fragment() {
    /**
     * Owned here rather than by the activity, so the view model lives exactly as long as this
     * fragment instance.
     */
    private val viewModelStore = ViewModelStore()
    private lateinit var viewModel: SimpleUserProfileViewModel
    private val adapter = UserProfileAdapter()
    private var viewScope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments set by newInstance; without them this cast fails.
        val args = arguments.getSerializable(UserProfileActivity.KEY_ARGS) as UserProfileDialogArguments
        // The factory closes over args, so the view model starts loading this user's card as soon
        // as it is created.
        viewModel = ViewModelProvider.create(
            viewModelStore,
            viewModelFactory { initializer { SimpleUserProfileViewModel(args) } }
        )[SimpleUserProfileViewModel::class]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.support_fragment_user_profile, container, false)
        val list = view.findViewById<RecyclerView>(R.id.user_profile_list)
        val loading = view.findViewById<View>(R.id.user_profile_loading)
        val error = view.findViewById<TextView>(R.id.user_profile_error)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // A new scope for each view. Collecting the StateFlow first delivers its current value, so
        // a rebuilt view shows the latest state at once.
        viewScope = MainScope().also { scope ->
            scope.launch {
                // Each state makes exactly one of the three views visible and hides the other two.
                viewModel.uiState.collect { state ->
                    when (state) {
                        is UiState.Loading -> {
                            loading.visible()
                            gone(list, error)
                        }
                        is UiState.Success -> {
                            list.visible()
                            gone(loading, error)
                            // Rebuilds every row from the new state, so a reload after follow or
                            // unfollow replaces the whole list.
                            adapter.setData(rows(state.data))
                        }
                        is UiState.Error -> {
                            error.visible()
                            error.text = state.message
                            gone(loading, list)
                        }
                    }
                }
            }
        }
        return view
    }

    private fun rows(state: UserProfileState): List<UserProfileItem> {
        // Fixed order: header, play time, achievements, then one row per leaderboard in server
        // order, then possibly a follow row. Example: two leaderboards on another user's card give
        // six rows.
        val rows = mutableListOf<UserProfileItem>(
            HeaderItem(state.name, state.avatar),
            GameDurationItem(state.playTimeMinutes),
            AchievementItem(state.achievementsUnlocked, state.achievementsTotal)
        )
        state.leaderboards.mapTo(rows) {
            // Rank is shown as text, so 3 becomes "3", and every leaderboard row gets the same
            // gray color.
            LeaderboardItem(it.name, it.rank.toString(), getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08), this)
        }
        // The player's own card offers no follow or relation actions.
        if (!LoginHelper.isPlayerSelf(state.sdkUserId, state.unionId)) {
            // A followed user gets the relation row and anyone else a follow button; both act
            // through the same view model.
            rows.add(if (state.following) RelationItem(state, viewModel, this) else FollowButtonItem(state, viewModel))
        }
        return rows
    }

    /** Closes the card. */
    fun hide() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.finish()
    }

    override fun onDestroyView() {
        // Stops state collection before the views it updates are released.
        viewScope?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clears the view model, which cancels its viewModelScope together with any load, follow
        // or unfollow still running; invites use a separate scope and keep going.
        viewModelStore.clear()
        super.onDestroy()
    }

    companion object {
        fun newInstance(args: UserProfileDialogArguments) = UserProfileFragment().apply {
            arguments = Bundle().apply { putSerializable(UserProfileActivity.KEY_ARGS, args) }
        }
    }
}
