/*
 * Separate holder subclasses, each adding nothing to CustomViewHolder, so an item can check by
 * type which row it was handed.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

/** One holder type per viewType; the items find their views in [itemView]. */
class HeaderViewHolder(itemView: View) : CustomViewHolder(itemView)

class GameDurationViewHolder(itemView: View) : CustomViewHolder(itemView)

class AchievementViewHolder(itemView: View) : CustomViewHolder(itemView)

class LeaderboardViewHolder(itemView: View) : CustomViewHolder(itemView)

class FollowButtonViewHolder(itemView: View) : CustomViewHolder(itemView)

class RelationViewHolder(itemView: View) : CustomViewHolder(itemView)
