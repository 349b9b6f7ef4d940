/*
 * Empty marker event; subscribers read the current network state themselves.
 */
package com.renrorex.fs.event;

public class NetWorkStatusChangeEvent {
    /** 网络可用状态改变时调用
     * 需要根据网络可用性修改相应的UI展示
     */
}
