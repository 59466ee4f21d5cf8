package game.blackjack;

import app.command.Command2;
import app.net.ResponseParser;
import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.GameScreen;
import app.text.MainCanvas;
import app.text.Sprite;
import app.text.TextSprite;

import game.GameSettings;
import game.action.GoToScreenAction;
import game.org.GameState;
import game.org.GameState2;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import net.valsarex.HttpRequestQueue;
import net.valsarex.ResponseCallback;

/**
 * The blackjack table, canvas screen GameState2.stateGame: the dealer's hand, the player's hand
 * and split hand, the balance, the stake, and the buttons Deal / Bet+ / Bet- (keys 1, 2, 3)
 * between rounds and Hit / Double or Split / Stand during one, Insurance on the right soft key.
 * Each move goes to the server's blackjack.aspx as "spin6~LI~GUID~verb~bet~" through the
 * request queue. In the Game Tour the queue is offline and asks offlineResponse(), which plays the
 * same rules on a local deck and answers in the same format. The format is described at the top
 * of stubs/BlackjackDealer.java.
 */
public class BlackjackTable extends GameScreen implements ResponseCallback {
  /** Card value the replies use for a card that lies face down. */
  private static final int FACE_DOWN = 52;
  /** Cards a hand can hold. */
  private static final int MAX_HAND = 11;

  public static Form2 screen;
  public static int betAmount;
  public static int baseX;
  public static int[] baseOffsets;

  /** The balance in cents, stakes already taken off. */
  private static long credits;
  /** Cents staked in the running round. */
  private static int staked;
  /** The verb of the request being sent, and its action code. */
  private static String status = "";
  private static int action;
  private static boolean waiting;
  private static boolean tour;
  private static boolean noticeVisible;
  private static boolean balanceDue;
  /** Hand to play: 1 main hand, 2 split hand, -1 none. */
  private static int activeHand = -1;
  private static boolean split;
  private static boolean insuranceOffered;

  /** Cards per slot (0 dealer, 1 hand, 2 split hand), their values and how many are on the table. */
  private static AnimatedCard[][] cards = new AnimatedCard[GameState2.HANDS_LIMIT][MAX_HAND];
  private static int[][] values = new int[GameState2.HANDS_LIMIT][MAX_HAND];
  private static int[] dealt = new int[GameState2.HANDS_LIMIT];
  private static int[] shown = new int[GameState2.HANDS_LIMIT];
  /** Steps still to animate, in order: a card flying in, or (reveal) the hole card turning over. */
  private static int[] stepSlot = new int[40];
  private static int[] stepIndex = new int[40];
  private static boolean[] stepReveal = new boolean[40];
  private static int stepCount;
  private static int stepNext;

  private static Command2 dealCommand = new DealAction();
  private static Command2 hitCommand = new HitAction();
  private static Command2 stayCommand = new StayAction();
  private static Command2 splitCommand = new SplitAction();
  private static Command2 doubleCommand = new DoubleAction();
  private static Command2 insureCommand = new InsureAction();
  private static Command2 modeCommand = new HitCheckAction();
  private static Command2 betCommand = new BetAdjustAction();
  private static Event insuranceKey;
  private static Event splitKey;
  /** What a pointer press hit: a button 1..3, 4 the left soft key, 5 the right one, -1 nothing. */
  private static int touched = -1;
  private static boolean swallowRelease;

  /** The local dealer of the Game Tour. */
  private static Random random = new Random();
  private static int[] deck = new int[52];
  private static int deckPos;
  private static int[][] hand = new int[GameState2.HANDS_LIMIT][MAX_HAND];
  private static int[] count = new int[GameState2.HANDS_LIMIT];
  private static long[] stake = new long[GameState2.HANDS_LIMIT];
  private static long insurance;
  private static int turn = -1;
  private static boolean dealerOpen;
  private static boolean wasSplit;
  private static boolean fresh;

