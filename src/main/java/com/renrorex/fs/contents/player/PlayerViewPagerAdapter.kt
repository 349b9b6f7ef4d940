/*
 * Serves pages straight from the caller's fragment list by position. The count follows the list's
 * size, and a position past the end throws.
 */
package com.renrorex.fs.contents.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The player's pages: 0 audio, 1 video.
 */
class PlayerViewPagerAdapter(fm: FragmentManager, private val fragments: MutableList<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
