/*
 * Stand-in for the JPush client's cn.jpush.android.api.TagAliasCallback (JPush is not served
 * here): the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
