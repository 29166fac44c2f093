/*
 * Holds one AI endpoint's settings as immutable public fields and builds them from a configuration
 * JSON entry. fromJson gives every parameter-name field and the method a default, while id, name,
 * endpoint and keyValue stay null when absent.
 */
package com.gartaria.app.ai;

import org.json.JSONObject;

/**
 * AI 模型配置对象，映射配置中心返回的字段。
 */
public final class AiModel {
    public final String id;
    public final String name;
    /**
     * Read from the JSON key supportsPrompt, not a key matching this field name; absent means
     * false, so the question will carry the system prompt inline.
     */
    public final boolean supportsSystemPrompt;
    public final String endpoint;
    public final String method;

    public final String questionParam;
    public final String promptParam;
    public final String typeParam;
    public final String typeValue;
    public final String keyParam;
    public final String keyValue;

    public AiModel(String id,
                   String name,
                   boolean supportsSystemPrompt,
                   String endpoint,
                   String method,
                   String questionParam,
                   String promptParam,
                   String typeParam,
                   String typeValue,
                   String keyParam,
                   String keyValue) {
        this.id = id;
        this.name = name;
        this.supportsSystemPrompt = supportsSystemPrompt;
        this.endpoint = endpoint;
        this.method = method;
        this.questionParam = questionParam;
        this.promptParam = promptParam;
        this.typeParam = typeParam;
        this.typeValue = typeValue;
        this.keyParam = keyParam;
        this.keyValue = keyValue;
    }

    /**
     * Returns null for a null object, so callers can pass optJSONObject results straight in. For
     * each parameter field the camelCase key wins, then the snake_case key, then the built-in
     * default: {"question_param":"q"} yields questionParam "q", and an empty object yields GET,
     * "question", "system", "type", "json" and "key".
     */
    public static AiModel fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return new AiModel(
            obj.optString("id", null),
            obj.optString("name", null),
            obj.optBoolean("supportsPrompt", false),
            obj.optString("endpoint", null),
            obj.optString("method", "GET"),
            obj.optString("questionParam", obj.optString("question_param", "question")),
            obj.optString("promptParam", obj.optString("prompt_param", "system")),
            obj.optString("typeParam", obj.optString("type_param", "type")),
            obj.optString("typeValue", obj.optString("type_value", "json")),
            obj.optString("keyParam", obj.optString("key_param", "key")),
            obj.optString("keyValue", obj.optString("key_value", null))
        );
    }
}
