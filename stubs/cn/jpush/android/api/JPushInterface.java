/*
 * Stand-in for the push SDK's entry point (a client of its maker's push servers, which can't be
 * had here): records what it is given and sends nothing. init registers this device with the
 * stand-in's JCore.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.TreeSet;

import cn.jiguang.api.JCoreInterface;
import standin.Recorder;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
        Recorder.record("JPushInterface.setDebugMode " + debug);
    }

    /**
     * Unlike the real SDK, contacts no push server; only sets a flag.
     */
    public static void init(Context context) {
        JCoreInterface.registered = true;
        Recorder.record("JPushInterface.init registered");
    }

    /**
     * Sends nothing, and no alias result callback ever arrives.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Recorder.record("JPushInterface.setAlias " + sequence + " " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Recorder.record("JPushInterface.setTags " + sequence + " " + new TreeSet<>(tags));
    }
}
