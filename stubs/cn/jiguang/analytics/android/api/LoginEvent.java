/* Stand-in for the analytics SDK's login event. */
package cn.jiguang.analytics.android.api;

public class LoginEvent extends Event {
    public LoginEvent(String loginMethod, boolean loginSuccess) {
        super("login");
        put(json, "login_method", loginMethod);
        put(json, "login_success", loginSuccess);
    }
}
