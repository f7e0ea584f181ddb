package unnamed;

public final class StageAdvancer {
   public InputHandler controller;

   public StageAdvancer(StageScene stage) {
   }

   /**
    * Every direction plus fire and menu must be held together for this to return true.
    */
   private final boolean canAdvance() {
      return controller.isRight() && controller.isLeft() && controller.isFire() && controller.isMenu() && controller.isDown() && controller.isUp();
   }

   public final void advance() {
      if (this.canAdvance()) {
         this.controller.onAction();
         // Runs only after onAction, inside the same all-keys-held check.
         this.controller.setPosition(3, -1);
      }

   }
}
