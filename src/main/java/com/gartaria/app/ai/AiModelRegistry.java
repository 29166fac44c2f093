/*
 * Supplies the built-in fallback list of fourteen GET endpoints that the playlist service starts
 * with and restores when no usable model remains. Each call returns a fresh mutable list, so the
 * service can clear and refill its own copy without touching another caller's.
 */
package com.gartaria.app.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认模型列表。当配置中心为空或请求失败时使用。
 */
public final class AiModelRegistry {

    /**
     * Private so the class is used only through its static factory.
     */
    private AiModelRegistry() {
    }

    /**
     * List order is priority order: pickModel returns the first entry and requestPlaylist tries at
     * most the first three, so reordering changes which endpoints are used. Every entry has an
     * endpoint, sets supportsSystemPrompt to true and leaves keyParam and keyValue null.
     */
    public static List<AiModel> createDefaults() {
        List<AiModel> list = new ArrayList<>();
        list.add(model("chatgpt_oss", "ChatGpt-oss", true,
            "https://api.jkyai.top/API/chatgpt-oss/index.php", "GET",
            "question", "system", "type", "text", null, null));
        // With typeParam and typeValue null here, the service still sends type=text, its default
        // for empty values.
        list.add(model("claude_45_hiku", "Claude 4.5 Hiku", true,
            "https://api.jkyai.top/API/hiku-4.5/index.php", "GET",
            "question", "system", null, null, null, null));
        list.add(model("deepseek_31", "DeepSeek 3.1", true,
            "https://api.jkyai.top/API/depsek3.1.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("deepseek_32", "DeepSeek 3.2", true,
            "https://api.jkyai.top/API/depsek3.2.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("deepseek_r1", "DeepSeek R1", true,
            "https://api.jkyai.top/API/deepseek.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("gpt5_nano", "Gpt5 Nano", true,
            "https://api.jkyai.top/API/gpt5-nano/index.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("grok4_model", "Grok4 Model", true,
            "https://api.jkyai.top/API/grok4-model/index.php", "GET",
            "question", "system", "type", "text", null, null));
        // Uses content as the question key; the service then sends the question under both content
        // and question.
        list.add(model("kimi_instruct", "Kimi Instruct", true,
            "https://api.jkyai.top/API/kimik2.php", "GET",
            "content", "system", null, null, null, null));
        list.add(model("minimax_m2", "MiniMax M2", true,
            "https://api.jkyai.top/API/minimax2.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("qwen3_235b", "Qwen3 235B", true,
            "https://api.jkyai.top/API/qwen3.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("qwen3_coder", "Qwen3 Coder", true,
            "https://api.jkyai.top/API/qwen3-coder/index.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("doubao", "豆包", true,
            "https://api.jkyai.top/API/doubao.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("tencent_yuanbao", "腾讯元宝助手", true,
            "https://api.jkyai.top/API/yuanbao.php", "GET",
            "question", "system", "type", "text", null, null));
        list.add(model("ant_ling", "蚂蚁Ling2.0-1t", true,
            "https://api.jkyai.top/API/ling-1t.php", "GET",
            "question", "system", "type", "text", null, null));
        return list;
    }

    /**
     * Passes arguments through positionally in AiModel's constructor order, so the two parameter
     * lists must stay aligned; with many adjacent String parameters a swap still compiles.
     */
    private static AiModel model(String id,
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
        return new AiModel(id, name, supportsSystemPrompt, endpoint, method,
            questionParam, promptParam, typeParam, typeValue, keyParam, keyValue);
    }
}
