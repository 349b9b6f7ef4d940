/*
 * Carries a page index; HomeFragment records it and unmutes the page whose index matches.
 */
package com.renrorex.fs.event

class UpdateHoneTypeEvent {
    var typeIndex : Int = 0
    constructor(typeIndex: Int){
        this.typeIndex = typeIndex
    }
}
