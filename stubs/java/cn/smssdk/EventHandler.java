// Stand-in for the Mob SMSSDK (sign-in codes by SMS): the callback that SMSSDK calls with each outcome.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
