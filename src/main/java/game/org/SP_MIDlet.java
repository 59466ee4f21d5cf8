/*
 * Runs the application lifecycle. startApp does one-time setup from application properties, builds
 * the canvas and the loading screen, and starts run. run then reschedules itself through
 * callSerially as the repaint and session-timeout loop. destroyApp queues a logout request and
 * stops the request queue. loadImage reads images from local resources, or, when an ImageUrl
 * property is set, downloads them and caches each one through readRecord and writeRecord, which
 * keep one record per store.
 */
package game.org;

import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.GameScreen;
import app.text.MainCanvas;
import game.action.ScreenManager;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import net.valsarex.HttpRequestQueue;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SP_MIDlet extends MIDlet implements Runnable
{
	private static Runtime runtime;
	/**
	 * Time at which run last finished sleeping; the next pass is paced from it.
	 */
	private static long lastRunTime;
	/**
	 * Set after the first startApp, so later calls only set BitmapFont.ready.
	 */
	public static boolean appStarted;

	public SP_MIDlet()
	{
		super();
		appStarted = false;
		lastRunTime = 0;
		new HttpRequestQueue();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean isUnconditional)
	{
		try
		{
			// The logout request is loginName + "blackjack.aspx?spin6~" + serverUrl + "~" +
			// currentText + "~logout~". Any exception from enqueue or stop is swallowed so
			// shutdown goes on.
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(GameState.loginName);
			urlBuffer.append("blackjack");
			urlBuffer.append(".aspx?");
			urlBuffer.append("spin6~");
			urlBuffer.append(GameState.serverUrl);
			urlBuffer.append("~");
			urlBuffer.append(GameState.currentText);
			urlBuffer.append("~logout~");
			HttpRequestQueue.instance.enqueue(urlBuffer.toString(), null);
			HttpRequestQueue.instance.stop();		
		}
		catch (Exception e)
		{
		}
	}
	
	public void startApp()
	{
		if (appStarted)
		{
			BitmapFont.ready = true;
			return;
		}

		HttpRequestQueue.offline = false;

		GameState.isLoggedIn = false;
		GameState.coinCount = 0;
		MainCanvas.instance = new MainCanvas(this);
		MainCanvas.screens = new GameScreen[5];

		MainCanvas.currentScreen = GameState2.stateStart;
		GameState.statusText = MainCanvas.getAppPropertyOr("Server-URL", null);
		GameState.loginName = GameState.statusText; 
		GameState.serverUrl = MainCanvas.getAppPropertyOr("LI", null);
		GameState.currentText = MainCanvas.getAppPropertyOr("GUID", null);	
		// A missing KeyReleased property or the value "0" sets instantRelease; any other value
		// leaves it unchanged.
		String value = MainCanvas.getAppPropertyOr("KeyReleased", "0");
		if (value.equals("0"))		
			MainCanvas.instantRelease = true;

		GameState.sessionToken = MainCanvas.getAppPropertyOr("bTag", "");

		GameState.networkStatus = MainCanvas.getAppPropertyOr("ImageUrl", "NA");
		// Any ImageUrl value other than the default "NA" sets isRegistering and makes loadImage
		// download images instead of loading them locally.
		if (!GameState.networkStatus.equals("NA"))
		{
			GameState.isRegistering = true;
		}
		
		GameState.otaWapSite = MainCanvas.getAppPropertyOr("OTAWapSite", "NA");
		GameState.initStyle();
		MainCanvas.screens[GameState2.stateStart] = new LoadingScreen();
		
		// EnableDoubleBuffer "1" forces directPaint off; otherwise directPaint follows
		// isDoubleBuffered. When directPaint is false, an offscreen image of size fontIndex by
		// defaultSpacing and its Graphics are created for drawing.
		value = MainCanvas.getAppPropertyOr("EnableDoubleBuffer", "0");
		if (value.equals("1"))
			MainCanvas.directPaint = false;
		else
			MainCanvas.directPaint = MainCanvas.instance.isDoubleBuffered();

		if (!MainCanvas.directPaint)
		{
			BitmapFont.pageImage = Image.createImage(BitmapFont.fontIndex, BitmapFont.defaultSpacing);
			BitmapFont.graphics = BitmapFont.pageImage.getGraphics();			
		}

		GameState.reqLengthLimit = MainCanvas.getAppPropertyOr("IsReqLengthLimit", "0");
		MainCanvas.display.setCurrent(MainCanvas.instance);
		MainCanvas.setScreen(GameState2.stateStart);
		MainCanvas.setIdleTimeout(30);
		// run is called directly once. It sleeps on this thread before scheduling itself with
		// callSerially, and appStarted is set only after it returns.
		run();
		
		appStarted = true;
	}

	public void run()
	{
		// A negative idleTimeout ends the loop, because callSerially is then never reached.
		if (MainCanvas.idleTimeout < 0)
			return;

		// Sleeps until idleTimeout ms after the last pass. When that time has already passed, it
		// sleeps 100 ms on the loading screen and 1 ms otherwise. For example, lastRunTime 1000,
		// idleTimeout 30 and now 1010 give a 20 ms sleep.
		long sleepDelay = lastRunTime + MainCanvas.idleTimeout - System.currentTimeMillis();
		if ((MainCanvas.currentScreen == GameState2.stateStart) && (sleepDelay <= 0))
			sleepDelay = 100;

		if (sleepDelay > 0)
		{
			try
			{
				Thread.sleep(sleepDelay);
			}
			catch (Exception e) {}
		}
		else
		{
			try
			{
				Thread.sleep(1);
			}
			catch (Exception e) {}
		}

		lastRunTime = System.currentTimeMillis();
		
		// Session idle for too long: return to the main menu and ask for a new login
		if (0 < GameState.lastTimestamp && (System.currentTimeMillis() - GameState.lastTimestamp) > 225000 && !HttpRequestQueue.offline)
		{
			GameState.isLoggedIn = false;
			GameState.lastTimestamp = 0;
			BlackjackGame.updateButtons();
			// The limit of 225000 ms is 3 minutes 45 seconds. Returning to the menu happens only
			// past the info screen, on the info screen while the game screen is current, or when
			// emptyScreen is on the form stack. In every case login is cleared and ready is set.
			if (MainCanvas.currentScreen > GameState2.stateInfo || (MainCanvas.currentScreen == GameState2.stateInfo && BlackjackGame.currentScreen == BlackjackGame.gameScreen) ||
				Form2.formStack.size() > 0 && Form2.formStack.contains(BlackjackGame.emptyScreen))
			{									
				if (BlackjackGame.backButton != null && !BlackjackGame.backButton.active)
				{
					BlackjackGame.updateLogin(false);
					BlackjackGame.optionsMenu.refresh();
				}
				ScreenManager.show(BlackjackGame.mainMenu);
				GameState.showMessage(GameState.uiLabels[35], "Game timeout.\n\nPress OK to re-login.", true);
				// After the message, an event carrying the deal button's command is sent, and the
				// back action becomes an event for gameController.
				BlackjackGame.currentScreen.handleEvent(new Event(2, BlackjackGame.dealButton.command));
				BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
			}
			BitmapFont.ready = true;
		}
		
		MainCanvas.instance.repaint();
		// Queues this same run on the display thread, which repeats the loop.
		MainCanvas.display.callSerially(this);
	}

	/**
	 * Returns the record just below the next record ID, which is the only record writeRecord
	 * leaves in a store. A missing store or any error gives null, and an opened store is closed
	 * either way.
	 */
	public static final byte[] readRecord(String name)
	{
		RecordStore store = null;
		byte[] data = null;

		try
		{
			store = RecordStore.openRecordStore(name, false);
			data = store.getRecord(store.getNextRecordID() - 1);
		}
		catch (Exception ex)
		{
			data = null;
		}

		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception ignore) {}
		}

		return data;
	}

	/**
	 * Deletes the store first so it holds only this record. On failure it closes and deletes the
	 * store again and returns false.
	 */
	public static final boolean writeRecord(String recordName, byte[] data)
	{
		RecordStore store = null;
		boolean success = true;

		try
		{
			RecordStore.deleteRecordStore(recordName);
		}
		catch (RecordStoreException ignore) {}

		try
		{
			store = RecordStore.openRecordStore(recordName, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			success = false;
		}

		if (!success)
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignore) {}
			}

			try
			{
				RecordStore.deleteRecordStore(recordName);
			}
			catch (RecordStoreException ignore) {}
		}

		return success;
	}

	/**
	 * Acts only when isLowMemory is set. It runs up to three gc passes, each followed by 100 ms.
	 * With under 40000 free bytes it waits another second and tries again; otherwise it returns at
	 * once.
	 */
	private static void collectGarbage()
	{
		if (!GameState.isLowMemory)
			return;

		if (runtime == null)
			runtime = Runtime.getRuntime();

		for (int i = 0; i < 3; i++)
		{
			System.gc();

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}

			if (runtime.freeMemory() < 40000)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}

				continue;
			}

			return;
		}
	}

	public static Image loadImage(String name)
	{
		if (!GameState.networkStatus.equals("NA"))
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(GameState.networkStatus);
			buffer.append(name);

			String value = buffer.toString();
			byte[] data = null;
			String recordName = value;

			// Downloaded images are cached in a record store named after the file
			int index = recordName.lastIndexOf('/');
			// The record name keeps the last '/' and what follows it, cut at any '?':
			// "img/card.png?x" becomes "/card.png". name is replaced by it for the status text and
			// the cache write.
			if (index > -1)
				recordName = recordName.substring(index);

			index = recordName.indexOf('?');
			if (index > -1)
				recordName = recordName.substring(0, index);

			name = recordName;

			data = readRecord(recordName);

			if (data == null)
			{
				LoadingScreen.statusTexts[0] = "Loading " + name;
				System.out.println("Loading " + name);

				// On a cache miss the full URL is fetched, and only a non-null result is written
				// to the cache.
				UrlFetcher loader = new UrlFetcher(value);
				data = loader.awaitData();

				if (data != null)
					writeRecord(name, data);
			}

			try
			{
				// A failed download, or bytes that Image.createImage rejects, gives null.
				if (data == null)
					return null;

				return Image.createImage(data, 0, data.length);
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		else
		{
			// Local images first get a collectGarbage pass, which does nothing unless isLowMemory
			// is set.
			collectGarbage();
			return MainCanvas.loadImage(name);
		}
	}
}
