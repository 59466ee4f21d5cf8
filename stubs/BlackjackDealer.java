// A stand-in for the casino server's blackjack table, not the real one: CasinoServer hands it
// the table's requests on blackjack.aspx, and it deals by the rules of the game's help pages
// (one 52-card deck shuffled for each game, the dealer stands on all 17, blackjack pays 3:2,
// insurance costs half the bet and pays 2:1, one split of equal denomination, double on 9 to 11
// and not after a split, up to 11 cards a hand). The client's Game Tour plays the same rules
// locally (game.blackjack.BlackjackTable.offlineResponse) and answers in the same format.
//
// Request (the decoded query, '~'-separated; fields[0] is "spin6"):
//   spin6~LI~GUID~<verb>~<bet>~
//   verb: deal | hit | stay | split | double | insure
//   bet:  the player's bet in cents. Only deal reads it; a split or double stakes the bet of the
//         main hand again, insurance costs half of it.
// Reply:
//   spin6~<verb>-ok~<balance>~<dealer>~<hand>~<split hand>~<turn>~<options>~
//   balance:  the account balance in cents after the move (stakes taken off, winnings added)
//   dealer, hand, split hand: the cards, comma-separated in dealing order, "" for none. A card is
//             0..51: suit = card / 13, rank = card % 13 with 1 Ace, 2..10, 11 Jack, 12 Queen,
//             0 King. 52 is the dealer's second card while it lies face down.
//   turn:     1 the main hand is to play, 2 the split hand, -1 the round is over (the dealer's
//             hand is complete and every hand is paid)
//   options:  for the hand to play, the sum of 1 Double, 2 Split, 4 Insurance
// Error:
//   spin6~<verb>-error~<message>~<code>
// Example: spin6~deal-ok~99000~17,52~3,29~~1~1~   then   spin6~stay-ok~101000~17,25,8~3,29~~-1~0~

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The blackjack table of the stand-in server: one round per session (the GUID field), the
 * account balance passed in by CasinoServer and updated in place.
 */
public class BlackjackDealer {
  static final int FACE_DOWN = 52;
  static final int MAX_HAND = 11;
  static final Map<String, Round> rounds = new HashMap<>();
  static final Random random = new Random();

  /** The cards and stakes of one session's round; slot 0 dealer, 1 hand, 2 split hand. */
  static class Round {
    int[] deck = new int[52];
    int deckPos;
    int[][] hand = new int[3][MAX_HAND];
    int[] count = new int[3];
    long[] stake = new long[3];
    long insurance;
    int turn = -1;
    boolean dealerOpen;
    boolean split;
    boolean fresh;
  }

  /** Answers one table request; balance[0] is the account balance in cents. */
  public static synchronized String handle(String[] fields, long[] balance) {
    String verb = field(fields, 3);
    Round r = rounds.get(field(fields, 2));
    if (verb.equals("deal")) {
      long bet;
      try {
        bet = Long.parseLong(field(fields, 4));
      } catch (NumberFormatException e) {
        bet = 0;
      }
      if (bet <= 0 || bet > balance[0]) {
        return error(verb, "Your bet exceeds your balance.", "301");
      }
      r = new Round();
      rounds.put(field(fields, 2), r);
      deal(r, bet, balance);
      return reply(verb, r, balance);
    }
    if (r == null || r.turn < 0) {
      return error(verb, "There is no game in progress.", "302");
    }
    int options = options(r, balance);
    switch (verb) {
      case "hit":
        r.fresh = false;
        draw(r, r.turn);
        if (best(r, r.turn) > 21 || r.count[r.turn] == MAX_HAND) {
          nextHand(r, balance);
        }
        break;
      case "stay":
        nextHand(r, balance);
        break;
      case "split":
        if ((options & 2) == 0) {
          return error(verb, "You cannot split this hand.", "303");
        }
        balance[0] -= r.stake[1];
        r.stake[2] = r.stake[1];
        r.hand[2][0] = r.hand[1][1];
        r.count[1] = 1;
        r.count[2] = 1;
        r.split = true;
        r.fresh = false;
        draw(r, 1);
        draw(r, 2);
        break;
      case "double":
        if ((options & 1) == 0) {
          return error(verb, "You cannot double down on this hand.", "303");
        }
        balance[0] -= r.stake[r.turn];
        r.stake[r.turn] += r.stake[r.turn];
        r.fresh = false;
        draw(r, r.turn);
        nextHand(r, balance);
        break;
      case "insure":
        if ((options & 4) == 0) {
          return error(verb, "You cannot take insurance now.", "303");
        }
        r.insurance = r.stake[1] / 2;
        balance[0] -= r.insurance;
        // The dealer looks at his hole card: with blackjack the insurance returns 3 times its
        // cost and the round ends, otherwise the hand goes on.
        if (best(r, 0) == 21) {
          balance[0] += 3 * r.insurance;
          finish(r, balance);
        }
        break;
      default:
        return error(verb, "Unknown request.", "304");
    }
    return reply(verb, r, balance);
  }

