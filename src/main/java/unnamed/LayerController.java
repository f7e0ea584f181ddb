package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LayerController{
    public SceneScript layer;//游戏脚本逻辑
    public StageScene owner;//游戏关卡场景
    public LayerController(StageScene owner,Film film){
        this.owner = owner;
        // The script is built from the film's script id and bound to this stage.
        this.layer = new SceneScript(owner,film.scriptId);//游戏脚本逻辑
    }

    public final void update ( ){
        try {
            this.layer.update();
            // A finished script (finished 1) makes the stage drop its film manager.
            if(this.layer.finished == 1){
                this.owner.destroyFilmManager();
            }
        }catch (IOException err){
            err.printStackTrace();
        }
    }
    public final void dispose ( ){
        this.layer.hideSprites();
        // After this, update, paint and onKey throw NullPointerException.
        this.layer = null;
    }
    public final void paint ( Graphics g ){
        this.layer.paint(g);
    }
    public final void onKey ( int keyCode ){
        this.layer.onKey(keyCode);
    }
}
