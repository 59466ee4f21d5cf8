package app.text;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of items laid out on rows, with focus, scrolling and two soft keys.
 * <p>
 * add(item, x, row) stores x in positions[i][0] and a row key in positions[i][1]. Items that share
 * a key share a line, and lines are stacked in key order by the vertical pass, which replaces the
 * key with the pixel y of the item's anchor point. The horizontal pass keeps every x at least at
 * the left margin, and flows later items of a line after the previous one. The viewport is limits
 * (x, y, width, height); the content scrolls vertically inside it.
 */
public class Form2 {
  public static Stack formStack = new Stack();
  /** Default viewport x, y, width and height of every new form, for a 240x320 screen. */
  public static int[] defaultHeights = { 0, 71, 240, 195 };
  public static int formWidth;
  /** Pixels that scrollUp and scrollDown move the content by. */
  public static int formHeight;
  public static boolean compactLayout;
  public static Event softLeftEvent;
  public static Event softRightEvent;

  public Sprite[] items;
  public int size;
  public int[][] positions;
  public int focus;
  public int[] limits = new int[4];
  public int[] heights = new int[4];
  public Event leftSoftKey;
  public Event rightSoftKey;
  public int panel;
  public boolean pending;

  /**
   * Per item: the x and row key asked for, and the x and y the passes last wrote. A position that
   * still holds what a pass wrote is laid out again from what was asked; a position a caller has
   * written since is taken as the new request.
   */
  private int[][] requests;
  private boolean hasMargins;
  private int marginLeft, marginGap;
  private boolean hasSpacing;
  private int spacingTop, spacingGap;
  private int scrollY;
  private int dragY;

  public Form2() { this(4); }

  public Form2(int capacity) {
    if (capacity < 1) capacity = 1;
    items = new Sprite[capacity];
    positions = new int[capacity][];
    requests = new int[capacity][];
    for (int i = 0; i < 4; i++)
      limits[i] = defaultHeights[i];
    leftSoftKey = softLeftEvent;
    rightSoftKey = softRightEvent;
  }

  /** Appends item; the arrays grow when full. */
  public void add(Sprite item, int x, int row) {
    if (size == items.length) {
      Sprite[] newItems = new Sprite[size << 1];
      int[][] newPositions = new int[size << 1][];
      int[][] newRequests = new int[size << 1][];
      System.arraycopy(items, 0, newItems, 0, size);
      System.arraycopy(positions, 0, newPositions, 0, size);
      System.arraycopy(requests, 0, newRequests, 0, size);
      items = newItems;
      positions = newPositions;
      requests = newRequests;
    }
    items[size] = item;
    positions[size] = new int[] { x, row };
    requests[size] = new int[] { x, row, Integer.MIN_VALUE, Integer.MIN_VALUE };
    size++;
  }

  /** Drops the items from index on. */
  public void removeFrom(int index) {
    for (int i = index; i < size; i++) {
      items[i] = null;
      positions[i] = null;
      requests[i] = null;
    }
    size = index;
    if (focus >= size) focus = 0;
  }

  /**
   * Builds the list from entries[first..]: each Sprite is put on its own line at origin[0] (or the
   * screen centre when its anchor centres it horizontally), stacked from y origin[1] with gap
   * between lines. An Integer adds that many pixels; null is skipped.
   */
  public void setItems(Object[] entries, int first, int[] origin, int gap) {
    removeFrom(0);
    int y = origin[1];
    for (int i = first; i < entries.length; i++) {
      if (entries[i] instanceof Integer) {
        y += ((Integer) entries[i]).intValue();
      } else if (entries[i] != null) {
        Sprite item = (Sprite) entries[i];
        add(item, (item.anchor & 1) == 1 ? BitmapFont.fontIndex >> 1 : origin[0], y - item.anchorOffsetY());
        y += item.height + gap;
      }
    }
    heights[3] = size == 0 ? 0 : y - gap - origin[1];
    focusFirst();
  }

  /** Line key of item i: the requested key, unless a caller has written a new one. */
  private int keyOf(int i) {
    if (positions[i][1] != requests[i][3]) requests[i][1] = positions[i][1];
    return requests[i][1];
  }