  /** A fresh shuffled deck, the bet taken, two cards each; a blackjack is paid at once. */
  static void deal(Round r, long bet, long[] balance) {
    for (int i = 0; i < 52; i++) {
      r.deck[i] = i;
    }
    for (int i = 51; i > 0; i--) {
      int j = random.nextInt(i + 1);
      int card = r.deck[i];
      r.deck[i] = r.deck[j];
      r.deck[j] = card;
    }
    balance[0] -= bet;
    r.stake[1] = bet;
    r.turn = 1;
    r.fresh = true;
    draw(r, 1);
    draw(r, 0);
    draw(r, 1);
    draw(r, 0);
    if (best(r, 1) == 21) {
      finish(r, balance);
    }
  }

  static void draw(Round r, int slot) {
    r.hand[slot][r.count[slot]++] = r.deck[r.deckPos++];
  }

  static void nextHand(Round r, long[] balance) {
    if (r.turn == 1 && r.split) {
      r.turn = 2;
    } else {
      finish(r, balance);
    }
  }

  /** The dealer turns his hole card, draws to 17 unless no hand needs it, and pays each hand. */
  static void finish(Round r, long[] balance) {
    r.turn = -1;
    r.dealerOpen = true;
    int hands = r.split ? 2 : 1;
    boolean draws = false;
    for (int s = 1; s <= hands; s++) {
      draws |= best(r, s) <= 21 && !blackjack(r, s);
    }
    while (draws && best(r, 0) < 17 && r.count[0] < MAX_HAND) {
      draw(r, 0);
    }
    int dealer = best(r, 0);
    boolean dealerBlackjack = r.count[0] == 2 && dealer == 21;
    for (int s = 1; s <= hands; s++) {
      int player = best(r, s);
      if (blackjack(r, s)) {
        balance[0] += dealerBlackjack ? r.stake[s] : r.stake[s] + r.stake[s] * 3 / 2;
      } else if (!dealerBlackjack && player <= 21) {
        if (dealer > 21 || player > dealer) {
          balance[0] += 2 * r.stake[s];
        } else if (player == dealer) {
          balance[0] += r.stake[s];
        }
      }
    }
  }

  /** Two cards worth 21 on an unsplit hand; a split Ace and ten is only 21. */
  static boolean blackjack(Round r, int slot) {
    return !r.split && r.count[slot] == 2 && best(r, slot) == 21;
  }

  /** Best total: face cards 10, an Ace 11 when that does not bust, else 1. */
  static int best(Round r, int slot) {
    int sum = 0;
    boolean ace = false;
    for (int i = 0; i < r.count[slot]; i++) {
      int rank = r.hand[slot][i] % 13;
      sum += rank == 0 || rank >= 10 ? 10 : rank;
      ace |= rank == 1;
    }
    return ace && sum + 10 <= 21 ? sum + 10 : sum;
  }

  /** The moves open to the hand to play that the balance covers. */
  static int options(Round r, long[] balance) {
    if (r.turn < 0) {
      return 0;
    }
    int options = 0;
    int points = best(r, r.turn);
    if (r.count[r.turn] == 2 && !r.split && points >= 9 && points <= 11 && balance[0] >= r.stake[r.turn]) {
      options |= 1;
    }
    if (r.turn == 1 && !r.split && r.count[1] == 2 && r.hand[1][0] % 13 == r.hand[1][1] % 13 && balance[0] >= r.stake[1]) {
      options |= 2;
    }
    if (r.fresh && r.insurance == 0 && r.hand[0][0] % 13 == 1 && balance[0] >= r.stake[1] / 2) {
      options |= 4;
    }
    return options;
  }

  static String reply(String verb, Round r, long[] balance) {
    return "spin6~" + verb + "-ok~" + balance[0] + "~" + list(r, 0) + "~" + list(r, 1) + "~" + list(r, 2) + "~" + r.turn + "~" + options(r, balance) + "~";
  }

  static String list(Round r, int slot) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < r.count[slot]; i++) {
      if (i > 0) {
        text.append(',');
      }
      text.append(slot == 0 && i == 1 && !r.dealerOpen ? FACE_DOWN : r.hand[slot][i]);
    }
    return text.toString();
  }

  static String error(String verb, String message, String code) {
    return "spin6~" + verb + "-error~" + message + "~" + code;
  }

  static String field(String[] fields, int i) {
    return i < fields.length ? fields[i] : "";
  }
}
