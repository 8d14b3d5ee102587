package com.galbevio.ykt.events;

/**
 * 登出事件
 */
public class UserLogoutEvent {
    /**
     * Carries no data; receivers react to the event type alone.
     */
    public UserLogoutEvent() {
    }  //注意！ POJO 事件类不能是 inner 或者 private 的

}
