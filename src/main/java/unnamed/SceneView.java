package unnamed;

/**
 * 可更新的场景
 */
public interface SceneView
{
  /**
   * 更新
   */
  public abstract void update();
}
