package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.blackjack.BlackjackGame;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: Invite a Friend, with the server's texts, the preview, send-ok and the errors. */
public class InviteTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  static String shown() {
    return texts(BlackjackGame.currentScreen).toString();
  }

  @Test
  public void inviteAFriendPreviewsAndSends() throws Exception {
    choose("Invite a Friend");
    waitForText("Invite a friend to play Blackjack on the phone.");
    List<String> invite = texts(BlackjackGame.currentScreen);
    assertEquals("INVITE A FRIEND", invite.get(0));
    // The server's country code fills the first field, focused; the friend's number is next.
    assertEquals("+44", invite.get(3));
    assertEquals(3, BlackjackGame.currentScreen.focus);
    assertEquals("", invite.get(4));
    press(DOWN);
    assertEquals(4, BlackjackGame.currentScreen.focus);

    // An empty field stops before the preview.
    press(SOFT_LEFT);
    assertEquals("INPUT ERROR", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(shown(), shown().contains("Some fields are incomplete."));
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.inviteScreen, BlackjackGame.currentScreen);

    // The preview shows the server's message; the server turns down a number that is not one.
    type("12");
    press(SOFT_LEFT);
    assertEquals(BlackjackGame.invitePreview, BlackjackGame.currentScreen);
    assertTrue(shown(), shown().contains("A friend invites you to play Blackjack: http://127.0.0.1:"));
    press(SOFT_LEFT);
    waitForText("The mobile number 12 is not valid.");
    assertEquals("INVITE A FRIEND", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(shown(), shown().contains("Error Code: 301"));
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.inviteScreen, BlackjackGame.currentScreen);

    type("2222222");
    press(SOFT_LEFT);
    assertEquals(BlackjackGame.invitePreview, BlackjackGame.currentScreen);
    press(SOFT_LEFT);
    waitForText("Thank you. Your message has been sent.");
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.mainMenu, BlackjackGame.currentScreen);
  }
}
