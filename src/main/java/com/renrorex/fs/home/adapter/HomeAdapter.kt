/*
 * Pages a fixed list of HomeFragment instances in a loop: the pager sees Integer.MAX_VALUE pages
 * and each position wraps into the list by modulo. instantiateItem reuses a fragment found by a
 * tag of container id and fragment hash, otherwise adds it through a transaction that finishUpdate
 * commits; setPrimaryItem moves the menu and user-visible flags to the current page.
 */
package com.renrorex.fs.home.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import com.renrorex.fs.home.HomeFragment

class HomeAdapter(
    var fm: FragmentManager,
    list: ArrayList<HomeFragment>
) :
    FragmentPagerAdapter(fm) {

    var datas: List<HomeFragment> = list

    override fun getItem(position: Int): Fragment {

        // With 3 fragments, position 7 gives 7 % 3 = 1; an empty list throws ArithmeticException
        // here.
        return datas[position % datas.size]
    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun getItemPosition(`object`: Any): Int {

        // POSITION_NONE makes every page count as changed after notifyDataSetChanged, so pages are
        // built again through instantiateItem.
        return PagerAdapter.POSITION_NONE
    }


    override fun getItemId(position: Int): Long {
        // Positions 1 and 4 of a 3-item list share one id, so both resolve to the same tag and
        // fragment.
        return datas[position % datas.size].hashCode().toLong()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // One transaction collects all adds of a pager update; finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = fm.beginTransaction();
        }
        //1、为这个position定义一个独一无二的TAG
        val itemId = getItemId(position);
        //2、 TAG为容器ID加itemId
        val name = makeFragmentName(container.id, itemId);
        //3、先从缓存中获取
        var fragment: Fragment? = fm.findFragmentByTag(name);
        //4、没有再重新获取
        if (fragment == null) {
            fragment = getItem(position);
            //将容器id、fragment、改fragment的TAG
            mCurTransaction!!.add(container.id, fragment, makeFragmentName(container.id, itemId));
        }
        //如果这个fragment不是主页面
        if (fragment !== mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment
    }


    override fun finishUpdate(container: ViewGroup) {
        if (mCurTransaction != null) {
            mCurTransaction!!.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    private var mCurTransaction: FragmentTransaction? = null;
    private var mCurrentPrimaryItem: Fragment? = null;

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        var fragment = `object` as Fragment;
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem?.setMenuVisibility(false);
                mCurrentPrimaryItem?.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }


    private fun makeFragmentName(viewId: Int, id: Long): String {
        return "android:switcher:$viewId:$id";
    }

}
