/*
 * Data classes for a paged VIP catalogue: element and page totals plus a nullable mutable item
 * list, each item carrying Android list and sale prices, status and type.
 */
package com.renrorex.fs.contents.presenter

data class VipListModel(val totalElements: Int = 0, val totalPages: Int = 0, val content: MutableList<VipModel>? = null) {
    data class VipModel(
            val interests: String,
            val id: Int = 0,
            val androidPrice: Double = 0.0,
            val androidSalePrice: Double = 0.0,
            val status: Int = 0,
            val type: Int = 0,
            val typeName: String = "",
            val updateTime: String?)

}
