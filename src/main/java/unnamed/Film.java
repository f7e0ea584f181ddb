package unnamed;

/**
 * Film settings read from /res/film/film<id>.txt. Only some of the values are kept.
 */
public final class Film {

	public int scriptId;
	public int missionId;
	public int senceId;
	public int[] rect;
	public int level;
	public int filmId;

	/**
	 * Keeps only some of the parameters: scriptId comes from action, senceId from value, and
	 * missionId from getMission.
	 */
	public Film(int type, int action, int senceId, int value,
				 int getMission, int completeId,
				 int[] paramArray,
				 int level, int filmId,int missionId) {
		this.scriptId = action;
		this.missionId = getMission;
		this.senceId = value;
		this.rect = paramArray;
		this.level = level;
		this.filmId = filmId;
	}

	public static final Film load(int filmId){
		final String path = "/res/film/film" + filmId + ".txt";

		final DataFile df = DataFile.open(path);

		int type 		= df.getInt("type");
		int senceId 	= df.getInt("scriptID");
		int flashId 	= df.getInt("specificID");
		int senceId_2 	= df.getInt("senceID");
		int getMission 	= df.getInt("getMissionID");
		int completeId 	= df.getInt("completeID");
		int[] rect 		= df.getIntArray("rect");
		int level 		= df.getInt("level");
		int missionId 	= df.getInt("gamebuy");

		// The argument order maps "scriptID" to scriptId, "senceID" to senceId and "getMissionID"
		// to missionId.
		Film film = new Film(type,senceId,flashId,senceId_2,getMission,completeId,rect,level,filmId,missionId);
		return film;
	}

}
