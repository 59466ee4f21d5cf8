/*
 * Handles the confirm action for the paged payment forms held in DepositScreens.screens. It first
 * matches the current screen to a page index, then branches on that page. Most branches check
 * fields, set DepositScreens.currentPage, call showPage and pass the page to ScreenManager.show.
 * Final steps switch MainCanvas to the loading screen and hand the collected values to a
 * LoadingScreen request. GameState fields such as focusIndex, tableColumn, screenTitle, promoText
 * and bonusText carry values from one page to a later one, so pages work only when visited in
 * their forward order. A failed check shows a message and returns without changing the page.
 */
package game.org;

import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextField2;
import game.action.ScreenManager;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import app.command.Command2;

final class FlowCommand implements Command2
{
	public final void execute()
	{
		// Finds which page the current screen is and stores that index in currentPage. When the
		// current screen is none of the pages, currentPage keeps its previous value and the switch
		// below acts on that.
		for (int s = 0; s < DepositScreens.screens.length; s++)
		{
			if (BlackjackGame.currentScreen == DepositScreens.screens[s])
			{
				DepositScreens.currentPage = s;
				BlackjackGame.currentScreen = DepositScreens.screens[DepositScreens.currentPage];
				break;
			}
		}

		switch (DepositScreens.currentPage)
		{
			// On page 0, focus 1 requests the methods list through the loading screen and focus 2
			// opens page 8; any other row does nothing.
			case 0:
			{
				if (DepositScreens.screens[0].focus == 1)
				{
					MainCanvas.setScreen(GameState2.stateStart);
					LoadingScreen.requestMethods();
				}
				else if (DepositScreens.screens[0].focus == 2)
				{
					DepositScreens.currentPage = 8;
					DepositScreens.showPage();
					ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				}
				break;
			}
			case 1:
			{
				// Drops any page 2 form left from an earlier pass. Cases 15 and 17 test screens[2]
				// for null to choose which purchase request to send.
				if (DepositScreens.screens[2] != null)
					DepositScreens.screens[2] = null;

				// A focused row whose text equals GameState.sideText opens page 22 and skips the
				// slot lookup below.
				if (((ListRow) DepositScreens.screens[1].items[DepositScreens.screens[1].focus]).text.equals(GameState.sideText))
				{
					DepositScreens.currentPage = 22;
					DepositScreens.showPage();
					ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					return;
				}

				// Stores the focused row's textIndex in focusIndex, which cases 2, 13 and this
				// case branch on later. It also stores the slot getCardTypeSlot maps that index to
				// in tableColumn, which the purchase and withdraw requests below send.
				GameState.tableColumn = DepositScreens.getCardTypeSlot(GameState.focusIndex = DepositScreens.screens[1].items[DepositScreens.screens[1].focus].textIndex);
				// focusIndex 80 goes straight to page 18 and the info screen. Any other value
				// requests the list for tableColumn from the loading screen.
				if (GameState.focusIndex == 80)
				{
					DepositScreens.currentPage = 18;
					DepositScreens.showPage();
					ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					MainCanvas.setScreen(GameState2.stateInfo);
				}
				else
				{
					MainCanvas.setScreen(GameState2.stateStart);
					LoadingScreen.requestCardList(GameState.tableColumn);
				}
				break;
			}
			case 2:
			{
				// A row with textIndex 21 starts a new entry. focusIndex 78 or 79 then goes to
				// page 13, 83 goes to page 4, and anything else goes to page 3.
				if (DepositScreens.screens[2].items[DepositScreens.screens[2].focus].textIndex == 21)
				{
					if (GameState.focusIndex == 78 || GameState.focusIndex == 79)
					{
						DepositScreens.currentPage = 13;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
					else if (GameState.focusIndex == 83)
					{
						DepositScreens.currentPage = 4;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
					else
					{
						DepositScreens.currentPage = 3;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
				}
				else
				{
					// Other rows are saved entries whose numberLabel is one-based, so label "1"
					// gives selectedIndex 0. Then 78 goes to page 14, 79 to page 16 and the rest
					// to page 5.
					if (GameState.focusIndex == 78)
					{
						DepositScreens.selectedIndex = Integer.parseInt(((ListRow) DepositScreens.screens[2].items[DepositScreens.screens[2].focus]).numberLabel) - 1;
						DepositScreens.currentPage = 14;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
					else if (GameState.focusIndex == 79)
					{
						DepositScreens.selectedIndex = Integer.parseInt(((ListRow) DepositScreens.screens[2].items[DepositScreens.screens[2].focus]).numberLabel) - 1;
						DepositScreens.currentPage = 16;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
					else
					{
						DepositScreens.selectedIndex = Integer.parseInt(((ListRow) DepositScreens.screens[2].items[DepositScreens.screens[2].focus]).numberLabel) - 1;
						DepositScreens.currentPage = 5;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
				}
				break;
			}
			case 3:
			{
				// Keeps the chosen row's markerIndex in tableCount before the entry form on page 4
				// is shown.
				GameState.tableCount = ((ListRow) DepositScreens.screens[3].items[DepositScreens.screens[3].focus]).markerIndex;
				DepositScreens.currentPage = 4;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 4:
			{
				String str;
				StringBuffer sBuffer;
				// A ready field blocks unless it holds exactly maxChars characters, with two
				// exceptions: fields 3 and 8 block only when empty, and fields 5, 10, 11 and 13
				// never block. For example, a ready field 2 with maxChars 16 and 12 characters
				// typed fails, while field 3 with any nonempty text passes.
				for (int i = 0; i < DepositScreens.screens[4].size; i++)
				{
					if (DepositScreens.screens[4].items[i].ready && ((TextField2) DepositScreens.screens[4].items[i]).maxChars != ((TextField2) DepositScreens.screens[4].items[i]).text.length())
					{
						if ((i != 8 && i != 3) || (((TextField2) DepositScreens.screens[4].items[i]).text.length() <= 0))
						{
							if (i != 5 && i != 10 && i != 11 && i != 13)
							{
								GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
								// Each failure path here and below shows a message, passes a null
								// event to the current screen and then leaves, so the page stays
								// as it was.
								BlackjackGame.currentScreen.handleEvent(null);
								return;
							}
						}
					}
				}

				str = ((TextField2) DepositScreens.screens[4].items[3]).text.toString();
				String expirationMonth = ((TextField2) DepositScreens.screens[4].items[5]).text.toString();
				String expirationYear = ((TextField2) DepositScreens.screens[4].items[6]).text.toString();
				sBuffer = ((TextField2) DepositScreens.screens[4].items[8]).text;
				String cardNumber = "";
				String validFrom = "";

				// The extra values are built only when page 1's focused row has textIndex 14. The
				// marker chosen on page 3 is matched against column 1 of cardTypeSlots and
				// replaced by column 0, -1 becomes 0, and fields 10 and 11 are appended with '~'.
				// For example, type 2 with fields "01" and "25" gives "2~01~25". If no slot
				// matches, the marker index itself is used.
				if (DepositScreens.screens[1].items[DepositScreens.screens[1].focus].textIndex == 14)
				{
					int cardType = ((ListRow) DepositScreens.screens[3].items[DepositScreens.screens[3].focus]).markerIndex;
					for (int i = 0; i < DepositScreens.cardTypeSlots.length; i++)
					{
						if (DepositScreens.cardTypeSlots[i][1] == cardType)
						{
							cardType = DepositScreens.cardTypeSlots[i][0];
							break;
						}
					}

					if (cardType == -1)
						cardType = 0;

					StringBuffer sBuffer2 = new StringBuffer();
					sBuffer2.append(cardType);
					sBuffer2.append('~');
					sBuffer2.append(((TextField2) DepositScreens.screens[4].items[10]).text);
					sBuffer2.append('~');
					sBuffer2.append(((TextField2) DepositScreens.screens[4].items[11]).text);
					cardNumber = sBuffer2.toString();
					validFrom = DepositScreens.issueNoField.text.toString();
				}

				// isMonthValid alone decides whether to continue; a false result returns before
				// any request is sent.
				if (!GameState.isMonthValid(expirationMonth))
					return;

				MainCanvas.setScreen(GameState2.stateStart);
				LoadingScreen.requestAddCard(str, expirationMonth, expirationYear, sBuffer.toString(), cardNumber, validFrom);
				break;
			}
			case 5:
			{
				// When parseCentsLong throws NumberFormatException the amount stays 0, so
				// unparsable and zero amounts both get the invalid-amount message.
				long depositAmount = 0; 
				try
				{
					depositAmount = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[5].items[4]).text.toString());
				}
				catch (NumberFormatException ignore) {}

				if (depositAmount == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "The amount entered is not valid.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				// Saved entries read the code from page 5 and check it by their fieldLeft rule;
				// new entries use cvcField and rule 0 or 1 by method.
				if (GameState.fieldLeft.length > DepositScreens.selectedIndex)
				{
					GameState.screenTitle = "";
					GameState.screenTitle = ((TextField2) DepositScreens.screens[5].items[6]).text.toString();

					// isValidCode reads screenTitle, so screenTitle must be assigned before each
					// call, as both branches do.
					if (!isValidCode(GameState.fieldLeft[DepositScreens.selectedIndex]))
					{
						GameState.showMessage(GameState.uiLabels[7], "Please check that the security code is valid.", true);
						BlackjackGame.currentScreen.handleEvent(null);
						return;
					}
				}
				else
				{
					GameState.screenTitle = GameState.cvcField.getText();

					// Rule 0, which also accepts an empty code, is used when page 1's focused row
					// has textIndex 14; otherwise rule 1 is used.
					if (!isValidCode((DepositScreens.screens[1].items[DepositScreens.screens[1].focus].textIndex == 14? 0:1)))
					{
						GameState.showMessage(GameState.uiLabels[7], "Please check that the security code is valid.", true);
						BlackjackGame.currentScreen.handleEvent(null);
						return;
					}
				}

				DepositScreens.currentPage = 6;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 6:
			{
				String str;
				// Takes the code from the same source case 5 used, since both cases apply the same
				// selectedIndex test against fieldLeft.
				if (GameState.fieldLeft.length > DepositScreens.selectedIndex)
					str = ((TextField2) DepositScreens.screens[5].items[6]).text.toString();
				else
					str = GameState.cvcField.getText();

				GameState.screenTitle = str;
				// The amount is read again from page 5 field 4 and sent as the decimal string of
				// parseCents' result.
				long amount = BitmapFont.parseCents(((TextField2) DepositScreens.screens[5].items[4]).text.toString());
				str = "" + amount;

				MainCanvas.setScreen(GameState2.stateStart);

				// When isFormDirty is false the purchase is requested by selectedIndex; otherwise
				// it is requested with emptyText and the cvcField text.
				if (!GameState.isFormDirty)
				{
					LoadingScreen.requestPurchaseById(DepositScreens.selectedIndex, GameState.screenTitle, str, GameState.tableColumn, GameState.lastInput, "", "");
				}
				else
				{
					LoadingScreen.requestPurchase(GameState.emptyText, GameState.cvcField.text.toString(), str, GameState.tableColumn, GameState.lastInput, "", "");
				}
				break;
			}
			case 7:
			{
				ScreenManager.show(BlackjackGame.mainMenu);
				break;
			}
			case 8:
			{
				// On page 8, focus 2 sends the direct request through the loading screen and focus
				// 3 opens page 10 and sends it event 12. Focus 4 and 5 only show messages, and
				// other rows do nothing.
				if (DepositScreens.screens[8].focus == 2)
				{
					MainCanvas.setScreen(GameState2.stateStart);
					LoadingScreen.requestDirectWithdraw();
				}
				else if (DepositScreens.screens[8].focus == 3)
				{
					DepositScreens.currentPage = 10;
					DepositScreens.showPage();
					ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					BlackjackGame.currentScreen.handleEvent(new Event(12, null));
				}
				else if (DepositScreens.screens[8].focus == 4)
				{
					GameState.showMessage(GameState.uiLabels[32], "To withdraw your winnings, visit the\"my account\" section of www.mobilecasino.example", false);
					BlackjackGame.currentScreen.handleEvent(null);
				}
				else if (DepositScreens.screens[8].focus == 5)
				{
					GameState.showMessage(GameState.uiLabels[33], "To withdraw your winnings, call our 24/7 Customer Support on:\n" + GameState.phoneNumbers, false);
					BlackjackGame.currentScreen.handleEvent(null);
				}
				break;
			}
			case 9:
			{
				if (DepositScreens.screens[9].focus == 1)
				{
					DepositScreens.currentPage = 11;
					DepositScreens.showPage();
					ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				}
				break;
			}
			case 10:
			{
				MainCanvas.setScreen(GameState2.stateStart);
				// After the callback request starts, the focused item of
				// BlackjackGame.currentScreen gets textIndex 2.
				LoadingScreen.requestCallback(2);
				BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].textIndex = 2;
				break;
			}
			case 11:
			{
				// The checks run in order: zero, above the parsed cashBalance, then below the
				// parsed lastMessage minimum. Only the first failing check's message shows. For
				// example, with a balance parsing to 5000 and a minimum of 1000, an entry parsing
				// to 500 gets the minimum message.
				int withdrawAmount = BitmapFont.parseCents(((TextField2) DepositScreens.screens[11].items[3]).text.toString());
				int minWithdraw = BitmapFont.parseCents(DepositScreens.lastMessage);
				boolean isValid = true;

				if (withdrawAmount == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "The amount entered is not valid.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					isValid = false;
				}
				else if (withdrawAmount > BitmapFont.parseCents(DepositScreens.cashBalance))
				{
					GameState.showMessage(GameState.uiLabels[49], "The amount entered is greater than your available credits.\nRe-enter the amount you want to withdraw.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					isValid = false;
				}
				else if (withdrawAmount < minWithdraw)
				{
					GameState.showMessage(GameState.uiLabels[49], "The amount entered is lower than the minimum withdrawal amount.\nRe-enter the amount you want to withdraw.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					isValid = false;
				}

				if (!isValid)
					return;

				DepositScreens.currentPage = 12;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 12:
			{
				// Page 12 reuses the amount typed on page 11. Focus 2 sends it with
				// buttonTexts[69] and focus 3 with buttonTexts[70].
				int amount = BitmapFont.parseCents(((TextField2) DepositScreens.screens[11].items[3]).text.toString());
				String str = "" + amount;

				MainCanvas.setScreen(GameState2.stateStart);
				if (DepositScreens.screens[12].focus == 2)
				{
					LoadingScreen.requestCallbackSend(GameState.uiLabels[45], str, GameState.buttonTexts[69]);
				}
				else if (DepositScreens.screens[12].focus == 3)
				{
					LoadingScreen.requestCallbackSend(GameState.uiLabels[45], str, GameState.buttonTexts[70]);
				}
				break;
			}
			case 13:
			{
				String str;
				// focusIndex 78 needs a nonempty field 2 on page 13 before page 14 opens.
				// focusIndex 79 needs countryField text of 1 to 50 characters before page 16
				// opens.
				if (GameState.focusIndex == 78)
				{
					str = ((TextField2) DepositScreens.screens[13].items[2]).text.toString();
					if (str.length() == 0)
					{
						GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
						BlackjackGame.currentScreen.handleEvent(null);
					}
					else
					{
						DepositScreens.currentPage = 14;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
				}
	
				if (GameState.focusIndex == 79) 
				{
					str = GameState.countryField.text.toString();
					if (str.length() == 0 || str.length() > 50)
					{
						GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
						BlackjackGame.currentScreen.handleEvent(null);
					}
					else
					{
						DepositScreens.currentPage = 16;
						DepositScreens.showPage();
						ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
					}
				}
				break;
			}
			case 14:
			{
				long withdrawAmount2 = 0;
				try
				{
					// As in case 5, a parse failure or a zero amount stops here.
					withdrawAmount2 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[14].items[5]).text.toString());
				}
				catch (NumberFormatException ignore) {}

				if (withdrawAmount2 == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "The amount entered is not valid.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				GameState.promoText = "";
				GameState.promoText = ((TextField2) DepositScreens.screens[14].items[7]).text.toString();

				// promoText is kept for case 15 and must hold 1 to 12 characters.
				if ((GameState.promoText.length() > 12) || (GameState.promoText.length() < 1))
				{
					GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				GameState.screenTitle = "";
				DepositScreens.currentPage = 15;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 15:
			{
				String str;
				String str3 = "";
				// With isTimeoutShown off, str3 stays empty. Otherwise a saved entry sends page 14
				// field 9 when formValues has a non-null value at selectedIndex, and empty text
				// when it is null. A new entry beyond the end of formValues sends "0".
				if (GameState.isTimeoutShown)
				{
					if (GameState.formValues.length > DepositScreens.selectedIndex)
					{
						if (GameState.formValues[DepositScreens.selectedIndex] != null)
							str3 = ((TextField2) DepositScreens.screens[14].items[9]).text.toString();	
					}
					else
					{
						str3 = "0";
					}
				}
				else
				{
					str3 = "";
				}
				
				long withdrawAmount3 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[14].items[5]).text.toString());
				str = "" + withdrawAmount3;

				String str2 = "" + ((TextField2) DepositScreens.screens[14].items[7]).text.toString();

				MainCanvas.setScreen(GameState2.stateStart);
				// When a page 2 form exists and its focused row is not buttonTexts[21], the entry
				// is a saved one and is sent by selectedIndex. Otherwise, or when there is no page
				// 2 form, the mobileField text is sent instead.
				if ((DepositScreens.screens[2] != null))
				{
					if (!((ListRow) DepositScreens.screens[2].items[DepositScreens.screens[2].focus]).text.equals(GameState.buttonTexts[21]))
						LoadingScreen.requestPurchaseById(DepositScreens.selectedIndex, str3, str, GameState.tableColumn, GameState.lastInput, str2, "");
					else
						LoadingScreen.requestPurchase(GameState.mobileField.text.toString(), str3, str, GameState.tableColumn, GameState.lastInput, str2, "");
				}
				else
				{
					LoadingScreen.requestPurchase(GameState.mobileField.text.toString(), str3, str, GameState.tableColumn, GameState.lastInput, str2, "");
				}
				break;
			}
			case 16:
			{
				long withdrawAmount4 = 0;
				try
				{
					withdrawAmount4 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[16].items[5]).text.toString());
				}
				catch (NumberFormatException ignore) {}

				if (withdrawAmount4 == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "The amount entered is not valid.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				GameState.bonusText = "";
				GameState.bonusText = ((TextField2) DepositScreens.screens[16].items[7]).text.toString();

				if (GameState.bonusText.length() == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				DepositScreens.currentPage = 17;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 17:
			{
				String str;
				String str3 = "";
				// A saved entry sends the page 16 bonus field only when formValues at
				// selectedIndex is non-null. An entry beyond the end of formValues sends the
				// bonusText kept by case 16.
				if (GameState.formValues.length > DepositScreens.selectedIndex)
				{
					if (GameState.formValues[DepositScreens.selectedIndex] != null)
						str3 = ((TextField2) DepositScreens.screens[16].items[7]).text.toString();
				}
				else
				{
					str3 = GameState.bonusText;
				}
								
				long withdrawAmount5 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[16].items[5]).text.toString());
				str = "" + withdrawAmount5;

				MainCanvas.setScreen(GameState2.stateStart);
				// Makes the same choice as case 15, with countryField in place of mobileField and
				// no promo text.
				if ((DepositScreens.screens[2] != null))
				{
					if (!((ListRow) DepositScreens.screens[2].items[DepositScreens.screens[2].focus]).text.equals(GameState.buttonTexts[21]))
						LoadingScreen.requestPurchaseById(DepositScreens.selectedIndex, str3, str, GameState.tableColumn, GameState.lastInput, "", "");
					else
						LoadingScreen.requestPurchase(GameState.countryField.text.toString(), str3, str, GameState.tableColumn, GameState.lastInput, "", "");
				}
				else
				{
					LoadingScreen.requestPurchase(GameState.countryField.text.toString(), str3, str, GameState.tableColumn, GameState.lastInput, "", "");
				}
				break;
			}
			case 18:
			{
				String str2 = ((TextField2) DepositScreens.screens[18].items[2]).text.toString();
				long withdrawAmount6 = 0;

				// Page 18 needs a nonempty field 2 and a nonzero amount in field 4; both failures
				// show the incomplete-fields message.
				if (str2.length() == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				try
				{
					withdrawAmount6 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[18].items[4]).text.toString());
				}
				catch (NumberFormatException ignore) {}

				if (withdrawAmount6 == 0)
				{
					GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
					BlackjackGame.currentScreen.handleEvent(null);
					return;
				}

				DepositScreens.currentPage = 19;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 19:
			{
				String str;
				str = "" + ((TextField2) DepositScreens.screens[18].items[2]).text.toString();
				long withdrawAmount7 = BitmapFont.parseCentsLong(((TextField2) DepositScreens.screens[18].items[4]).text.toString());
				String str2 = "" + withdrawAmount7;

				MainCanvas.setScreen(GameState2.stateStart);
				// The amount string is passed both as the third and as the last argument.
				LoadingScreen.requestWithdraw(str, "", str2, GameState.tableColumn, GameState.lastInput, "", str2);
				break;
			}
			case 20:
			{
				DepositScreens.currentPage = 21;
				DepositScreens.showPage();
				ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
				break;
			}
			case 21:
			{
				// A row equal to buttonTexts[119] locks input and opens timeText through the
				// loading screen. A row equal to buttonTexts[120] pops the form stack, returns to
				// page 20 and activates the info screen. Any other row is matched against the help
				// texts.
				if (((ListRow) DepositScreens.screens[21].items[DepositScreens.screens[21].focus]).text.equals(GameState.buttonTexts[119]))
				{
					GameState.isInputLocked = true;
					MainCanvas.setScreen(GameState2.stateStart);
					LoadingScreen.openPage(GameState.timeText);
				}
				else if (((ListRow) DepositScreens.screens[21].items[DepositScreens.screens[21].focus]).text.equals(GameState.buttonTexts[120]))
				{
					Form2.formStack.pop();
					BlackjackGame.currentScreen = DepositScreens.screens[20];
					MainCanvas.screens[GameState2.stateInfo].activate();
				}
				else
				{					
					// optionCount is the count of help rows; a matching row shows the texts
					// at that index.
					if (GameState.optionCount <= 0)
						break;

					for (int i = 0; i < GameState.optionCount; i++)
					{
						if (((ListRow) DepositScreens.screens[21].items[DepositScreens.screens[21].focus]).text.equals(GameState.helpTexts[i]))
						{
							GameState.showMessage(GameState.tourTexts[i], GameState.optionTexts[i], false);
							BlackjackGame.currentScreen.handleEvent(null);
							return;
						}
					}
				}
				break;
			}
			case 22:
			{
				MainCanvas.setScreen(GameState2.stateStart);
				GameState.isInputLocked = false;
				// Rows start at focus 2, so focus 2 opens serverMessages[0] and focus 5 opens
				// serverMessages[3].
				GameState.rowOffset = DepositScreens.screens[22].focus - 2;
				LoadingScreen.openPage(GameState.serverMessages[GameState.rowOffset]);
				break;
			}
		}
	}

	/**
	 * Checks the length of GameState.screenTitle. Rule 0 accepts 0, 3 or 4 characters, and any
	 * other rule accepts only 3 or 4. For example, "12" fails both rules, while "" passes only
	 * rule 0.
	 */
	private static boolean isValidCode(int code)
	{
		if (code == 0)
		{
			if (GameState.screenTitle.length() != 0 && GameState.screenTitle.length() != 3 && GameState.screenTitle.length() != 4)
				return false;
		}
		else
		{
			if (GameState.screenTitle.length() != 3 && GameState.screenTitle.length() != 4)
				return false;
		}

		return true;
	}
}
