/*
 * React Native module that forwards push alias and tag settings and analytics events from
 * JavaScript to the push and analytics SDKs. setAlias builds a set request and passes it to the
 * helper singleton along with the helper's shared static sequence value. The two event methods
 * copy each entry of an optional map as a string key-value pair onto a login or count event. They
 * then report that event against the current activity.
 */
package com.pelrizo.android.core.jpush;

import android.text.TextUtils;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.LoginEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.HashSet;
import java.util.Set;

public class JPushCore extends ReactContextBaseJavaModule{
    /**
     * Action codes written into the request bean; only ACTION_SET is used in this module.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;
    public static final int ACTION_GET = 5;

    public JPushCore(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "JPushCore";
    }

    @ReactMethod
    public void setAlias(String alias, ReadableArray tags) {

        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = ACTION_SET;
        tagAliasBean.alias = alias;

        // The set removes duplicates, and null or empty tags are dropped, so ["a","","a"] gives
        // {"a"}; a null array gives an empty set.
        Set<String> tagSet = new HashSet<String>();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.getDynamic(i).asString();
                if (!TextUtils.isEmpty(tag))
                    tagSet.add(tag);
            }
        }

        tagAliasBean.tags = tagSet;
        tagAliasBean.isAliasAction = true;
        // The sequence is read from a static field on the helper, so each call uses whatever value
        // that field holds at the time.
        TagAliasOperatorHelper.getInstance().handleAction(getReactApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    //统计结束一次登录事件
    @ReactMethod
    public void loginEvent(boolean loginSuccess, ReadableMap info) {
        // The event carries the fixed method label "android-rn" and the success flag from
        // JavaScript.
        LoginEvent lEvent = new LoginEvent("android-rn", loginSuccess);
        if (info != null) {
            ReadableMapKeySetIterator iter = info.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                // Each value is passed to the event through asString.
                lEvent.addKeyValue(key, info.getDynamic(key).asString());
            }
        }
        JAnalyticsInterface.onEvent(this.getCurrentActivity(), lEvent);
    }

    //统计页面浏览事件
    @ReactMethod
    public void pageStartEvent(String pageName, ReadableMap info) {
        // Each page view is a count event named "route_nav" with the page under "route_name"; info
        // entries are added after it.
        CountEvent cEvent = new CountEvent("route_nav");
        cEvent.addKeyValue("route_name", pageName);
        if (info != null) {
            ReadableMapKeySetIterator iter = info.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                cEvent.addKeyValue(key, info.getDynamic(key).asString());
            }
        }
        JAnalyticsInterface.onEvent(this.getCurrentActivity(), cEvent);
    }
}
