/*
 * Loads one map from a binary resource chosen by a 1-based index. load reads the whole resource
 * into memory, then parses a header with column and row counts and a tile image name, then a list
 * of decorative elements, then up to three tile layers. Each element passes through addElement,
 * which puts it on the Scene or on the TileMap and records animated ones in sprites, so tiles must
 * exist before the element list is read. getName looks up the display name by the same index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/*
 * Map loaded from a binary resource: tile layers plus decorative elements.
 */
public final class GameMap {
	public TileMap tiles;
	public int pixelWidth, pixelHeight;
	/**
	 * Each row holds a resource file name and the display name returned by getName; indexes 2 to 4
	 * share one file.
	 */
	private static String[][] mapFiles = { 
		{ "zhushinei.bin", "\u5927\u6bbf" }, 
		{ "zuixinyewai.bin", "\u8349\u57301" }, 
		{ "zuixinyewai.bin", "\u8349\u57302" }, 
		{ "zuixinyewai.bin", "\u8349\u57303" }, 
		{ "moku.bin", "\u9b54\u6d1e" } 
		};
	private int mapIndex;
	
	/**
	 * Holds animated type 1 elements in load order, and spriteCount counts the filled slots. More
	 * than 17 such elements would throw ArrayIndexOutOfBoundsException.
	 */
	public ImageSprite[] sprites = new ImageSprite[0x11];
	private int spriteCount;

	// element image names, indexed by element type and then by element id
	private final String[][] elementNames = { 
		{ "wuDing", "tingDing", "ta" }, 
		{ "hudieA", "denglong", "huopen", "luoye", "dengzhu", "qizhi", "yuA", "denglongzhu", "huomiao", "mao", "zoudongdemao", "yuB", "hudieB" }, 
		{ "fangzi", "qitiantai", "mofangzi", "pingfeng" } 
		};
	
	private GameMap() {}
	
	/**
	 * mapIndex must be 1 to 5, or an uncaught ArrayIndexOutOfBoundsException is thrown. A missing
	 * resource or any other IOException is printed and yields null.
	 */
	public static final GameMap load(int mapIndex, Scene scene) {
		try {
			String mapPath = "/res/map/data/" + mapFiles[mapIndex - 1][0];
			InputStream in = "".getClass().getResourceAsStream(mapPath);
			if (in == null)
				throw new IOException("\u8be5\u6587\u4ef6\u4e0d\u5b58\u5728!");
			byte[] tmp = new byte[in.available()];
			in.read(tmp);
			in.close();
			ByteArrayInputStream dis = new ByteArrayInputStream(tmp);
			DataInputStream input = new DataInputStream(dis);
			GameMap map = new GameMap();
			// The leading byte and the string after it are read only to move past them.
			input.readByte();
			map.mapIndex = mapIndex;

			input.readUTF();
			short cols = input.readShort();
			short rows = input.readShort();
			
			Image tileImage = Image.createImage("/res/map/image/" + input.readUTF());
			map.tiles = new TileMap(cols, rows, tileImage);
			
			// readByte is signed, so a stored count above 127 reads as negative and no elements
			// are added.
			int elementCount = input.readByte();
			for (int i = 0; i < elementCount; i++) {
				int type = input.readByte();
				int kind = input.readByte();
				// positions are stored with an offset of 500
				int x = input.readShort() -300 -200;
				int y = input.readShort() -300 -200;
				boolean isMirror = input.readBoolean();
				short len = input.readShort();
				map.addElement(scene, type, kind, x, y, isMirror, len);
			}
			
			input.readBoolean();
			byte layerCount = input.readByte();
			// Arrays are row-major, indexed [row][column], with rows rows of cols tiles.
			short[][] layer1 = new short[rows][cols];
			short[][] layer2 = new short[rows][cols];
			
			short[][] layer3 = null;
			// With one layer, layer2 stays all zeros but is still set. Layers past the third match
			// no case and are not read.
			if (layerCount > 2) {
				layer3 = new short[rows][cols];
			}
			for (int i = 0; i < layerCount; i++) {
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						switch (i) {
						case 0:
							layer1[r][c] = input.readShort();
							break;
						case 1:
							layer2[r][c] = input.readShort();
							break;
						case 2:
							layer3[r][c] = input.readShort();
							break;
						}
					}
				}
			}
			
