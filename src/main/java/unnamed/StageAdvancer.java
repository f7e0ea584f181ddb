package unnamed;

public final class StageAdvancer {
   public InputHandler controller;

   public StageAdvancer(StageScene stage) {
   }

   /**
    * Every condition of the film must hold together for this to return true.
    */
   private final boolean filmReady() {
      return controller.isRight() && controller.missionMatches() && controller.isFire() && controller.filmLevelReached() && controller.playerInFilmRect() && controller.filmSceneMatches();
   }

   public final void advance() {
      if (this.filmReady()) {
         this.controller.startFilm();
         // Runs only after startFilm, inside the same check.
         this.controller.setState(3, -1);
      }

   }
}
