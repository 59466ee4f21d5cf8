/*
 * A text input box for keypads and qwerty keyboards. handleMultiTap either cycles the character
 * under the cursor while the same key is repeated within multiTapTimeout, or inserts a new one. In
 * numeric mode it passes the key to insertChar for validation instead. Text before fieldStart is a
 * fixed prefix set by setText, which the cursor, deletion and getText skip. paint draws the frame,
 * the case icon, plain or masked text scrolled to keep the caret visible, and the blinking caret.
 * It also commits a cycling character once the timeout passes. A rejected space arms the tooltip
 * that showTooltip draws.
 */
package app.text;

public final class TextField2 extends Sprite {
  /**
   * Indexes charSets. Mode 0 accepts only digits, plus '.' under allowDecimal, and skips
   * multi-tap; the other modes cycle through key strings.
   */
  public int inputMode = 0;
  private static int cursorWidth = 1;
  public int fieldStart = 0;
  public int cursorPos = fieldStart;
  public StringBuffer text = null;
  public int maxChars = 4;
  public static int defaultPadding = 3;
  private int padding = 3;
  public boolean isPassword = false;

  /**
   * Selects the row of multiTapKeys or accentedKeys: rows 0 and 1 hold letters, row 2 holds only
   * digits.
   */
  private int keyboardCase = 0;
  public boolean allowDecimal = false;
  public boolean noSpaces = false;

  private int multiTapTimeout = 1200;
  public int columns = -1;
  private boolean focused = false;
  private long lastKeyTime = 0L;

  private long lastEditTime = 0L;
  private int lastKey = 0;
  private int lastCursor = 0;
  private int cycleIndex = 0;
  /**
   * True while the character at cursorPos is still being cycled; the cursor has not yet moved past
   * it.
   */
  public boolean pendingAdvance = false;

