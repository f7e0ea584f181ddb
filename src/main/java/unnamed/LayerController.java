/*
 * Drives one SceneScript, built for the owning StageScene from the film's scriptId, and forwards
 * update, paint and keys to it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LayerController{
    public SceneScript script;//游戏脚本逻辑
    public StageScene owner;//游戏关卡场景
    public LayerController(StageScene owner,Film film){
        this.owner = owner;
        this.script = new SceneScript(owner,film.scriptId);//游戏脚本逻辑
    }

    public final void update ( ){
        try {
            this.script.update();
            // A finished script (finished 1) makes the stage drop its film manager.
            if(this.script.finished == 1){
                this.owner.destroyFilmManager();
            }
        }catch (IOException err){
            err.printStackTrace();
        }
    }
    public final void dispose ( ){
        // Hides the script's sprites and then drops the script; update, paint and onKey use it
        // without a null check, so they must not run afterwards.
        this.script.hideSprites();
        this.script = null;
    }
    public final void paint ( Graphics g ){
        this.script.paint(g);
    }
    public final void onKey ( int keyCode ){
        this.script.onKey(keyCode);
    }
}
