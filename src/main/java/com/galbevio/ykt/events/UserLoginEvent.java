package com.galbevio.ykt.events;

/**
 * 登录事件
 */
public class UserLoginEvent {
    /**
     * Carries no data; receivers react to the event type alone.
     */
    public UserLoginEvent() {
    }  //注意！ POJO 事件类不能是 inner 或者 private 的
}
