/*
 * Reads a binary sprite resource into a Sprite2's regions, frames and sequences, then attaches the
 * image. The header is checked first, and a mismatch prints the stack trace, sets hidden and
 * returns. Frame and sequence arrays each begin with small header ints, including their own length
 * in element 0. A read error after the header also sets hidden, possibly leaving arrays partly
 * filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 精灵资源加载器。
 * 从资源文件中读取精灵数据（区域、帧、序列），填充到 Sprite2 对象中。
 *
 * <p>文件格式（SpriteX）：
 * <ul>
 *   <li>魔数 "SPRX"（0x53505258）</li>
 *   <li>版本号 0x21，字节序标记 1</li>
 *   <li>区域数据 → 帧数据 → 序列数据</li>
 * </ul>
 *
 * <p>区域数据为图片裁剪矩形（x, y, w, h）；帧数据含部件、框和锚点标记；
 * 序列数据为帧号（及延时）的列表。
 *
 * @see Sprite2
 */
public abstract class SpriteLoader {

    /**
     * 从指定资源文件读取精灵数据。
     *
     * @param sprite  目标精灵
     * @param fileName 二进制资源文件路径
     * @param image   对应的图集
     */
    public static final void readSprite(Sprite2 sprite, String fileName, Image image) {
        InputStream in;
        DataInputStream dis;
        int offset;
        int frameCount;
        try {
            in = fileName.getClass().getResourceAsStream(fileName);
            dis = new DataInputStream(in);
            // frameCount serves as scratch for the header checks and later as a loop counter.
            frameCount = dis.readInt();

            // The header is an int tag, a version byte and a byte-order byte, and each must match
            // exactly.
            if (frameCount != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            }

            frameCount = dis.readByte();

            if (frameCount != 33) {
                throw new Exception("version no matching\n");
            }

            frameCount = dis.readByte();

            if (frameCount != 1) {
                throw new Exception("byte sequence error\n");
            }

        } catch (Exception e) {
            (e).printStackTrace();
            sprite.hidden = true;
            return ;
        }

        try {
            // frameTotal counts region rectangles, which size regions.
            sprite.frameTotal = dis.readInt();
            offset = 4;
            // Each region row is x, y, w, h.
            sprite.regions = new int[sprite.frameTotal][offset];
            for (frameCount = 0; frameCount < sprite.frameTotal; frameCount++) {
                sprite.regions[frameCount][0] = dis.readInt();
                sprite.regions[frameCount][1] = dis.readInt();
                sprite.regions[frameCount][2] = dis.readInt();
                sprite.regions[frameCount][3] = dis.readInt();
            }

            // sequenceCount first holds the number of frames; it is overwritten with the real
            // sequence count below.
            sprite.sequenceCount = dis.readInt();
            sprite.frames = new int[sprite.sequenceCount][];

            for (frameCount = 0; frameCount < sprite.sequenceCount; frameCount++) {
                // Read frame header
                int rectMarkN = dis.readInt();
                int boxMarkN = dis.readInt();
                int anchorMarkN = dis.readInt();

                // Create frame data: [length][rectN][boxN][anchorN][...]
                offset = 8
                        + rectMarkN * 4
                        + boxMarkN * 4
                        + anchorMarkN * 2;
                // Array size is 8 header ints plus 4 per rect mark, 4 per box mark and 2 per
                // anchor mark. For example, 1 rect, 2 boxes and 1 anchor give 8 + 4 + 8 + 2 = 22.
                sprite.frames[frameCount] = new int[offset];

                // Set basic info
                sprite.frames[frameCount][0] = offset;
                sprite.frames[frameCount][1] = rectMarkN;
                sprite.frames[frameCount][2] = boxMarkN;
                sprite.frames[frameCount][3] = anchorMarkN;
                sprite.frames[frameCount][4] = dis.readInt();
                sprite.frames[frameCount][5] = dis.readInt();
                sprite.frames[frameCount][6] = dis.readInt();
                sprite.frames[frameCount][7] = dis.readInt();

                // Start offset after header
                int currentOffset = 8;

                // Read rectMark data
                for (int rectIndex = 0; rectIndex < rectMarkN; rectIndex++) {
                    // Marks are packed back to back in read order (rects, then boxes, then
                    // anchors), so currentOffset finishes equal to element 0.
                    sprite.frames[frameCount][0 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][1 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][2 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][3 + currentOffset] = dis.readInt();
                    currentOffset += 4;
                }

                // Read boxMark data
                for (int boxIndex = 0; boxIndex < boxMarkN; boxIndex++) {
                    sprite.frames[frameCount][0 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][1 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][2 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][3 + currentOffset] = dis.readInt();
                    currentOffset += 4;
                }

                // Read anchorMark data
                for (int anchorIndex = 0; anchorIndex < anchorMarkN; anchorIndex++) {
                    sprite.frames[frameCount][0 + currentOffset] = dis.readInt();
                    sprite.frames[frameCount][1 + currentOffset] = dis.readInt();
                    currentOffset += 2;
                }
            }

            sprite.sequenceCount = dis.readInt();
            sprite.sequences = new int[sprite.sequenceCount][];
            for (frameCount = 0; frameCount < sprite.sequenceCount; frameCount++) {
                int seqN = dis.readInt();
                byte typeFlag = dis.readByte();

                if (typeFlag == 1) {
                    // Sequence layout: 4 header ints, then pairs when typeFlag is 1, else single
                    // ints; e.g. 3 entries give 10 or 7.
                    offset = 4 + seqN * 2;
                } else {
                    offset = 4 + seqN;
                }
                sprite.sequences[frameCount] = new int[offset];
                // Element 0 repeats the array length, and element 3 holds one more int read before
                // the entries.
                sprite.sequences[frameCount][0] = offset;
                sprite.sequences[frameCount][1] = seqN;
                sprite.sequences[frameCount][2] = typeFlag;
                sprite.sequences[frameCount][3] = dis.readInt();

                // Entries start right after the 4 header ints.
                offset = 4;
                if (typeFlag == 1) {
                    for (int groupIndex = 0; groupIndex < seqN; groupIndex++) {
                        sprite.sequences[frameCount][offset] = dis.readInt();
                        sprite.sequences[frameCount][offset + 1] = dis.readInt();
                        offset += 2;
                    }
                } else {
                    for (int groupIndex = 0; groupIndex < seqN; groupIndex++) {
                        sprite.sequences[frameCount][offset] = dis.readInt();
                        offset++;
                    }
                }
            }

            // Only reached after all data is read; a read error leaves the sprite hidden.
            sprite.setImage(image);
            sprite.visible = true;
            sprite.hidden = false;

            in.close();
        } catch (Exception e) {
            (e).printStackTrace();
            sprite.hidden = true;
        }

    }

    /** 清空精灵数据和图集引用 */
    public static final void clearSprite(Sprite2 sprite) {
        sprite.sequences = null;
        sprite.image = null;
        sprite.frames = null;
        sprite.regions = null;
        // Marks the sprite hidden, as a failed load does, before requesting collection.
        sprite.hidden = true;
        System.gc();
    }
}
