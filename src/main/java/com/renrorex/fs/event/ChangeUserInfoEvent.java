/*
 * Empty marker event that signals a change to user information.
 */
package com.renrorex.fs.event;

public class ChangeUserInfoEvent {
    /** 用户信息修改后发送通知
     */
}