  /** The line keys of all items. */
  private int[] keys() {
    int[] keys = new int[size];
    for (int i = 0; i < size; i++)
      keys[i] = keyOf(i);
    return keys;
  }

  /** Horizontal pass. */
  public void setMargins(int left, int gap) {
    hasMargins = true;
    marginLeft = left;
    marginGap = gap;
    int[] keys = keys();
    for (int i = 0; i < size; i++)
      if (positions[i][0] != requests[i][2]) requests[i][0] = positions[i][0];
    boolean[] done = new boolean[size];
    for (int i = 0; i < size; i++) {
      if (done[i]) continue;
      int edge = left;
      for (int j = i; j < size; j++) {
        if (done[j] || keys[j] != keys[i]) continue;
        done[j] = true;
        int offset = items[j].anchorOffsetX();
        int x = Math.max(requests[j][0] + offset, edge) - offset;
        positions[j][0] = requests[j][2] = x;
        edge = x + offset + items[j].width + gap;
      }
    }
  }

  /** Vertical pass: stacks the lines from top in key order, gap apart, and sets heights[3]. */
  public void setSpacing(int top, int gap) {
    hasSpacing = true;
    spacingTop = top;
    spacingGap = gap;
    int[] keys = keys();
    boolean[] done = new boolean[size];
    int y = top;
    while (true) {
      int line = -1;
      for (int i = 0; i < size; i++)
        if (!done[i] && (line < 0 || keys[i] < keys[line])) line = i;
      if (line < 0) break;
      int lineHeight = 0;
      for (int j = line; j < size; j++) {
        if (done[j] || keys[j] != keys[line]) continue;
        done[j] = true;
        positions[j][1] = requests[j][3] = y - items[j].anchorOffsetY();
        lineHeight = Math.max(lineHeight, items[j].height);
      }
      y += lineHeight + gap;
    }
    heights[3] = size == 0 ? 0 : y - gap - top;
    scrollTo(scrollY);
  }

  /** Lays out every ListRow and numbers the shortcut rows. */
  public void measure() {
    for (int i = 0; i < size; i++)
      if (items[i] instanceof ListRow) ((ListRow) items[i]).layout();
    arrange();
  }

  /** Numbers the ListRows that show a number 1, 2, 3... in order; the numbers are their shortcuts. */
  public void arrange() {
    int number = 0;
    for (int i = 0; i < size; i++)
      if (items[i] instanceof ListRow && !((ListRow) items[i]).numberLabel.startsWith("-"))
        ((ListRow) items[i]).numberLabel = Integer.toString(++number);
  }

  /** Lays the form out again after its items changed, and moves focus off a hidden item. */
  public void refresh() {
    measure();
    if (hasMargins) setMargins(marginLeft, marginGap);
    if (hasSpacing) setSpacing(spacingTop, spacingGap);
    if (size == 0) return;
    if (focus >= size) focus = 0;
    if (items[focus].visible)
      select(focus);
    else
      focusFirst();
    scrollTo(scrollY);
  }

  /** Focuses the first visible item; with none, focus stays where it is. */
  public void focusFirst() {
    for (int i = 0; i < size; i++)
      if (items[i].visible) {
        select(i);
        return;
      }
  }

  /** Focuses item index: it alone is selected, and only it may keep text-field focus. */
  public void select(int index) {
    for (int i = 0; i < size; i++) {
      items[i].selected = i == index;
      if (i != index && items[i] instanceof TextField2) ((TextField2) items[i]).unfocus();
    }
    focus = index;
    if (items[index] instanceof TextField2) ((TextField2) items[index]).focus();
  }

  /**
   * Moves focus by delta to the nearest visible item in that direction. When that item is out of
   * view the content first scrolls one step, and focus moves only once the item shows; with no
   * such item the content just scrolls.
   */
  public void moveFocus(int delta) {
    if (delta == 0) return;
    int step = delta > 0 ? 1 : -1;
    int target = focus + delta;
    while (target >= 0 && target < size && !items[target].visible)
      target += step;
    if (target < 0 || target >= size) {
      scrollTo(scrollY + step * formHeight);
      return;
    }
    if (!canFocus(target)) {
      scrollTo(scrollY + step * formHeight);
      int itemTop = positions[target][1] + items[target].anchorOffsetY() - scrollY;
      if (itemTop >= limits[1] + limits[3] || itemTop + items[target].height <= limits[1]) return;
    }
    select(target);
    scrollToFocus();
  }

