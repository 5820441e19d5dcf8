/* Stand-in for the push/analytics SDK's list of its parts. */
package cn.jiguang.api;

public enum SdkType {
    JANALYTICS
}
