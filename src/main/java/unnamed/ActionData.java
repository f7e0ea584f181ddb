package unnamed;

/**
 * Action tables read from a keyed text record; row i of ids, offsets, lengths, levels and labels
 * all have the same length, set by key "t" + i.
 */
public final class ActionData {
	public int count;
	/**
	 * Static, so it holds the type of the most recent parse call and is shared by every instance.
	 */
	public static int type;
	public int[][] ids;
	public int[][] offsets;
	public int[][] lengths;
	public int[][] levels;
	public String[][] labels;
	public int[] toState;

	
	/**
	 * Returns null for a type outside 0 to 4; types 3 and 4 reuse the readers of 0 and 1, so kind
	 * records 0 or 1 and only the static type keeps 3 or 4.
	 */
	public static final ActionData parse(String data) {
		DataFile rd = DataFile.open(data);
		int type = rd.getInt("type");
		ActionData.type = type;
		ActionData ad = null;
		switch (type) {
		case 0:
			ad = ActionData.readKind0(rd);
			break;
		case 1:
			ad = ActionData.readKind1(rd);
			break;
		case 2:
			ad = ActionData.readMidKind(rd);
			break;
		case 3: ad = ActionData.readKind0(rd);
			break;
		case 4: ad = ActionData.readKind1(rd);
		}
		return ad;
	}
	
	public static final ActionData readKind0(DataFile rd) {
		int count = rd.getInt("count");
		ActionData ret = new ActionData();
		ret.kind = 0;
		ret.count = count;
		ret.ids = new int[count][];
		ret.offsets = new int[count][];
		ret.lengths = new int[count][];
		ret.levels = new int[count][];
		ret.labels = new String[count][];
		
		// The literal string "false" under toState means no target states, leaving toState null.
		if(!rd.getString("toState").equals("false"))
			ret.toState = rd.getIntArray("toState");
		for (int i = 0; i < count; i++) {
			// Per-row keys are built by plain concatenation, so the entry for row 1, column 12 and
			// row 11, column 2 share the key "112".
			int trLength = rd.getInt("t" + i);
			ret.ids[i] = new int[trLength];
			ret.ids[i] = new int[trLength];
			ret.offsets[i] = new int[trLength];
			ret.lengths[i] = new int[trLength];
			ret.levels[i] = new int[trLength];
			ret.labels[i] = new String[trLength];
			
			for (int j = 0; j < trLength; j++) {
				// Each entry needs at least five fields: id, offset, length, level, label; fewer
				// throws ArrayIndexOutOfBoundsException and a non-number throws
				// NumberFormatException.
				String[] t = rd.splitText(i + "" + j);
				ret.ids[i][j] = Integer.parseInt(t[0]);
				ret.offsets[i][j] = Integer.parseInt(t[1]);
				ret.lengths[i][j] = Integer.parseInt(t[2]);
				ret.levels[i][j] = Integer.parseInt(t[3]);
				ret.labels[i][j] = t[4];
			}
		}
		return ret;
	}
	public static final ActionData readKind1(DataFile rd) {
		int count = rd.getInt("count");
		ActionData ret = new ActionData();
		ret.kind = 1;
		ret.count = count;
		ret.ids = new int[count][];
		ret.offsets = new int[count][];
		ret.lengths = new int[count][];
		ret.levels = new int[count][];
		ret.labels = new String[count][];
		
		if(!rd.getString("toState").equals("false"))
			ret.toState = rd.getIntArray("toState");
		for (int i = 0; i < count; i++) {
			int trLength = rd.getInt("t" + i);
			ret.ids[i] = new int[trLength];
			ret.ids[i] = new int[trLength];
			ret.offsets[i] = new int[trLength];
			ret.lengths[i] = new int[trLength];
			ret.levels[i] = new int[trLength];
			ret.labels[i] = new String[trLength];
			
			for (int j = 0; j < trLength; j++) {
				String[] t = rd.splitText(i + "" + j);
				ret.ids[i][j] = Integer.parseInt(t[0]);	
				ret.offsets[i][j] = Integer.parseInt(t[1]);
				ret.lengths[i][j] = Integer.parseInt(t[2]);
				ret.levels[i][j] = Integer.parseInt(t[3]);
				ret.labels[i][j] = t[4];
			}
		}
		return ret;
	}
	/**
	 * Always builds exactly six rows, keys t0 to t5, and never sets toState.
	 */
	public static final ActionData readMidKind(DataFile rd) {
		ActionData ret = new ActionData();
		// the mission ids are read but not kept
		rd.getInt("mID");
		if(!rd.getString("completeMID").equals("false"))
			rd.getInt("completeMID");
		if(!rd.getString("getMID").equals("false"))
			rd.getInt("getMID");
		ret.kind = 2;
		ret.count = 6;
		ret.ids = new int[ret.count][];
		ret.offsets = new int[ret.count][];
		ret.lengths = new int[ret.count][];
		ret.levels = new int[ret.count][];
		ret.labels = new String[ret.count][];
		
		for (int i = 0; i < 6; i++) {
			int sc = rd.getInt("t"+i);
			ret.ids[i] = new int[sc];
			ret.ids[i] = new int[sc];
			ret.offsets[i] = new int[sc];
			ret.lengths[i] = new int[sc];
			ret.levels[i] = new int[sc];
			ret.labels[i] = new String[sc];
			
			for (int j = 0; j < sc; j++) {
				String[] t = rd.splitText(i + "" + j);
				ret.ids[i][j] = Integer.parseInt(t[0]);	
				ret.offsets[i][j] = Integer.parseInt(t[1]);
				ret.lengths[i][j] = Integer.parseInt(t[2]);
				ret.levels[i][j] = Integer.parseInt(t[3]);
				ret.labels[i][j] = t[4];
			}
		}
		return ret;
	}
	
	public int kind;
}
