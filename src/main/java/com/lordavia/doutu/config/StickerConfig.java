package com.lordavia.doutu.config;

/**
 * The bundled stickers and fonts.
 */
public final class StickerConfig {

    /**
     * The sticker groups: each is a tag table of the database and the asset folder pic/<name>/,
     * and R.array.pic_type_names holds their display names in this order.
     */
    public static final String[] picNames = {"hot", "cute", "funny"};

    /**
     * Per group, the tags of each picture, in the order of the folder's file names.
     */
    public static final String stickerJson = "{\"pic\":{"
            + "\"hot\":["
            + "{\"tag1\":\"angry\",\"tag2\":\"red\",\"tag3\":\"circle\"},"
            + "{\"tag1\":\"boss\",\"tag2\":\"orange\",\"tag3\":\"square\"},"
            + "{\"tag1\":\"dance\",\"tag2\":\"purple\",\"tag3\":\"triangle\"}],"
            + "\"cute\":["
            + "{\"tag1\":\"love\",\"tag2\":\"pink\",\"tag3\":\"circle\"},"
            + "{\"tag1\":\"hello\",\"tag2\":\"teal\",\"tag3\":\"bar\"}],"
            + "\"funny\":["
            + "{\"tag1\":\"laugh\",\"tag2\":\"green\",\"tag3\":\"ellipse\"},"
            + "{\"tag1\":\"wink\",\"tag2\":\"blue\",\"tag3\":\"diamond\"}]"
            + "}}";

    /**
     * Font names; each is the asset font/<name>.ttf.
     */
    public static final String[] resourceDirs = {"NotoMono", "DejaVuSansMono-Oblique"};
}
