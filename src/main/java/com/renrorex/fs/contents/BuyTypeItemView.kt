/*
 * Compound LinearLayout that inflates view_buy_type_item into itself and shows a title, a current
 * price and a struck-through original price. The three texts come from XML attributes at
 * construction and can be replaced later through the three setters.
 */
package com.renrorex.fs.contents

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renrorex.fs.R

/**
 * 购买列表类型的item
 */

class BuyTypeItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0)
  : LinearLayout(context, attrs, defStyleAttr) {

  init {
    LayoutInflater.from(context).inflate(R.layout.view_buy_type_item, this, true)
    orientation = VERTICAL
    gravity = Gravity.CENTER

    val array = context.obtainStyledAttributes(attrs, R.styleable.BuyTypeItemView)
    val textTitle = findViewById<TextView>(R.id.text)
    val textPrice = findViewById<TextView>(R.id.text2)
    val textOldPrice = findViewById<TextView>(R.id.text3)

    // Attributes are read by raw position in the BuyTypeItemView styleable array (2 for title, 1
    // for price, 0 for old price), so reordering that array swaps which text each TextView gets.
    textTitle.text = array.getString(2)
    textPrice.text = array.getString(1)
    // Only the old price gets the ￥ prefix, for example "99" shows as "￥99", the same format
    // setItemOldPrice uses.
    textOldPrice.text = "￥%s".format(array.getString(0))

    // The typed array must be recycled once all values are read and must not be used after this.
    array.recycle()

    //添加删除线
    findViewById<TextView>(R.id.text3).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
  }

  /**
   * 设置item的价格
   */
  fun setItemPrice(price: String) {
    // The price is shown exactly as given, with no currency prefix, unlike the old price.
    findViewById<TextView>(R.id.text2).text = price
  }

  /**
   * 设置标题
   */
  fun setItemTitle(title: String) {
    findViewById<TextView>(R.id.text).text = title
  }

  /**
   * 设置原价
   */
  fun setItemOldPrice(price: String) {
    findViewById<TextView>(R.id.text3).text = "￥%s".format(price)
  }
}
