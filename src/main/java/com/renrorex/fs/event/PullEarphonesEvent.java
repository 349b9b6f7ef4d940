/*
 * Empty marker event that signals the earphones were unplugged.
 */
package com.renrorex.fs.event;

public class PullEarphonesEvent {
    /** 在拔掉耳机事件发起之后调用
     */
}
