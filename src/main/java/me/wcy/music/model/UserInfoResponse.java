/*
 * Wraps user endpoint replies and builds profile updates. UserInfo keeps the data object and reads
 * each field on demand with optString, so an absent field, or an absent data object, gives empty
 * strings rather than null. UserInfoBuilder collects only the fields whose setters were called, in
 * call order, and UserRepository.updateUserInfo sends them as form pairs.
 */
package me.wcy.music.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户接口的返回：data 中是用户资料和提示信息
 */
public class UserInfoResponse {
    private UserInfo data;

    public UserInfoResponse(JSONObject json) {
        JSONObject user = json.optJSONObject("data");
        // Replacing a missing data object with an empty one keeps every getter non-null; a reply
        // without data still gives getUserKey() as "".
        data = new UserInfo(user == null ? new JSONObject() : user);
    }

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private JSONObject json;

        UserInfo(JSONObject json) {
            this.json = json;
        }

        public String getId() {
            // Values that are not strings come back in string form, so a numeric id 7 gives "7".
            return json.optString("id");
        }

        public String getEmail() {
            return json.optString("email");
        }

        public String getName() {
            return json.optString("name");
        }

        public String getSex() {
            return json.optString("sex");
        }

        public String getAddress() {
            return json.optString("address");
        }

        public String getQq() {
            return json.optString("qq");
        }

        public String getLikeSinger() {
            return json.optString("likeSinger");
        }

        public String getSignature() {
            return json.optString("signature");
        }

        public String getMessage() {
            return json.optString("message");
        }

        public String getUserKey() {
            return json.optString("userKey");
        }
    }

    /**
     * 修改资料时提交的字段
     */
    public static class UserInfoBuilder {
        /**
         * Calling a setter twice keeps the first position but the last value; a null value still
         * sends the name, with an empty value.
         */
        private Map<String, String> params = new LinkedHashMap<>();

        public void setUserKey(String userKey) {
            params.put("userKey", userKey);
        }

        public void setEmail(String email) {
            params.put("email", email);
        }

        public void setName(String name) {
            params.put("name", name);
        }

        public void setSex(String sex) {
            params.put("sex", sex);
        }

        public void setAddress(String address) {
            params.put("address", address);
        }

        public void setQq(String qq) {
            params.put("qq", qq);
        }

        public void setLikeSinger(String likeSinger) {
            params.put("likeSinger", likeSinger);
        }

        public void setSignature(String signature) {
            params.put("signature", signature);
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