  /**
   * Starts at 2, so the first focused paint in a letter mode sees a case change and flags the
   * icon.
   */
  private int lastKeyboardCase = 2;
  /**
   * Chooses the icon's backing colour. It is set when the text empties or the case changes, and
   * cleared by any inserted character.
   */
  private boolean emptyFlag;
  public boolean changed = false;
  public static final String[] charSets = new String[] {
  /* NUMBER */
          "0123456789",
          "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ ",
          /* UPPER CASE */
          "ABCDEFGHIJKLMNOPQRSTUVWXYZ ",
          /* accented */
          ".,?!1@'-_():;&/%*#+<=>\"$£§¥¤¡¿ABC2ÄÆÅÀÁÂÃÇDEF3ÈÉÊË\u00d0GHI4ÌÍÎÏJKL5MNO6ÖØÒÓÔÕÑPQRS7\u00dfTUV8ÙÚÛÜWXYZ9Ý 0" };
  private static final String[] digits = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
  public static String[][] multiTapKeys = new String[][] { { "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0" }, { "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " 0" }, digits };
  public static String[][] accentedKeys = new String[][] { { ".,?!1@'-_():;&/%*#+<=>\"$£§¥¤¡¿", "abc2äæåàáâãç", "def3èéêë\u00f0", "ghi4ìíîï", "jkl5", "mno6öøòóôõñ", "pqrs7\u00df", "tuv8ùúûü", "wxyz9ý", " 0" }, { ".,?!1@'-_():;&/%*#+<=>\"$£§¥¤¡¿", "ABC2ÄÆÅÀÁÂÃÇ", "DEF3ÈÉÊË\u00d0", "GHI4ÌÍÎÏ", "JKL5", "MNO6ÖØÒÓÔÕÑ", "PQRS7\u00df", "TUV8ÙÚÛÜ", "WXYZ9Ý", " 0" },
      digits };
  public static final String[][] shortcutText = new String[][] {
          { "er ", "ty ", "ui ", "df ", "gh ", "jk ", "cv ", "bn ", "m ", "  ", "qw ", "as ", "zx ", "op ", "l ", "!", "?", "@", ".", ",", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
          { "ER ", "TY ", "UI ", "DF ", "GH ", "JK ", "CV ", "BN ", "M ", "  ", "QW ", "AS ", "ZX ", "OP ", "L ", "!", "?", "@", ".", ",", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
          { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "", "", "", "", "", "", "", "", "", "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" }, };

  /**
   * Static, so a key-set change made by one field applies to every field.
   */
  private static String[] currentKeys = multiTapKeys[0];
  /**
   * The index that indexOfKeyCode returns picks the string at the same index in the current key
   * set; only the first ten positions have strings there.
   */
  private static int[] keyCodes = new int[] { 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 113, 97, 122, 111, 108, 33, 63, 64, 46, 44, 69,
      84, 85, 68, 71, 74, 67, 66, 77, 32 };
  public static int fontId;
  public static int iconIndex = -1;
  public int scrollOffset = 0;
  public static String spaceError = "SPACE is not allowed in this field.";
  private static TextSprite tooltip = null;
  private static int tooltipColor = 16777113;
  private long lastTouchTime = 0L;

  public TextField2() {
    ready = true;
    text = new StringBuffer("");
    active = true;
    visible = true;
    width = 61;
    height = 21;
    padding = defaultPadding;
  }

  /**
   * Moves the cursor to the end of the text: 99 is clamped down to the length, or raised to
   * fieldStart. It also clears the multi-tap state so the next key starts a new character. For
   * text "ab" it returns 2.
   */
  public final int clampCursor() {
    cursorPos = 99;
    if (cursorPos > text.toString().length())
      cursorPos = text.toString().length();
    else if (cursorPos < fieldStart) cursorPos = fieldStart;
    pendingAdvance = false;
    lastCursor = cursorPos;
    lastKeyTime = 0L;

    return cursorPos;
  }

  public final void focus() {
    focused = true;
  }

  /**
   * The first call only focuses, placing the cursor at the end for dir 2 and at fieldStart
   * otherwise. Later calls move one left for 2 or one right for 5, never before fieldStart and
   * never past the text or fieldStart + maxChars. Returns whether anything moved; lastCursor keeps
   * the previous position.
   */
  public final boolean moveCursor(int dir) {
    boolean moved = false;
    pendingAdvance = false;
    if (!focused) {
      focused = true;
      emptyFlag = text.length() == 0;
      if (dir == 2)
        cursorPos = text.length();
      else
        cursorPos = fieldStart;
      moved = true;
      lastCursor = cursorPos;
    } else {
      int prevCursor = cursorPos;
      boolean cursorMoved = false;
      pendingAdvance = false;
      if (dir == 2) {
        if (cursorPos > fieldStart) {
          cursorPos--;
          cursorMoved = true;
        }
      } else if (dir == 5) if (cursorPos < text.length() && cursorPos < fieldStart + maxChars) {
        cursorPos += 1;
        cursorMoved = true;
      }
      // Zeroing lastEditTime masks the last password character at once.
      if (cursorMoved) lastEditTime = 0L;
      changed = false;
      if (cursorMoved) {
        lastCursor = prevCursor;
        moved = true;
      }
    }
    lastKeyTime = 0L;
    return moved;
  }

  public final void unfocus() {
    focused = false;
    pendingAdvance = false;
    changed = false;
  }

  /**
   * selectKeySet runs before the case changes, so the new case takes effect at the next
   * selectKeySet call, which every key handler and paint make. Mode 2 toggles between 0 and 1;
   * modes 1 and 3 cycle through 0, 1 and 2, the last being digits.
   */
  public final void toggleCase() {
    selectKeySet();
    switch (inputMode) {
      case 0:
        return;
      case 2:
        keyboardCase = ((keyboardCase + 1) % 2);
        break;
      case 1:
      case 3:
        keyboardCase = ((keyboardCase + 1) % 3);
    }
  }

  public final void selectKeySet() {
    switch (inputMode) {
      case 3:
        // Accented strings are longer, so cycleIndex is reset when the family changes to keep it
        // inside the new string; index 8 in abc2äæåàáâãç has no place in abc2.
        if ((currentKeys == multiTapKeys[0]) || (currentKeys == multiTapKeys[1])) cycleIndex = 0;
        currentKeys = accentedKeys[keyboardCase];
        break;
      default:
        if ((currentKeys == accentedKeys[0]) || (currentKeys == accentedKeys[1])) cycleIndex = 0;
        currentKeys = multiTapKeys[keyboardCase];
    }
  }

  /**
   * Mode 3 is forced so every character of charSets[3], in either case, can pass insertChar under
   * its length and space rules. The inserted text then becomes the fixed prefix. With maxChars 4
   * and an empty field, Hello gives Hell and fieldStart 4, leaving room for four more characters,
   * since the limit is maxChars + fieldStart.
   */
  public final void setText(String s, int inputMode) {
    int savedInputMode = this.inputMode;
    this.inputMode = 3;

    int len = s.length();
    for (int i = 0; i < len; i++)
      insertChar(s.charAt(i));
    fieldStart = text.length();
    this.inputMode = savedInputMode;
  }

  public static int indexOfKeyCode(int keyCode) {
    int idx = -1;
    for (int i = 0; i < keyCodes.length; i++)
      if (keyCodes[i] == keyCode) {
        idx = i;
        break;
      }
    return idx;
  }

  public final String getText() {
    String s = text.toString();
    return s.substring(fieldStart, s.length());
  }

  public final boolean handleMultiTap(char key) {
    if (cursorPos < fieldStart) {
      return false;
    }
    boolean displayUpdated = false;
    changed = false;
    selectKeySet();

    if (inputMode != 0) {
      int keyIndex = indexOfKeyCode(key);
      // A key with no string in the current key set, such as a letter key on a keypad, types nothing.
      if ((keyIndex < 0) || (keyIndex >= currentKeys.length)) return false;
      int stringOffset = 0;
      // Mode 2 leaves the final character of each string out of the cycle and ignores keys whose
      // string has a single character.
      if (inputMode == 2) {
        if (MainCanvas.qwerty && (keyIndex >= 15)) return false;
        stringOffset = 1;
        if (currentKeys[keyIndex].length() == 1) return false;
      }

      // Pressing the same key again within multiTapTimeout cycles the uncommitted character in
      // place. For abc2 the presses give a, b, c, 2, then a again; in mode 2, ABC2 cycles A, B, C.
      if ((lastKey == key) && (System.currentTimeMillis() - lastKeyTime < multiTapTimeout) && (currentKeys[keyIndex].length() > 1)) {
        cycleIndex++;
        if (cycleIndex >= currentKeys[keyIndex].length() - stringOffset) {
          cycleIndex = 0;
        }
        text.setCharAt(cursorPos, currentKeys[keyIndex].charAt(cycleIndex));
      } else {
        if (text.length() >= maxChars + fieldStart) {
          return false;
        }

        // A char still cycling is committed before a new one is inserted. A space committed at
        // position 1 or under noSpaces is removed and the tooltip is shown.
        if (pendingAdvance && (cursorPos < text.length()) && (cursorPos < maxChars + fieldStart)) {
          cursorPos += 1;
          pendingAdvance = false;
          if ((text.charAt(cursorPos - 1) == ' ') && ((cursorPos == 1) || (noSpaces))) {
            deleteChar();
            resetTouchTimer();
          }
        }
        cycleIndex = 0;
        if (cursorPos < text.length()) {
          text.insert(cursorPos, currentKeys[keyIndex].charAt(cycleIndex));
          emptyFlag = false;
        } else if (cursorPos < maxChars + fieldStart) {
          text.append(currentKeys[keyIndex].charAt(cycleIndex));
          emptyFlag = false;
        }
      }
      lastKeyTime = System.currentTimeMillis();
      lastKey = keyCodes[keyIndex];
      // Single-character strings commit at once by moving the cursor; longer ones leave the cursor
      // on the new character so it can be cycled.
      if (currentKeys[keyIndex].length() == 1) {
        pendingAdvance = false;
        lastCursor = (cursorPos++);
      } else {
        pendingAdvance = true;
        lastCursor = cursorPos;
      }
      lastEditTime = System.currentTimeMillis();
    } else {
      // Numeric mode on a qwerty keyboard maps the listed key codes into the '0'–'9' range that
      // insertChar accepts, then validates through it.
      if (MainCanvas.qwerty) {
        switch (key) {
          case 84:
            key = 50;
            break;
          case 85:
            key = 51;
            break;
          case 68:
            key = 52;
            break;
          case 71:
            key = 53;
            break;
          case 74:
            key = 54;
            break;
          case 67:
            key = 55;
            break;
          case 66:
            key = 56;
            break;
          case 77:
            key = 57;
            break;
          case 69:
            key = 49;
            break;
          case 32:
            key = 48;
        }

      }

      displayUpdated = insertChar(key);
    }

    // Letter modes always return false here; numeric mode returns insertChar's field-full result.
    return displayUpdated;
  }

  /**
   * Validates one character for the mode, inserts it at the cursor and advances. Returns true only
   * when the cursor reaches maxChars + fieldStart, e.g. on the fourth character with maxChars 4
   * and fieldStart 0.
   */
  public final boolean insertChar(char key) {
    if (cursorPos < fieldStart) {
      return false;
    }
    boolean displayUpdated = false;
    changed = false;
    selectKeySet();
    boolean validKey = false;

    if (inputMode == 0) {
      // A decimal point needs a character before it, must be the only point, and may leave at most
      // two characters after it. In 1234 it is refused at cursor 1 and accepted at cursor 2,
      // giving 12.34.
      if ((allowDecimal) && (key == '.')) {
        if (cursorPos == 0) return false;
        int decimalPos = text.toString().indexOf(".");
        if (decimalPos > -1) return false;
        if (cursorPos < text.length() - 2) return false;
      } else {
        if ((key < '0') || (key > '9')) {
          return false;
        }
        // After an existing point only two decimals are allowed: in 3.14 a digit at cursor 4 is
        // refused, while one before the point still fits.
        if (allowDecimal) {
          int decimalPos = text.toString().indexOf(".");
          if ((decimalPos > -1) && (cursorPos > decimalPos) && (text.toString().length() - 1 - decimalPos >= 2)) {
            return false;
          }
        }

      }

    }

    if (charSets[inputMode].indexOf(key) > -1) {
      validKey = true;
    }
    // The lower-cased set lets lowercase letters through in the letter modes.
    if (charSets[inputMode].toLowerCase().indexOf(key) > -1) {
      validKey = true;
    }
    if ((allowDecimal) && (key == '.')) validKey = true;

    if (!validKey) {
      return false;
    }

    if (text.length() >= maxChars + fieldStart) {
      return false;
    }
    lastCursor = cursorPos;
    lastEditTime = System.currentTimeMillis();
    if (cursorPos < text.length()) {
      text.insert(cursorPos, key);
      emptyFlag = false;
    } else if (cursorPos < maxChars + fieldStart) {
      text.append(key);
      emptyFlag = false;
    }
    cursorPos += 1;
    // A leading space, or any space under noSpaces, is removed again and the space tooltip is
    // triggered.
    if ((text.charAt(cursorPos - 1) == ' ') && ((cursorPos == 1) || (noSpaces))) {
      deleteChar();
      resetTouchTimer();
    }
    if (cursorPos < maxChars + fieldStart)
      return false;
    displayUpdated = true;

    return displayUpdated;
  }

  /**
   * Acts as backspace. With the cursor committed, it removes the character before the cursor and
   * steps back. While a character is cycling, it removes that character and the cursor stays. The
   * timers are reset so the next key starts a fresh character and password masking applies at
   * once.
   */
  public final void deleteChar() {
    if ((cursorPos <= fieldStart) && (!pendingAdvance)) return;
    changed = false;
    if (!pendingAdvance) {
      if (cursorPos > 0) {
        // Keeps a decimal point from becoming the first character.
        if ((allowDecimal) && (cursorPos == 1) && (text.length() > 1) && (text.charAt(1) == '.'))
          return;
        cursorPos--;
        text.deleteCharAt(cursorPos);
      }
    } else if (text.length() > cursorPos) {
      text.deleteCharAt(cursorPos);
    }
    pendingAdvance = false;
    lastEditTime = 0L;
    lastKeyTime = 0L;
    // An emptied field raises emptyFlag. Otherwise, a space left at the start, or any space under
    // noSpaces, is stepped over and removed by the recursive call, which also triggers the
    // tooltip.
    if (text.length() == 0) {
      emptyFlag = true;
    } else if ((cursorPos < text.length()) && (text.charAt(cursorPos) == ' ') && ((cursorPos == 0) || (noSpaces))) {
      cursorPos += 1;
      deleteChar();
      resetTouchTimer();
    }
  }

  public final void paint() {
    BitmapFont.ready = true;
    if (columns < 0) columns = maxChars;

    applyAnchor();

    // Two overlapping rectangles leave the four corner pixels unpainted, giving a rounded outline.
    if (selected) {
      BitmapFont.graphics.setColor(16711680);
      BitmapFont.graphics.fillRect(1, 0, width - 2, height);
      BitmapFont.graphics.fillRect(0, 1, width, height - 2);
      BitmapFont.graphics.setColor(16777215);
    } else {
      if (hasBorder) {
        BitmapFont.graphics.setColor(ListRow.backColor);
        BitmapFont.graphics.drawRect(-1, -1, width + 1, height + 1);
      }
      BitmapFont.graphics.setColor(16248530);
    }
    BitmapFont.graphics.fillRect(2, 2, width - 4, height - 4);

    // The top and left edges get one colour and the bottom and right edges another, drawing a
    // bevel.
    BitmapFont.graphics.setColor(1446410);
    BitmapFont.graphics.drawLine(2, 1, width - 3, 1);
    BitmapFont.graphics.drawLine(1, 2, 1, height - 3);

    BitmapFont.graphics.setColor(10785384);
    BitmapFont.graphics.drawLine(2, height - 2, width - 3, height - 2);

    BitmapFont.graphics.drawLine(width - 2, 2, width - 2, height - 3);

    // The case icon, frame lastKeyboardCase of image iconIndex, sits at the top right while the
    // field is focused and active, unless MainCanvas.fullKeyboard is set.
    if ((focused) && (iconIndex > -1) && (active)) {
      selectKeySet();
      if (inputMode != 0) {
        int keyboardCase = this.keyboardCase;
        if (lastKeyboardCase != keyboardCase) emptyFlag = true;

        lastKeyboardCase = keyboardCase;
      }
      if (emptyFlag)
        BitmapFont.graphics.setColor(16711680);
      else {
        BitmapFont.graphics.setColor(13421772);
      }
      if (!MainCanvas.fullKeyboard) {
        BitmapFont.graphics.fillRect(width - BitmapFont.glyphWidth(0, iconIndex) - 2, 2, BitmapFont.glyphWidth(0, iconIndex), BitmapFont.fontImages[iconIndex].getHeight());

        BitmapFont.drawChar(iconIndex, lastKeyboardCase, width - 2, 2, 24);
      }

    }

    StringBuffer buf = new StringBuffer(text.toString());

    // Masking works on a copy: every character becomes '*' except the one at lastCursor, which
    // stays visible until multiTapTimeout has passed since lastEditTime.
    if ((isPassword)) {
      for (int x = 0; x < buf.length(); x++) {
        if ((x != lastCursor) || (System.currentTimeMillis() - lastEditTime >= multiTapTimeout)) {
          buf.setCharAt(x, '*');
        }
      }

    }

    // Pixel width of the text up to the caret, including the cycling character when pendingAdvance
    // is set.
    int scrollWidth = BitmapFont.stringWidth(buf.toString().substring(0, pendingAdvance ? cursorPos + 1 : cursorPos), fontId);

    // Scrolls by at most one quarter-width step per paint. With width 61 and padding 3 the visible
    // span is 51, so a caret at 60 px moves scrollOffset to 15. A caret less than 30 px right of
    // scrollOffset scrolls back by 15, never below 0.
    if (focused) {
      if (scrollWidth - scrollOffset > width - 4 - (padding << 1)) {
        scrollOffset += (width >> 2);
      }
      if (scrollWidth - scrollOffset < (width >> 1)) {
        scrollOffset -= (width >> 2);
        if (scrollOffset < 0) {
          scrollOffset = 0;
        }
      }
    } else {
      scrollOffset = 0;
    }

    int padx = 0;

    // The clip is saved because clipRect only narrows it; it is restored after the text so later
    // drawing is not cut off.
    int clipTempX = BitmapFont.graphics.getClipX();
    int clipTempY = BitmapFont.graphics.getClipY();
    int clipTempH = BitmapFont.graphics.getClipHeight();
    int clipTempW = BitmapFont.graphics.getClipWidth();

    // When the text is scrolled, a marker is drawn at the left, and padx keeps the text clip clear
    // of it.
    if (scrollOffset > 0) {
      padx = 8 + padding;
      BitmapFont.graphics.setColor(6710886);
      BitmapFont.graphics.fillRect(padding + 5, padding, 1, height - (padding << 1));
      for (int i = 0; i < 3; i++) {
        BitmapFont.graphics.drawLine(padding + i + 2, (height >> 1) - i, padding + i + 2, (height >> 1) + i);
      }

    }

    BitmapFont.graphics.clipRect(padx, 2, width - 4 - padx, height - 4);
    BitmapFont.drawString(fontId, buf.toString(), padding - scrollOffset + 2, height >> 1, 6);
    BitmapFont.graphics.setClip(clipTempX, clipTempY, clipTempW, clipTempH);

    if ((focused) && (!pendingAdvance) && (active)) {
      // The caret shows for 400 ms of every 600; when no text precedes it, it sits one pixel left.
      if (System.currentTimeMillis() % 600L > 200L) {
        if ((scrollWidth == 0)) {
          scrollWidth = -1;
        }
        BitmapFont.graphics.setColor(0);
        BitmapFont.graphics.fillRect(scrollWidth + padding - scrollOffset + 2, padding + 2, cursorWidth, height - 4 - (padding << 1));
      }
    }
    // Commits a cycling character once multiTapTimeout passes with no key, applying the same space
    // rule as insertChar. Timed commits therefore happen only while paint keeps being called.
    if ((inputMode != 0) && (pendingAdvance) && (System.currentTimeMillis() - lastKeyTime > multiTapTimeout)) {
      pendingAdvance = false;
      if ((cursorPos < text.length()) && (cursorPos < maxChars + fieldStart)) {
        cursorPos += 1;
        if ((text.charAt(cursorPos - 1) == ' ') && ((cursorPos == 1) || (noSpaces))) {
          deleteChar();
          resetTouchTimer();
        }
      }
    }
  }

  /**
   * Empties both the text and the prefix and drops any cycling character.
   */
  public final void clear() {
    text.delete(0, text.length());
    cursorPos = 0;
    fieldStart = 0;
    pendingAdvance = false;
    lastKeyTime = 0L;
  }

  /**
   * The first trigger after changed is cleared drops the cached tooltip so it is rebuilt. Every
   * trigger restarts showTooltip's four-second window.
   */
  private void resetTouchTimer() {
    if (!changed) {
      tooltip = null;
      changed = true;
    }
    lastTouchTime = System.currentTimeMillis();
  }

  /**
   * Draws the space warning for four seconds after the last trigger. The graphics translation is
   * cleared first, so drawX and drawY are taken as absolute coordinates. The box sits above the
   * field with an arrow toward it, or below if it would start above y 2.
   */
  public final void showTooltip(int drawX, int drawY) {
    if (System.currentTimeMillis() - lastTouchTime > 4000L) {
      changed = false;
      return;
    }
    int arrowSize = BitmapFont.fontIndex < 240 ? 5 : 10;
    int fontID = fontId;
    int wrapPct = (BitmapFont.fontIndex << 3) / 10;
    if (tooltip == null) {
      tooltip = new TextSprite(spaceError, wrapPct, fontID);
    }

    int padding = BitmapFont.fontImages[fontID].getHeight() >> 1;
    int tooltipWidth = tooltip.width + padding;
    int tooltipHeight = tooltip.height + padding;
    int posX = drawX;
    int posY = 0;

    // Keeps the box inside the BitmapFont.fontIndex right edge: drawX 200 with width 60 against
    // 240 shifts posX to 180.
    if (posX + tooltipWidth >= BitmapFont.fontIndex) posX -= posX + tooltipWidth - BitmapFont.fontIndex;
    posY = drawY - tooltipHeight - arrowSize;
    boolean isAbove = true;
    if (posY < 2) {
      posY = drawY + height + arrowSize;
      isAbove = false;
    }
    BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());
    BitmapFont.graphics.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);

    BitmapFont.graphics.setColor(0);
    // Two offset rectangles in colour 0 form a one-pixel border with the corners cut.
    BitmapFont.graphics.fillRect(posX - 1, posY, tooltipWidth + 2, tooltipHeight);
    BitmapFont.graphics.fillRect(posX, posY - 1, tooltipWidth, tooltipHeight + 2);

    BitmapFont.graphics.setColor(tooltipColor);
    BitmapFont.graphics.fillRect(posX, posY, tooltipWidth, tooltipHeight);

    BitmapFont.graphics.translate(posX + (padding >> 1), posY + (padding >> 1));
    tooltip.paint();
    BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());

    // The arrow is filled row by row in tooltipColor and then outlined. Above the box it narrows
    // downward toward the field; below the box its point faces up.
    if (isAbove == true) {
      int startX = drawX + arrowSize;
      int startY = posY + tooltipHeight;
      for (int y = 0; y < arrowSize; y++) {
        BitmapFont.graphics.drawLine(startX, startY + y, startX + arrowSize - y - 1, startY + y);
      }

      BitmapFont.graphics.setColor(0);
      BitmapFont.graphics.drawLine(startX, startY, startX, startY + arrowSize - 1);
      BitmapFont.graphics.drawLine(startX, startY + arrowSize - 1, startX + arrowSize - 1, startY);
    } else {
      int startX = drawX + arrowSize;
      int startY = posY - arrowSize;
      for (int y = 0; y < arrowSize; y++) {
        BitmapFont.graphics.drawLine(startX, startY + y, startX + y, startY + y);
      }
      BitmapFont.graphics.setColor(0);
      BitmapFont.graphics.drawLine(startX, startY, startX, startY + arrowSize - 1);
      BitmapFont.graphics.drawLine(startX, startY, startX + arrowSize - 1, startY + arrowSize - 1);
    }
  }
}
