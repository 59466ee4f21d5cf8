package game;

import static org.junit.Assert.assertEquals;

import game.blackjack.BlackjackGame;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts, shows the loading screen and reaches the main menu. */
public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  @Test
  public void reachesTheMainMenu() {
    assertEquals(Arrays.asList("Play for Real", "Game Tour", "Options", "Banking", "More Games", "Invite a Friend", "Help & Support"),
        MidletHarness.texts(BlackjackGame.mainMenu).subList(0, 7));
  }

  @Test
  public void withoutAStoredRegistrationNoSettingsAreFetched() {
    org.junit.Assert.assertNull(game.org.GameState.cardExpiry); // see RegisteredStartTest for the stored case
  }
}
