/*
 * Empty marker event that signals a successful login on this device.
 */
package com.renrorex.fs.event;

public class LoginSuccessEvent {
    /** 某终端账号登陆成功后发送通知
     */
}
