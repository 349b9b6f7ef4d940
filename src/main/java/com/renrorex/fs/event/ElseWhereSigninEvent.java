/*
 * Empty marker event that signals the account signed in on another device.
 */
package com.renrorex.fs.event;

public class ElseWhereSigninEvent {
    /** 某终端账号在其它终端登录的通知
     */
}
