// Stand-in for the Sketch image library's display options, as returned by
// SketchImageView.getOptions(): only the "decode GIF as animation" switch.
package me.xiaopan.sketch;

public class DisplayOptions {

    boolean decodeGifImage;

    /**
     * When true, a GIF image is shown as an animation (API 28+); otherwise only its first frame.
     */
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }
}
