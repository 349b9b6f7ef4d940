/*
 * Mutable holder for version-check data, with non-null defaults for every field.
 */
package com.renrorex.fs.account.presenter

class VersionModel {
    var id: Long = 0
    var version: String = ""
    var perVersion: String = ""
    var depict: String = ""
    var name: String = ""
    var url: String = ""
    var isForce = 0
}