  /** Empties every text field, then focuses the first visible item. */
  public void clearFocus() {
    for (int i = 0; i < size; i++)
      if (items[i] instanceof TextField2) {
        ((TextField2) items[i]).clear();
        ((TextField2) items[i]).unfocus();
      }
    focusFirst();
  }

  /** Shows the focused item pressed or released; pending tells whether the left soft key acts. */
  public void setActive(boolean pressed) {
    items[focus].pressed = pressed;
    pending = pressed && items[focus].command == null;
  }

  /** True when item index lies wholly inside the viewport at the current scroll. */
  public boolean canFocus(int index) {
    int itemTop = positions[index][1] + items[index].anchorOffsetY() - scrollY;
    return itemTop >= limits[1] && itemTop + items[index].height <= limits[1] + limits[3];
  }

  /** Scrolls as little as needed to bring the focused item into the viewport. */
  public void scrollToFocus() {
    int itemTop = positions[focus][1] + items[focus].anchorOffsetY() - limits[1];
    if (itemTop < scrollY)
      scrollTo(itemTop);
    else if (itemTop + items[focus].height > scrollY + limits[3])
      scrollTo(itemTop + items[focus].height - limits[3]);
  }

  /** Scrolls so that item index is at the top of the viewport. */
  public void setTopIndex(int index) {
    scrollTo(positions[index][1] + items[index].anchorOffsetY() - limits[1]);
  }

  private void scrollTo(int y) {
    scrollY = Math.max(0, Math.min(y, heights[3] - limits[3]));
  }

  public void scrollUp() {
    scrollTo(scrollY - formHeight);
  }

  public void scrollDown() {
    scrollTo(scrollY + formHeight);
  }

  /**
   * Index of the item under (x, y) inside the viewport, or -1. Mode 1 is a press and 2 a release;
   * mode 3 is a drag, which scrolls the content by the distance moved since the press or last drag.
   */
  public int findItem(int x, int y, int mode) {
    if (mode == 3) scrollTo(scrollY + dragY - y);
    if (mode != 2) dragY = y;
    if (x < limits[0] || x >= limits[0] + limits[2] || y < limits[1] || y >= limits[1] + limits[3]) return -1;
    for (int i = 0; i < size; i++) {
      int left = positions[i][0] + items[i].anchorOffsetX();
      int top = positions[i][1] + items[i].anchorOffsetY() - scrollY;
      if (x >= left && x < left + items[i].width && y >= top && y < top + items[i].height) return i;
    }
    return -1;
  }

  /** Index of the ListRow whose shortcut number is id, or -1. */
  public int findKey(int id) {
    String number = Integer.toString(id);
    for (int i = 0; i < size; i++)
      if (items[i] instanceof ListRow && number.equals(((ListRow) items[i]).numberLabel)) return i;
    return -1;
  }

  /** Paints every item clipped to the viewport, then the focused field's tooltip. */
  public void paintItems() {
    Graphics g = BitmapFont.graphics;
    for (int i = 0; i < size; i++) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(limits[0], limits[1], limits[2], limits[3]);
      g.translate(positions[i][0], positions[i][1] - scrollY);
      items[i].paint();
    }
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
    if (size > 0 && items[focus] instanceof TextField2)
      ((TextField2) items[focus]).showTooltip(positions[focus][0] + items[focus].anchorOffsetX(),
          positions[focus][1] + items[focus].anchorOffsetY() - scrollY);
  }

  public void switchPanel(int panel) {
    this.panel = panel;
  }

  /** Called when the form becomes current on a device without a pointer: focus starts off the items. */
  public void onShow() {
    panel = 0;
  }

  /** Sets the left (OK) soft key; null hides it. */
  public void handleEvent(Event e) {
    leftSoftKey = e;
  }

  /** Sets the right (Back, Menu or Exit) soft key; null hides it. */
  public void setBackAction(Event e) {
    rightSoftKey = e;
  }
}
