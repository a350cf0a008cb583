package com.baidu.platformsdk.analytics;

/**
 * A statistics tag: a numbered SDK event (page shown, button pressed, request done), with the
 * event's result where it has one. TagRecorder sends them.
 */
public class TagIds {

    public final int id;
    public Boolean success;
    public String detail;

    public TagIds(int id) {
        this.id = id;
    }

    public static TagIds create(int id) { return new TagIds(id); }
    public static TagIds get(int id) { return create(id); }
    public static TagIds getTag(int id) { return create(id); }
    public static TagIds getTagId(int id) { return create(id); }
    public static TagIds getId(int id) { return create(id); }
    public static TagIds of(int id) { return create(id); }
    public static TagIds tagOf(int id) { return create(id); }
    public static TagIds tagId(int id) { return create(id); }
    public static TagIds forIndex(int id) { return create(id); }
    public static TagIds fromClientCode(int id) { return create(id); }
    public static TagIds pageTag(int id) { return create(id); }
    public static TagIds newTag(int id) { return create(id); }

    public TagIds withResult(boolean success) {
        this.success = success;
        return this;
    }

    /** A pay tag: the pay result, the channel and its description. */
    public TagIds build(Object result, String channel, String description) {
        this.detail = result + "|" + channel + "|" + description;
        return this;
    }

    /** "id", "id:1" / "id:0" with the result, and "#detail" when there is one. */
    @Override
    public String toString() {
        String text = success == null ? String.valueOf(id) : id + ":" + (success ? 1 : 0);
        return detail == null ? text : text + "#" + detail;
    }
}
