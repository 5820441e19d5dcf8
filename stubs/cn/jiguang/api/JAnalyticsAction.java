/* Stand-in for the push/analytics SDK's hook through which JCore tells analytics of activity pauses and resumes. */
package cn.jiguang.api;

import android.content.Context;

public interface JAnalyticsAction {
    void dispatchPause(Context context);

    void dispatchResume(Context context);

    void dispatchStatus(Context context, String status);
}
