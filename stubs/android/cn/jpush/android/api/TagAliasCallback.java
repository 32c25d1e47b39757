/*
 * Stand-in for the JPush push SDK (a push service is not rebuilt here): the callback of setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
