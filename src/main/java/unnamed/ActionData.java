/*
 * Builds talk tables from a keyed text record. parse opens a DataFile, stores "type" in the shared
 * static field, and hands the file to one reader: types 0 and 3 go to readKind0, 1 and 4 go to
 * readKind1, 2 goes to readMidKind, and any other type yields null. Each reader fills the five
 * parallel jagged arrays entry by entry. It reads the line count under "t" + i and each line's
 * fields under a key made of i's digits followed by j's.
 */
package unnamed;

/**
 * Talk tables read from a keyed text record: entry i has lines of speaker id, mode, face, next
 * line and text; row i of speakerIds, modes, faces, nextLines and labels all have the same length,
 * set by key "t" + i.
 */
public final class ActionData {
	public int count;
	/**
	 * Shared by every instance and overwritten by each parse call before dispatch, so it holds the
	 * most recent record's type even when parse returned null.
	 */
	public static int type;
	public int[][] speakerIds;
	public int[][] modes;
	public int[][] faces;
	public int[][] nextLines;
	public String[][] labels;
	public int[] toState;

	
	public static final ActionData parse(String data) {
		DataFile file = DataFile.open(data);
		int type = file.getInt("type");
		ActionData.type = type;
		ActionData result = null;
		switch (type) {
		case 0:
			result = ActionData.readKind0(file);
			break;
		case 1:
			result = ActionData.readKind1(file);
			break;
		case 2:
			result = ActionData.readMidKind(file);
			break;
		case 3: result = ActionData.readKind0(file);
			break;
		case 4: result = ActionData.readKind1(file);
		}
		return result;
	}
	
	public static final ActionData readKind0(DataFile file) {
		int count = file.getInt("count");
		ActionData ret = new ActionData();
		ret.kind = 0;
		ret.count = count;
		ret.speakerIds = new int[count][];
		ret.modes = new int[count][];
		ret.faces = new int[count][];
		ret.nextLines = new int[count][];
		ret.labels = new String[count][];
		
		// toState stays null when the stored string is "false"; otherwise the same key is read
		// again as an int array.
		if(!file.getString("toState").equals("false"))
			ret.toState = file.getIntArray("toState");
		for (int i = 0; i < count; i++) {
			// A line count of zero leaves entry i with empty rows rather than null ones.
			int lineCount = file.getInt("t" + i);
			ret.speakerIds[i] = new int[lineCount];
			ret.modes[i] = new int[lineCount];
			ret.faces[i] = new int[lineCount];
			ret.nextLines[i] = new int[lineCount];
			ret.labels[i] = new String[lineCount];
			
			for (int j = 0; j < lineCount; j++) {
				String[] line = file.splitText(i + "" + j);
				ret.speakerIds[i][j] = Integer.parseInt(line[0]);
				ret.modes[i][j] = Integer.parseInt(line[1]);
				ret.faces[i][j] = Integer.parseInt(line[2]);
				ret.nextLines[i][j] = Integer.parseInt(line[3]);
				ret.labels[i][j] = line[4];
			}
		}
		return ret;
	}
	/**
	 * Same steps as readKind0; only the kind stored differs.
	 */
	public static final ActionData readKind1(DataFile file) {
		int count = file.getInt("count");
		ActionData ret = new ActionData();
		ret.kind = 1;
		ret.count = count;
		ret.speakerIds = new int[count][];
		ret.modes = new int[count][];
		ret.faces = new int[count][];
		ret.nextLines = new int[count][];
		ret.labels = new String[count][];
		
		if(!file.getString("toState").equals("false"))
			ret.toState = file.getIntArray("toState");
		for (int i = 0; i < count; i++) {
			int lineCount = file.getInt("t" + i);
			ret.speakerIds[i] = new int[lineCount];
			ret.modes[i] = new int[lineCount];
			ret.faces[i] = new int[lineCount];
			ret.nextLines[i] = new int[lineCount];
			ret.labels[i] = new String[lineCount];
			
			for (int j = 0; j < lineCount; j++) {
				String[] line = file.splitText(i + "" + j);
				ret.speakerIds[i][j] = Integer.parseInt(line[0]);	
				ret.modes[i][j] = Integer.parseInt(line[1]);
				ret.faces[i][j] = Integer.parseInt(line[2]);
				ret.nextLines[i][j] = Integer.parseInt(line[3]);
				ret.labels[i][j] = line[4];
			}
		}
		return ret;
	}
	public static final ActionData readMidKind(DataFile file) {
		ActionData ret = new ActionData();
		// the mission ids are read but not kept
		file.getInt("mID");
		// completeMID and getMID are optional: each is read as an int only when its string form is
		// not "false".
		if(!file.getString("completeMID").equals("false"))
			file.getInt("completeMID");
		if(!file.getString("getMID").equals("false"))
			file.getInt("getMID");
		ret.kind = 2;
		// Always six entries under keys t0 to t5. No "count" or "toState" key is read, so toState
		// stays null.
		ret.count = 6;
		ret.speakerIds = new int[ret.count][];
		ret.modes = new int[ret.count][];
		ret.faces = new int[ret.count][];
		ret.nextLines = new int[ret.count][];
		ret.labels = new String[ret.count][];
		
		for (int i = 0; i < 6; i++) {
			int lineCount = file.getInt("t"+i);
			ret.speakerIds[i] = new int[lineCount];
			ret.modes[i] = new int[lineCount];
			ret.faces[i] = new int[lineCount];
			ret.nextLines[i] = new int[lineCount];
			ret.labels[i] = new String[lineCount];
			
			for (int j = 0; j < lineCount; j++) {
				String[] line = file.splitText(i + "" + j);
				ret.speakerIds[i][j] = Integer.parseInt(line[0]);	
				ret.modes[i][j] = Integer.parseInt(line[1]);
				ret.faces[i][j] = Integer.parseInt(line[2]);
				ret.nextLines[i][j] = Integer.parseInt(line[3]);
				ret.labels[i][j] = line[4];
			}
		}
		return ret;
	}
	
	/**
	 * Set by the reader, not copied from the record type, so a type 3 record gets kind 0 and a
	 * type 4 record gets kind 1.
	 */
	public int kind;
}
