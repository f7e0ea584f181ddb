package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptReader {
    private InputStream input;
    private ByteArrayOutputStream buffer;
    public String command;
    public String[] args;
    private int lastByte;
    public String currentLine;

    public ScriptReader(int index) {
        // Index 3 opens "/res/film/script3.txt".
        this.input = this.getClass().getResourceAsStream(new StringBuffer().append("/res/film/script").append(index).append(".txt").toString());
        this.buffer = new ByteArrayOutputStream();
    }

    public final boolean hasNext() {
        // lastByte starts at 0, so this is true until a read reaches end of stream. A missing script
        // has nothing to read.
        if (this.lastByte == -1 || this.input == null) {
            return false;
        } else {
            return true;
        }
    }

    public final void readLine() throws IOException {
        // Lines end at CR (13). A following LF stays in the next line and is removed by trim().
        // Blank lines are skipped; when only blank lines were left, command is empty.
        do {
            while ((this.lastByte = this.input.read()) != -1 && this.lastByte != 13) {
                this.buffer.write(this.lastByte);
            }

            byte[] bytes = this.buffer.toByteArray();
            this.buffer.reset();
            this.currentLine = new String(bytes, "UTF-8").trim();
        } while (this.currentLine.equals("") && this.lastByte != -1);
        if (this.currentLine.equals("")) {
            this.command = "";
            this.args = null;
        } else {
            Logger.log(this.currentLine);
            parseLine();
        }
    }

    public final void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
            this.buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private final void parseLine() {
        // "name:a,b" gives command "name" and args {"a", "b"}. Without a colon, args is
        // null. Only the first two parts are used.
        String[] parts = GameUtil.splitString(this.currentLine, ":");
        if (parts.length < 2) {
            this.command = parts[0];
            this.args = null;
        } else {
            this.command = parts[0];
            this.args = GameUtil.splitString(parts[1], ",");
        }

    }
}
