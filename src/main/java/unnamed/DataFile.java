/*
 * Loads a UTF-8 text resource from the classpath into a buffer and answers lookups on lines of the
 * form key:value. Every getter trims the whole buffer, splits it into CRLF-separated lines and
 * takes the rest of the first line that starts with the key and a colon. It returns that value as
 * a string, an int, a comma-split string list or a comma-split int list. Nothing is cached, so
 * each lookup rescans the text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataFile implements StringTable {
    public StringBuffer text = new StringBuffer();

    private DataFile() {}

    /**
     * Returns null for a null name or when readUtf8 gives null (empty name, missing resource or
     * failed decode); if an IOException escapes the read it is printed and the file comes back
     * with an empty buffer.
     */
    public static final DataFile open(String resourceName) {
        DataFile file = new DataFile();
        if (resourceName == null) {
            return null;
        } else {
            try {
                String text;
                if ((text = readUtf8(resourceName)) == null) {
                    return null;
                }

                file.text.append(text);
            } catch (IOException err) {
                err.printStackTrace();
            }

            return file;
        }
    }

    public final String getString(String key) {
        return findValue(this.text.toString().trim(), key);
    }

    public final int getInt(String key) {
        String text = null;
        // A missing key or an empty buffer yields 0; otherwise the raw text after the colon,
        // untrimmed, goes to GameUtil.parseInt, so for the line hp:120 and key hp it parses "120".
        if ((text = findValue(this.text.toString().trim(), key)) == null) {
            return 0;
        } else {
            return GameUtil.parseInt(text);
        }
    }

    public final String[] splitText(String key) {
        String text = null;
        if ((text = findValue(this.text.toString().trim(), key)) == null) {
            return null;
        } else {
            return splitList(text);
        }
    }

    public final int[] getIntArray(String key) {
        String text = null;
        if ((text = findValue(this.text.toString().trim(), key)) == null) {
            return null;
        } else {
            return parseIntList(text);
        }
    }

    /**
     * An empty or null path and an absent resource both give null, and a decoding exception is
     * printed and also leaves the result null.
     */
    private static final String readUtf8(String path) throws IOException {
        if (path != null && !path.equals("")) {
            byte[] bytes = null;
            if ((bytes = readResource(path)) == null) {
                return null;
            } else {
                String text = null;
                // 带 UTF-8 BOM：BOM 不进入文本
                if (bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65) {
                    try {
                        text = new String(bytes, 3, bytes.length - 3, "UTF-8");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else {
                    try {
                        text = new String(bytes, "UTF-8");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                return text;
            }
        } else {
            return null;
        }
    }

    private static final byte[] readResource(String resourceName) throws IOException {
        if (resourceName != null && !resourceName.equals("")) {
            byte[] bytes = null;
            InputStream inputStream = null;
            ByteArrayOutputStream stream = null;

            byte[] buf;
            try {
                // The name is resolved through Class.getResourceAsStream on the String class, so a
                // name beginning with '/' is looked up from the classpath root.
                inputStream = resourceName.getClass().getResourceAsStream(resourceName);
                if (inputStream == null) {
                    return null;
                }
                int size = 0;
                // When available() reports no size, the stream is drained in 2048-byte chunks;
                // otherwise the reported size is read in full.
                if ((size = inputStream.available()) <= 0) {
                    stream = new ByteArrayOutputStream();
                    buf = new byte[2048];
                    int read = 0;

                    while ((read = inputStream.read(buf)) != -1) {
                        stream.write(buf, 0, read);
                    }

                    bytes = stream.toByteArray();
                } else {
                    bytes = new byte[size];
                    new DataInputStream(inputStream).readFully(bytes);
                }
            } catch (IOException err) {
                // 读取失败时返回已读到的内容
                if (stream != null) {
                    bytes = stream.toByteArray();
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }

            return bytes;
        } else {
            return null;
        }
    }

    private static final String findValue(String text, String key) {
        if (text != null && key != null && !text.equals("") && !key.equals("")) {
            String[] lines = GameUtil.splitString(text, "\r\n");

            for (int i = 0; lines != null && i < lines.length; ++i) {
                // The colon is part of the match, so key hp matches hp:120 but not hpmax:5; the
                // first matching line wins, and the value keeps any spaces after the colon, e.g.
                // hp: 120 yields " 120".
                if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(key + ":")) {
                    return lines[i].substring((key + ":").length());
                }
            }

            return null;
        } else {
            return null;
        }
    }

    private static final String[] splitList(String text) {
        return text != null ? GameUtil.splitString(text, ",") : null;
    }

    private final int[] parseIntList(String text) {
        String[] textArray = GameUtil.splitString(text, ",");
        int[] intArray = null;
        if (textArray != null) {
            intArray = new int[textArray.length];

            for (int i = 0; i < textArray.length; ++i) {
                intArray[i] = GameUtil.parseInt(textArray[i]);
            }
        }

        return intArray;
    }

    public final void reset() {
        // Emptying the buffer makes every later lookup return null, or 0 from getInt, because
        // findValue rejects empty text.
        this.text.delete(0, this.text.length());
    }
}
