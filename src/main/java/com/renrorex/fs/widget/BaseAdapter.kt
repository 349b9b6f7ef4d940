/*
 * Generic RecyclerView adapter: subclasses supply a layout ID or a view for each view type, plus a
 * bind step. The base class inflates each item, wraps it in a holder and forwards clicks. The
 * adapter itself is the click listener given to every holder, so onClick can find the clicked
 * holder from the view's tag and call onItemClick. A null list counts as empty.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(var items: List<T>?, val itemClickListener: ((View, Int) -> Unit)? = null): RecyclerView.Adapter<BaseViewHolder>(), View.OnClickListener {
    /**
     * Set only when the adapter is attached to a RecyclerView, so reading it before then throws.
     */
    protected lateinit var context: Context

    open fun onCreateViewHolderX(viewHolder: BaseViewHolder, viewType: Int) {
    }

    /**
     * Must return an Int layout resource or a View; anything else makes onCreateViewHolder throw
     * IllegalArgumentException.
     */
    abstract fun itemLayout(viewType: Int): Any // -> LayoutID | View

    abstract fun onBind(holder: BaseViewHolder, position: Int, itemData: T)

    open fun onItemClick(v: View, holder: BaseViewHolder) {
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    @CallSuper
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val v = when (val layoutIDOrView = itemLayout(viewType)) {
            is Int -> LayoutInflater.from(parent.context).inflate(layoutIDOrView, parent, false)
            is View -> layoutIDOrView
            else -> throw IllegalArgumentException("itemLayout(viewType) ->V V:只能是LayoutID 或 View的子类")
        }
        val viewHolder = BaseViewHolder(v, this)
        onCreateViewHolderX(viewHolder, viewType)
        return viewHolder
    }

    /**
     * 得到当前的item数据
     */
    protected fun getItem(position: Int): T? {
        return items?.get(position)
    }

    @CallSuper
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, so a null list, which counts as
        // zero, never reaches this dereference.
        onBind(holder, position, items!![position])
    }

    @CallSuper
    override fun onClick(v: View?) {
        if (v == null) return
        // Views not registered through BaseViewHolder.click carry no holder tag and are ignored.
        val holder = v.tag as? BaseViewHolder ?: return
        onItemClick(v, holder)
    }
}
