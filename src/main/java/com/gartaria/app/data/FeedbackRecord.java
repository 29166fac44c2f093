/*
 * Maps a feedback item and its optional reply from a JSON map with snake_case keys; a null map
 * yields null, not an empty record, so callers must check before use.
 */
package com.gartaria.app.data;

import com.kongzue.baseokhttp.util.JsonMap;

public class FeedbackRecord {
    public int id;
    public String content;
    public String status;
    public String replyContent;
    public String createdAt;
    public String replyAt;

    public static FeedbackRecord fromJson(JsonMap json) {
        if (json == null) {
            return null;
        }
        FeedbackRecord record = new FeedbackRecord();
        record.id = json.getInt("id");
        record.content = json.getString("content");
        record.status = json.getString("status");
        record.replyContent = json.getString("reply_content");
        record.createdAt = json.getString("created_at");
        record.replyAt = json.getString("reply_at");
        return record;
    }
}
