package app.command;

/**
 * An action that a row, button or soft key runs when it is chosen.
 */
public interface Command2 {
  void execute();
}