			// Stored layers 0, 1 and 2 are given ids 1, 3 and 2 in that order.
			map.tiles.setLayer(layer1, (byte) 1);
			map.tiles.setLayer(layer2, (byte) 3);
			if (layer3 != null) {
				map.tiles.setLayer(layer3, (byte) 2);
			}
			
			// For example, 40 columns by 30 rows gives 480 by 360 pixels.
			map.pixelWidth = cols * 12;
			map.pixelHeight = rows * 12;
			input.close();
			dis.close();
			Runtime.getRuntime().gc();
			return map;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * elementId indexes elementNames[type].
	 */
	private final void addElement(Scene scene, int type, int kind, int x, int y,
			boolean isMirror, short elementId) {
		final String path = "/res/map/element/";
		Sprite2 sp = null;
		int tmpX = x;
		int tmpY = y;
		// kind 1 gives the position in tiles of 12 pixels
		if (kind == 1) {
			tmpX *= 12;
			tmpY *= 12;
		}
		// Type 0 elements go to the scene, type 1 elements become animated sprites on the tile
		// map, and type 2 elements become tile map backdrops. Any other type is skipped.
		switch (type) {
		case 0:
			Image img = GameUtil.loadImage(path + elementNames[0][elementId] + ".png"); 
			sp = new Sprite2(img, img.getWidth(), img.getHeight());
			sp.setPosition(tmpX, tmpY);
			scene.addSprite(sp);
			if (isMirror) {
				sp = new Sprite2(img, img.getWidth(), img.getHeight());
				sp.setTransform(2);
				// The transformed copy sits one image width to the right, so a 30-pixel-wide image
				// at x 100 puts the copy at x 130.
				sp.setPosition(tmpX + sp.getWidth(), tmpY);
				scene.addSprite(sp);
			}
			break;
		case 1:
			Image sImg = null;
			// yuB and hudieB reuse the yuA and hudieA images. They still keep their own .andyliu
			// file, because the path passed to ImageSprite uses the element's own name.
			if (elementNames[1][elementId].equals("yuB")) {
				sImg = GameUtil.loadImage(path + "yuA" + ".png");
			} else if (elementNames[1][elementId].equals("hudieB")) {
				sImg = GameUtil.loadImage(path + "hudieA" + ".png");
			} else {
				sImg = GameUtil.loadImage(path + elementNames[1][elementId] + ".png");
			}
			ImageSprite s = new ImageSprite(path + elementNames[1][elementId] + ".andyliu", sImg);
			s.setPosition(tmpX, tmpY);
			s.elementId = elementId;
			if (elementNames[1][elementId].equals("denglongzhu")) {
				int ay = s.getTopAt(0, 0);
				// denglongzhu is shifted up by ay minus posY: with ay 120 and posY 100, it is
				// placed 20 pixels above tmpY.
				s.setPosition(tmpX, tmpY - (ay - s.posY));
			}
			sprites[spriteCount] = s;
			spriteCount++;

			tiles.addSprite(s, true);
			break;
		case 2:
			Image img2 = GameUtil.loadImage(path + elementNames[2][elementId] + ".png");
			sp = new Sprite2(img2, img2.getWidth(), img2.getHeight());
			sp.setPosition(tmpX, tmpY);
			tiles.addBackdrop(sp);
			if (isMirror) {
				sp = new Sprite2(img2, img2.getWidth(), img2.getHeight());
				sp.setTransform(2);
				sp.setPosition(tmpX + sp.getWidth(), tmpY);
				tiles.addBackdrop(sp);
			}
			break;
		}
	}

	/**
	 * Relies on the mapIndex set by load, which is the only place an instance is created.
	 */
	public final String getName() {
		return mapFiles[mapIndex -1][1];
	}
}
