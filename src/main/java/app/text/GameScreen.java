package app.text;

/**
 * A screen that MainCanvas.screens holds: it paints itself and takes the canvas's keys and pointer.
 */
public abstract class GameScreen {
  public abstract void paint();

  public void handleKeyPressed(int key) {}

  public void handleKeyReleased(int key) {}

  public void handlePointerPressed(int x, int y) {}

  public void handlePointerReleased(int x, int y) {}

  public void handlePointerDragged(int x, int y) {}

  /** Called by MainCanvas.setScreen when this screen becomes current. */
  public abstract void activate();
}
