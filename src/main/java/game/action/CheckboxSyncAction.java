/*
 * Reactivates the form, copies the side text of its focused list row onto the given row, and only
 * then runs the shared soft-right command, so that command sees the synced value.
 */
package game.action;

import app.command.Command2;
import app.text.Form2;
import app.text.ListRow;

public final class CheckboxSyncAction implements Command2 {
  private Form2 form;
  private ListRow row;

  public CheckboxSyncAction(Form2 frm, ListRow item) {
    form = frm;
    row = item;
  }

  public final void execute() {
    form.setActive(true);
    row.sideText = ((ListRow) form.items[form.focus]).sideText; //sync
    Form2.softRightEvent.command.execute(); //after sync
  }

}//end class
