package com.daldara.game.sdk.data;

import com.daldara.game.sdk.data.bean.UserInitRes;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonDataParser {

    /**
     * @return the /init answer, or null when the text is not a JSON object
     */
    public static UserInitRes userInitInfoParser(String json) {
        try {
            return new Gson().fromJson(json, UserInitRes.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