  public BlackjackTable() {
    int height = BitmapFont.defaultSpacing;
    baseOffsets = new int[GameState2.HANDS_LIMIT];
    baseOffsets[0] = height * 14 / 100;
    baseOffsets[1] = height * 40 / 100;
    baseOffsets[2] = height * 58 / 100;
    // Eleven cards overlapping by 15 px fit the width.
    baseX = (BitmapFont.fontIndex - GameState2.cardWidth - (MAX_HAND - 1) * 15) / 2;
    screen = new Form2(4);
    TextSprite hint = new TextSprite(GameState2.helpText, BitmapFont.fontIndex, 11);
    hint.anchor = 17;
    screen.add(hint, BitmapFont.fontIndex >> 1, baseOffsets[1]);
    Event deal = new Event(5, dealCommand);
    int buttonY = 304 - deal.height - 4;
    screen.add(deal, BitmapFont.fontIndex / 4, buttonY);
    screen.add(new Event(6, betCommand), BitmapFont.fontIndex / 2, buttonY);
    screen.add(new Event(7, betCommand), BitmapFont.fontIndex * 3 / 4, buttonY);
    screen.leftSoftKey = new Event(0, new GoToScreenAction(GameState2.stateInfo));
    screen.rightSoftKey = null;
    screen.focus = 1;
    insuranceKey = new Event(19, insureCommand);
    splitKey = new Event(18, splitCommand);
    betAmount = BetOptions.selected;
    GameState2.handOver = true;
    GameState2.tableReady = true;
    GameState.returnScreen = GameState2.stateGame;
  }

  /** Entering the table: the Game Tour when not logged in, real play otherwise. */
  public void activate() {
    boolean wasTour = tour;
    tour = !GameState.isLoggedIn;
    if (tour != wasTour) {
      // A round or balance of the other mode is dropped.
      balanceDue = false;
      if (!GameState2.handOver) {
        setLocked(false);
        GameState2.handOver = true;
        GameState2.tableReady = true;
      }
    }
    HttpRequestQueue.offline = tour;
    GameState.isCardEnabled = tour;
    // The tour notice greets a player coming from the menu, not one coming back from a message.
    noticeVisible = tour && BlackjackGame.currentScreen == BlackjackGame.mainMenu;
    if (GameState2.handOver && !waiting && !balanceDue) {
      credits = BitmapFont.parseCentsLong(GameState2.startingCredits);
      GameState.setBalance(credits);
    }
    betAmount = BitmapFont.parseCents(GameState2.betSprite.sideText);
    BetOptions.selected = betAmount;
    GameState.returnScreen = GameState2.stateGame;
    BlackjackGame.currentScreen = BlackjackGame.mainMenu;
    MainCanvas.setIdleTimeout(40);
    updateView();
  }

