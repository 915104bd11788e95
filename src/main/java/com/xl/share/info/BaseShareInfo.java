/*
 * Holds the user and resource fields shared by shareable items, and turns them into one JSON
 * object for a given platform type. Subclasses set resourceType and supply resourceContent, which
 * is merged in under resource_content.
 */
package com.xl.share.info;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseShareInfo implements ShareInfo {

    private String userId;
    private String userNickname;
    private String userAvatar;
    private String loginType;
    String resourceType;

    public String from;

    public final JSONObject toShareJson(String platformType) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform_type", platformType);
        map.put("user_id", userId);
        map.put("user_nickname", userNickname);
        map.put("user_avatar", userAvatar);
        map.put("login_type", loginType);
        map.put("resource_type", resourceType);
        // resourceContent is called on every build, so subclass content is read fresh each time;
        // UriShareInfo returns null here.
        map.put("resource_content", resourceContent());

        // from is wrapped in its own nested object under extra_data, not placed at the top level.
        map.put("extra_data", new JSONObject(Collections.singletonMap("from", from)));

        return new JSONObject(map);
    }

    protected abstract JSONObject resourceContent();

    @Override
    public String toString() {
        return ", mUserId='" + userId + '\'' +
                ", mUserNickName='" + userNickname + '\'' +
                ", mUserAvatar='" + userAvatar + '\'' +
                ", mResourceType='" + resourceType + '\'';
    }
}
