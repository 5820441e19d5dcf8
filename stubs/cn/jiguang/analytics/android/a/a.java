/* Stand-in for the analytics SDK's collector base: a() hands over the collector's pending data. */
package cn.jiguang.analytics.android.a;

public abstract class a {
    public abstract Object a();
}