  public void paint() {
    if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
      BlackjackGame.showKeypadWarning();
      return;
    }
    Graphics g = BitmapFont.graphics;
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
    g.setColor(GameState.backgroundColor);
    g.fillRect(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
    if (GameState2.wallpaper != null) {
      g.drawImage(GameState2.wallpaper, 0, 0, 20);
    }
    if (GameState2.deckCoverImage != null) {
      // The cards fly in from the top right, where the deck lies.
      g.drawImage(GameState2.deckCoverImage, BitmapFont.fontIndex, 15, 24);
    }
    if (GameState2.chipImage != null) {
      g.drawImage(GameState2.chipImage, GameSettings.lookupLevels[0], GameSettings.lookupLevels[1], 20);
      g.drawImage(GameState2.chipImage, 105, GameSettings.lookupLevels[1], 20);
    }
    GameState.drawBalance(true, true, false);
    BitmapFont.drawString(10, BitmapFont.formatCentsFixed(GameState2.handOver ? betAmount : staked), 105 + (GameSettings.lookupLevels[2] >> 1), 23, 3);

    advanceSteps();
    for (int slot = 0; slot < GameState2.HANDS_LIMIT; slot++) {
      for (int i = 0; i < shown[slot]; i++) {
        cards[slot][i].paint();
      }
      if (shown[slot] > 0) {
        int y = baseOffsets[slot] + (slot == 1 ? GameSettings.selectedIndex : 0) + (GameState2.cardHeight >> 1);
        int x = baseX + (shown[slot] - 1) * 15 + (slot == 2 ? 7 : 0);
        BitmapFont.drawString(10, String.valueOf(total(values[slot], shown[slot])), x + GameState2.cardWidth + 4, y, 18);
        if (split && slot == activeHand && !GameState2.handOver && GameState2.arrowImage != null) {
          g.drawImage(GameState2.arrowImage, baseX + (slot == 2 ? 7 : 0) - 2, y, 10);
        }
      }
    }
    if (insuranceOffered && GameState2.tableReady && !waiting) {
      int y = baseOffsets[0] + GameState2.cardHeight + 4;
      if (GameState2.insuranceImage != null) {
        g.drawImage(GameState2.insuranceImage, BitmapFont.fontIndex >> 1, y, 17);
      }
      BitmapFont.drawString(10, GameState2.insuranceLabel, BitmapFont.fontIndex >> 1, y, 17);
    }

    for (int i = 0; i < 4; i++) {
      if (i == 0 && !(GameState.keypadHints == 1 && GameState2.showHints && GameState2.handOver)) {
        continue;
      }
      g.translate(screen.positions[i][0] - g.getTranslateX(), screen.positions[i][1] - g.getTranslateY());
      screen.items[i].paint();
    }
    if (screen.leftSoftKey != null) {
      g.translate(GameState.menuRowOffsets[0] - g.getTranslateX(), 304 - g.getTranslateY());
      screen.leftSoftKey.paint();
    }
    if (screen.rightSoftKey != null) {
      g.translate(GameState.menuRowOffsets[3] - g.getTranslateX(), 304 - g.getTranslateY());
      screen.rightSoftKey.paint();
    }
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    MainCanvas.drawSeparators();
    if (noticeVisible) {
      GameState.drawTourNotice();
    }
    // Cards, the balance and the tour marquee move, so every frame is drawn.
    BitmapFont.ready = true;
  }

  /** Starts the next step once the one before has landed; all landed makes the table ready. */
  private static void advanceSteps() {
    if (stepNext > 0 && !stepDone(stepNext - 1)) {
      return;
    }
    if (stepNext < stepCount) {
      int slot = stepSlot[stepNext];
      int i = stepIndex[stepNext];
      AnimatedCard card = cards[slot][i];
      if (stepReveal[stepNext]) {
        card.value = values[slot][i];
        card.state = 0;
        card.frame = 0;
        GameState2.dealerPeeked = true;
      } else {
        shown[slot] = i + 1;
        card.play();
      }
      stepNext++;
    } else if (!GameState2.tableReady) {
      GameState2.tableReady = true;
      if (balanceDue) {
        balanceDue = false;
        GameState.setBalance(credits);
      }
      updateView();
    }
  }

  private static boolean stepDone(int step) {
    AnimatedCard card = cards[stepSlot[step]][stepIndex[step]];
    return card.isFinished() && card.state != 0;
  }

