/*
 * Carries one message from JavaScript: its name, raw params string, callback function name and the
 * JSONObject that JsBridge parses from params. It is Parcelable, but only the three strings are
 * written, so a message read back from a Parcel has json null.
 */
package com.brinelin.gosticker.web.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 *  JS 交互的消息，通过 JS Interface 传递
 */
public final class JsMessage implements Parcelable {

    /**
     * 消息名
     */
    public String name;

    /**
     * 接收到的 JSON 参数
     */
    public String params;

    /**
     * 用来将执行结果传向 JS 的回调函数名，详见 {@link JsCallScript}
     */
    public String callback;

    /**
     * 由 params 转化而来的 JSONObject 对象，无 params 则为 null
     */
    public JSONObject json;

    public JsMessage(String name, String params, String callback) {
        this.name = name;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, callback, params must match the read order in the Parcel
        // constructor, or the fields come back mixed up.
        dest.writeString(name);
        dest.writeString(callback);
        dest.writeString(params);
    }

    @Override
    public String toString() {
        return "JsMessage{" +
                "name='" + name + '\'' +
                ", params='" + params + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }

    protected JsMessage(Parcel in) {
        name = in.readString();
        callback = in.readString();
        params = in.readString();
    }

    public static final Parcelable.Creator<JsMessage> CREATOR = new Parcelable.Creator<JsMessage>() {
        @Override
        public JsMessage createFromParcel(Parcel source) {
            return new JsMessage(source);
        }

        @Override
        public JsMessage[] newArray(int size) {
            return new JsMessage[size];
        }
    };
}
