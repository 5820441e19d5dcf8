/*
 * Singleton that passes an alias and a set of tags to the push SDK. Callers fill a TagAliasBean
 * and pass a sequence number, which the SDK hands back in its result callbacks.
 */
package com.pelrizo.android.core.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置推送的别名和标签
 */
public class TagAliasOperatorHelper {

    /**
     * 请求序号，推送SDK在结果回调中带回
     */
    public static int sequence = 1;

    private static TagAliasOperatorHelper instance;

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // Only the set action is handled; any other action value does nothing. Alias and tags go
        // out under the same sequence, e.g. setAlias 1 u1 followed by setTags 1 [a, b].
        if (tagAliasBean.action == JPushCore.ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
            JPushInterface.setTags(context, sequence, tagAliasBean.tags);
        }
    }
}