  public void handleKeyPressed(int key) {
    if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
      return;
    }
    if (noticeVisible) {
      noticeVisible = false;
      swallowRelease = true;
      return;
    }
    if (key >= 49 && key <= 51) {
      select(key - 48);
      screen.items[key - 48].active = true;
    } else if (key == 2 || key == 5) {
      int i = screen.focus;
      do {
        i += key == 2 ? -1 : 1;
      } while (i >= 1 && i <= 3 && !screen.items[i].visible);
      if (i >= 1 && i <= 3) {
        select(i);
      }
    } else if (key == 8) {
      screen.items[screen.focus].active = true;
    } else if (key == 3 && screen.leftSoftKey != null) {
      screen.leftSoftKey.active = true;
    } else if (key == 4 && screen.rightSoftKey != null) {
      screen.rightSoftKey.active = true;
    }
  }

  public void handleKeyReleased(int key) {
    for (int i = 1; i < 4; i++) {
      screen.items[i].active = false;
    }
    if (screen.leftSoftKey != null) {
      screen.leftSoftKey.active = false;
    }
    if (screen.rightSoftKey != null) {
      screen.rightSoftKey.active = false;
    }
    if (swallowRelease) {
      swallowRelease = false;
      return;
    }
    if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
      return;
    }
    if (key >= 49 && key <= 51) {
      run(screen.items[key - 48]);
    } else if (key == 8) {
      run(screen.items[screen.focus]);
    } else if (key == 3) {
      run(screen.leftSoftKey);
    } else if (key == 4) {
      run(screen.rightSoftKey);
    }
  }

  public void handlePointerPressed(int x, int y) {
    if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
      return;
    }
    if (noticeVisible) {
      noticeVisible = false;
      touched = -1;
      return;
    }
    touched = -1;
    for (int i = 1; i < 4; i++) {
      if (hit(screen.items[i], screen.positions[i][0], screen.positions[i][1], x, y)) {
        touched = i;
        select(i);
        screen.items[i].active = true;
      }
    }
    if (hit(screen.leftSoftKey, GameState.menuRowOffsets[0], 304, x, y)) {
      touched = 4;
      screen.leftSoftKey.active = true;
    } else if (hit(screen.rightSoftKey, GameState.menuRowOffsets[3], 304, x, y)) {
      touched = 5;
      screen.rightSoftKey.active = true;
    }
  }

  public void handlePointerReleased(int x, int y) {
    int i = touched;
    touched = -1;
    handleKeyReleased(0);
    if (i > 0 && i < 4) {
      run(screen.items[i]);
    } else if (i == 4) {
      run(screen.leftSoftKey);
    } else if (i == 5) {
      run(screen.rightSoftKey);
    }
  }

  private static boolean hit(Sprite item, int cx, int cy, int x, int y) {
    return item != null && Math.abs(x - cx) <= item.width >> 1 && Math.abs(y - cy) <= item.height >> 1;
  }

  private static void select(int i) {
    screen.items[screen.focus].selected = false;
    screen.focus = i;
    screen.items[i].selected = true;
  }

  private static void run(Sprite item) {
    if (item != null && item.visible && item.command != null) {
      for (int i = 1; i < 4; i++) {
        if (screen.items[i] == item) {
          select(i);
        }
      }
      item.command.execute();
    }
  }

  /** A reply of the queue: the table after the move (format: stubs/BlackjackDealer.java). */
  public void onResponse(String response) {
    try {
      ResponseParser parser = new ResponseParser(response);
      String key = parser.next();
      if (key.equals(status + "-ok")) {
        long balance = Long.parseLong(parser.next());
        String[] lists = { parser.next(), parser.next(), parser.next() };
        int active = Integer.parseInt(parser.next());
        int options = Integer.parseInt(parser.next());
        int[][] update = new int[GameState2.HANDS_LIMIT][];
        for (int slot = 0; slot < GameState2.HANDS_LIMIT; slot++) {
          Vector parts = BitmapFont.splitText(lists[slot], ",");
          update[slot] = new int[lists[slot].length() == 0 ? 0 : parts.size()];
          for (int i = 0; i < update[slot].length; i++) {
            update[slot][i] = Integer.parseInt((String) parts.elementAt(i));
          }
        }
        credits = balance;
        balanceDue = true;
        GameState2.tableReady = false;
        // The first two cards of each hand come in dealing order, then the rest hand by hand,
        // the dealer (turning his hole card first) last.
        for (int i = 0; i < 2; i++) {
          for (int k = 1; k < 4; k++) {
            if (i < update[k % 3].length) {
              placeCard(k % 3, i, update[k % 3][i], false);
            }
          }
        }
        for (int k = 1; k < 4; k++) {
          for (int i = 0; i < update[k % 3].length; i++) {
            placeCard(k % 3, i, update[k % 3][i], true);
          }
        }
        activeHand = active;
        GameState2.doubleAllowed = (options & 1) != 0;
        GameState2.splitAllowed = (options & 2) != 0;
        insuranceOffered = (options & 4) != 0;
        if (!HttpRequestQueue.offline) {
          GameState.lastTimestamp = System.currentTimeMillis();
        }
        waiting = false;
        if (active == -1) {
          GameState2.handOver = true;
          setLocked(true);
          BlackjackGame.updateLogin(true);
        }
        updateView();
      } else if (key.equals(status + "-error")) {
        fail(parser.next(), parser.next());
      } else {
        fail(null, "");
      }
    } catch (Exception e) {
      fail(null, "");
    }
  }

  /** A card of a reply: a new card flies in, a face-down card that now has a value turns over. */
  private static void placeCard(int slot, int i, int value, boolean reveal) {
    if (i < dealt[slot]) {
      if (reveal && values[slot][i] == FACE_DOWN && value != FACE_DOWN) {
        values[slot][i] = value;
        addStep(slot, i, true);
      }
      return;
    }
    values[slot][i] = value;
    AnimatedCard card = new AnimatedCard(slot, i, value);
    if (value == FACE_DOWN) {
      card.state = 2;
      card.frame = -1;
    }
    cards[slot][i] = card;
    dealt[slot] = i + 1;
    addStep(slot, i, false);
  }

  private static void addStep(int slot, int i, boolean reveal) {
    stepSlot[stepCount] = slot;
    stepIndex[stepCount] = i;
    stepReveal[stepCount] = reveal;
    stepCount++;
  }

  public void onError(String error) {
    fail(error, "");
  }

  /** The round is abandoned and the error shown with the contact option. */
  private static void fail(String message, String contact) {
    waiting = false;
    setLocked(false);
    GameState2.handOver = true;
    GameState2.tableReady = true;
    BlackjackGame.updateLogin(true);
    BlackjackGame.restartGame(message, contact);
  }

  /** The reply of the Game Tour, from the local dealer. */
  public String offlineResponse() {
    switch (action) {
      case 1:
        for (int i = 0; i < 52; i++) {
          deck[i] = i;
        }
        for (int i = 51; i > 0; i--) {
          int j = (random.nextInt() & 0x7fffffff) % (i + 1);
          int card = deck[i];
          deck[i] = deck[j];
          deck[j] = card;
        }
        deckPos = 0;
        count[0] = count[1] = count[2] = 0;
        stake[1] = betAmount;
        stake[2] = 0;
        insurance = 0;
        dealerOpen = false;
        wasSplit = false;
        fresh = true;
        turn = 1;
        draw(1);
        draw(0);
        draw(1);
        draw(0);
        if (best(1) == 21) {
          finish();
        }
        break;
      case 3:
        fresh = false;
        draw(turn);
        if (best(turn) > 21 || count[turn] == MAX_HAND) {
          nextHand();
        }
        break;
      case 4:
        nextHand();
        break;
      case 5:
        // The stake of the second hand was taken by showBet.
        hand[2][0] = hand[1][1];
        count[1] = 1;
        count[2] = 1;
        stake[2] = stake[1];
        wasSplit = true;
        fresh = false;
        draw(1);
        draw(2);
        break;
      case 6:
        fresh = false;
        stake[turn] += stake[turn];
        draw(turn);
        nextHand();
        break;
      case 7:
        // Insurance costs half the bet; against a dealer's blackjack it returns 3 times that.
        insurance = stake[1] / 2;
        credits -= insurance;
        if (best(0) == 21) {
          credits += 3 * insurance;
          finish();
        }
        break;
    }
    return "spin6~" + status + "-ok~" + credits + "~" + list(0) + "~" + list(1) + "~" + list(2) + "~" + turn + "~" + options() + "~";
  }

  private static void draw(int slot) {
    hand[slot][count[slot]++] = deck[deckPos++];
  }

  private static void nextHand() {
    if (turn == 1 && wasSplit) {
      turn = 2;
    } else {
      finish();
    }
  }

  /** The dealer turns his hole card, draws to 17 unless every hand is settled, and pays. */
  private static void finish() {
    turn = -1;
    dealerOpen = true;
    int hands = wasSplit ? 2 : 1;
    boolean draws = false;
    for (int s = 1; s <= hands; s++) {
      draws |= best(s) <= 21 && !blackjack(s);
    }
    while (draws && best(0) < 17 && count[0] < MAX_HAND) {
      draw(0);
    }
    for (int s = 1; s <= hands; s++) {
      int player = best(s);
      int dealer = best(0);
      boolean dealerBlackjack = count[0] == 2 && dealer == 21;
      if (blackjack(s)) {
        credits += dealerBlackjack ? stake[s] : stake[s] + stake[s] * 3 / 2;
      } else if (!dealerBlackjack && player <= 21) {
        if (dealer > 21 || player > dealer) {
          credits += 2 * stake[s];
        } else if (player == dealer) {
          credits += stake[s];
        }
      }
    }
  }

  private static boolean blackjack(int slot) {
    return !wasSplit && count[slot] == 2 && best(slot) == 21;
  }

  private static int best(int slot) {
    return total(hand[slot], count[slot]);
  }

  /** Best total of the first n cards: aces count 11 when that does not bust; face-down adds 0. */
  private static int total(int[] cardValues, int n) {
    int sum = 0;
    boolean ace = false;
    for (int i = 0; i < n; i++) {
      if (cardValues[i] == FACE_DOWN) {
        continue;
      }
      int rank = cardValues[i] % 13;
      sum += rank == 0 || rank >= 10 ? 10 : rank;
      ace |= rank == 1;
    }
    return ace && sum + 10 <= 21 ? sum + 10 : sum;
  }

  /** Bit 1 double, 2 split, 4 insurance, for the hand to play, when the balance covers them. */
  private static int options() {
    if (turn < 0) {
      return 0;
    }
    int options = 0;
    int points = best(turn);
    if (count[turn] == 2 && !wasSplit && points >= 9 && points <= 11 && credits >= stake[turn]) {
      options |= 1;
    }
    if (turn == 1 && !wasSplit && count[1] == 2 && hand[1][0] % 13 == hand[1][1] % 13 && credits >= stake[1]) {
      options |= 2;
    }
    if (fresh && insurance == 0 && hand[0][0] % 13 == 1 && credits >= stake[1] / 2) {
      options |= 4;
    }
    return options;
  }

  private static String list(int slot) {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < count[slot]; i++) {
      if (i > 0) {
        text.append(',');
      }
      text.append(slot == 0 && i == 1 && !dealerOpen ? FACE_DOWN : hand[slot][i]);
    }
    return text.toString();
  }

  /** Split the pair on the table at once: the second card becomes the split hand. */
  static void prepareRound() {
    AnimatedCard card = new AnimatedCard(2, 0, values[1][1]);
    card.skipToEnd(100);
    card.state = 1;
    cards[2][0] = card;
    values[2][0] = values[1][1];
    dealt[1] = shown[1] = 1;
    dealt[2] = shown[2] = 1;
    split = true;
    activeHand = 1;
    GameState2.doubleAllowed = false;
    GameState2.splitAllowed = false;
  }

  /** After the first move the keypad help is no longer drawn. */
  static void clearHints() {
    GameState2.showHints = false;
  }

  static void setStatus(String s) {
    status = s;
  }

  /** One more stake goes on the table. */
  static void showBet(int v) {
    credits -= v;
    staked += v;
    BitmapFont.ready = true;
  }

  /** The balance after the stakes. */
  static int getCredits() {
    return (int) credits;
  }

  /** Sends the move named by setStatus; code 1 deal, 3 hit, 4 stay, 5 split, 6 double, 7 insure. */
  static void setAction(int a) {
    action = a;
    waiting = true;
    if (a == 1) {
      GameState2.handOver = false;
    }
    if (a == 7) {
      GameState2.insuranceTaken = true;
    }
    insuranceOffered = false;
    updateView();
    HttpRequestQueue.offline = tour;
    HttpRequestQueue.instance.enqueue(GameState.loginName + "blackjack.aspx?spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~" + status + "~" + betAmount + "~", (ResponseCallback) MainCanvas.screens[GameState2.stateGame]);
  }

  /** Whether the bet can be placed; if not, the credit or bet exceeded message is shown. */
  static boolean canDeal() {
    if (waiting) {
      return false;
    }
    if (credits >= betAmount) {
      return true;
    }
    GameState.returnScreen = GameState2.stateGame;
    BlackjackGame.currentScreen = BlackjackGame.emptyScreen;
    if (credits < BetOptions.amounts[0]) {
      BlackjackGame.showBetLimit();
    } else {
      // Back returns to the table with the minimum bet in place.
      betAmount = BetOptions.amounts[0];
      refreshSelection();
      BlackjackGame.showBetExceeded();
    }
    return false;
  }

  /** Locked keeps a finished round on the table; unlocked clears it for the next deal. */
  static void setLocked(boolean b) {
    GameState2.betLocked = b;
    if (!b) {
      for (int slot = 0; slot < GameState2.HANDS_LIMIT; slot++) {
        dealt[slot] = 0;
        shown[slot] = 0;
      }
      stepCount = 0;
      stepNext = 0;
      staked = 0;
      split = false;
      activeHand = -1;
      insuranceOffered = false;
      GameState2.dealerPeeked = false;
      GameState2.insuranceTaken = false;
      GameState2.doubleAllowed = false;
      GameState2.splitAllowed = false;
    }
  }

  static void markDoubled() {
    GameState2.doubleAllowed = false;
  }

  /** The labels the middle button carries during a round: Double and Split. */
  static int doubleLabel() {
    return 10;
  }

  static int splitLabel() {
    return 18;
  }

  static void doubleDown() {
    doubleCommand.execute();
  }

  static void splitHand() {
    splitCommand.execute();
  }

  /** Labels, commands and enabled state of the buttons for the phase of the round. */
  static void updateView() {
    boolean on = !waiting && GameState2.tableReady;
    Sprite[] items = screen.items;
    if (GameState2.handOver) {
      items[1].textIndex = 5;
      items[1].command = dealCommand;
      items[2].textIndex = 6;
      items[2].command = betCommand;
      items[3].textIndex = 7;
      items[3].command = betCommand;
      items[2].visible = on;
      screen.rightSoftKey = null;
    } else {
      items[1].textIndex = 16;
      items[1].command = hitCommand;
      items[2].textIndex = GameState2.doubleAllowed ? doubleLabel() : splitLabel();
      items[2].command = modeCommand;
      items[3].textIndex = 17;
      items[3].command = stayCommand;
      items[2].visible = on && (GameState2.doubleAllowed || GameState2.splitAllowed);
      // Insurance, or Split when the middle button already offers Double.
      screen.rightSoftKey = insuranceOffered ? insuranceKey : GameState2.doubleAllowed && GameState2.splitAllowed ? splitKey : null;
    }
    items[1].visible = on;
    items[3].visible = on;
    insuranceKey.visible = on;
    splitKey.visible = on;
    screen.leftSoftKey.visible = !waiting;
    if (!items[screen.focus].visible && items[1].visible) {
      select(1);
    }
    BitmapFont.ready = true;
  }

  static void refreshSelection() {
    BetOptions.selected = betAmount;
    GameState2.updateBetList(false);
  }

  /** The bet changed: it becomes the selected bet and is drawn. */
  static void redrawTable() {
    BetOptions.selected = betAmount;
    BitmapFont.ready = true;
  }
}
