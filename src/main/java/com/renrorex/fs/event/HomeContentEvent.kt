/*
 * Wraps a nullable list of home list models; HomeFragment reads one entry per page index.
 */
package com.renrorex.fs.event

import com.renrorex.fs.home.presenter.HomePresneter

class HomeContentEvent {
    var data : List<HomePresneter.HomeListModel>?=null
    constructor(data: List<HomePresneter.HomeListModel>?){
        this.data = data
    }
}
