/*
 * Sprite2 subclass that adds a public elementId, plus a constructor that loads its image from a
 * resource path and sets drawMode; the other constructors pass straight through.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite2 {
    public int elementId;

    public ImageSprite(String name, Image image) {
        super(name, image);
    }

    public ImageSprite(String name, String imagePath, int drawMode) {
        super(name, GameUtil.loadImage(imagePath));
        this.drawMode = drawMode;
    }

    public ImageSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }
}
