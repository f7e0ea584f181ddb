/*
 * Holds the trigger data for one film, read from the per-id text resource
 * "/res/film/film<id>.txt". load reads named integer keys and the "rect" array from a DataFile and
 * passes them to the constructor, which keeps only the fields StageScene checks.
 */
package unnamed;

public final class Film {

	public int scriptId;
	public int missionId;
	/**
	 * Film scene id: StageScene.filmSceneMatches accepts it when it equals the current mapId, and
	 * a value of 0 matches every map.
	 */
	public int senceId;
	/**
	 * Bounds read by StageScene.playerInFilmRect as {minX, minY, maxX, maxY}, with the edges
	 * excluded; null places no limit on the player's position.
	 */
	public int[] rect;
	/**
	 * Minimum leader level checked by filmLevelReached; 0 means no requirement.
	 */
	public int level;
	public int filmId;

	/**
	 * Keeps only some of the parameters; missionId comes from getMission.
	 */
	public Film(int type, int scriptId, int specificId, int senceId,
				 int getMission, int completeId,
				 int[] paramArray,
				 int level, int filmId,int missionId) {
		this.scriptId = scriptId;
		this.missionId = getMission;
		this.senceId = senceId;
		this.rect = paramArray;
		this.level = level;
		this.filmId = filmId;
	}

	public static final Film load(int filmId){
		final String path = "/res/film/film" + filmId + ".txt";

		final DataFile df = DataFile.open(path);

		int type 		= df.getInt("type");
		int scriptId 	= df.getInt("scriptID");
		int specificId 	= df.getInt("specificID");
		int senceId 	= df.getInt("senceID");
		int getMission 	= df.getInt("getMissionID");
		int completeId 	= df.getInt("completeID");
		int[] rect 		= df.getIntArray("rect");
		int level 		= df.getInt("level");
		int missionId 	= df.getInt("gamebuy");

		Film film = new Film(type,scriptId,specificId,senceId,getMission,completeId,rect,level,filmId,missionId);
		return film;
	}

}
