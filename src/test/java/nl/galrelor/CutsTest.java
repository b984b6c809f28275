/*
 * Robolectric tests of cut lists. Each test starts a fresh process and the main activity through
 * TestHost, then builds cuts directly through CutsManager and CutList or through the app's own
 * dialogs. It then checks the grid, the dialogs and the stored state. Helpers find menu rows by
 * their text, tap grid cells, pick dialog items by title and answer text dialogs. Every UI step
 * idles the main looper so posted work finishes before the asserts run.
 */
package nl.galrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.galrelor.data.Cut;
import nl.galrelor.data.CutList;
import nl.galrelor.helper.MainActivityHelper;
import nl.galrelor.library.APIManager;
import nl.galrelor.library.CutsManager;
import nl.galrelor.view.CutsGridView;
import nl.galrelor.view.CutsItemView;

/** Cut lists ("Prikbord"), each job from the started MainActivity's left menu. */
@RunWith(RobolectricTestRunner.class)
public class CutsTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// newProcess runs before start(); listsSurviveARestart calls the same pair again to
		// simulate a restart.
		TestHost.newProcess();
		start();
	}

	private void start() throws Exception {
		activity = TestHost.startMain().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the splash banner
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CutList firstList() {
		// Index 0 is the first list; CutsManager keeps at least one list, as listAndManagerRules
		// checks.
		return CutsManager.sharedInstance().getLists().get(0);
	}

	/** A cut as the folder viewer makes it: a cut-out of a folder's page, added to a list and saved. */
	private static Cut imageCut(CutList list, int folderIndex, int colour) throws Exception {
		// The cut refers to one of APIManager's folders by index, so the folder list must already
		// be loaded when this runs.
		Cut cut = new Cut(Cut.CutType.CutTypeImage, APIManager.sharedInstance().getFolders().get(folderIndex));
		// A solid 120x80 bitmap lets a test recognise the cut by any pixel, e.g. getPixel(10, 10)
		// == Color.RED.
		Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		image.eraseColor(colour);
		cut.setImage(image);
		list.addCut(cut);
		// Saving also writes the cut's image file, which quickViewOfImageCuts finds on disk.
		CutsManager.sharedInstance().save();
		Thread.sleep(2); // a cut's id is its creation millisecond
		return cut;
	}

	private TableRow menuRow(String text) {
		TableLayout menu = (TableLayout) activity.findViewById(R.id.sideMenuCategoriesTableView);
		// Scans every row and cell and returns the first row holding a TextView with exactly this
		// text; null when none matches, which listOptions uses to show a renamed or deleted list
		// is gone.
		for (int i = 0; i < menu.getChildCount(); i++) {
			TableRow row = (TableRow) menu.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View v = row.getChildAt(j);
				if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
					return row;
				}
			}
		}
		return null;
	}

	private void openFromMenu(String text) {
		// The side menu is opened before its row is clicked; idling and drawing afterwards lets
		// the grid lay out its children before tests read them.
		activity.findViewById(R.id.btnSideMenu).performClick();
		menuRow(text).performClick();
		idle();
		TestHost.draw(activity);
	}

	private CutsGridView grid() {
		return (CutsGridView) activity.findViewById(R.id.cutsGridView);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.NavigationbarTitle)).getText().toString();
	}

	private CutsItemView item(int position) {
		// Drawing makes the grid lay out; getChildAt counts from the first visible cell, so it
		// equals the adapter position while the grid is not scrolled.
		TestHost.draw(activity);
		return (CutsItemView) grid().getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		// The grid's item click listener gets the cell's view and the position, passed also as id,
		// as CutsGridAdapter reports ids.
		grid().performItemClick(item(position), position, position);
		idle();
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void chooseOption(String title, int which) {
		// Checking the title first makes sure the click goes to the intended dialog rather than an
		// earlier one.
		assertEquals(title, shadowOf(alert()).getTitle().toString());
		shadowOf(alert()).clickOnItem(which);
		idle();
	}

	/** Types into the latest text dialog and presses one of its buttons. */
	private static void answer(String text, int button) {
		AlertDialog dialog = alert();
		// A null text leaves the dialog's input alone, for confirmation dialogs such as the list
		// deletion in listOptions.
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(button).performClick();
		idle();
	}

	private void options(int which) {
		activity.findViewById(R.id.btnCutlistOptions).performClick();
		// Options are picked by index: 0 adds a note, 1 renames, 2 shares, 3 deletes marked cuts
		// and 4 deletes the list, as the tests below use them.
		chooseOption("Prikbord opties", which);
	}

	@Test
	public void viewsAList() throws Exception {
		imageCut(firstList(), 0, Color.RED);
		// A note cut has no folder.
		Cut note = new Cut(Cut.CutType.CutTypeNote, null);
		note.setNote("Melk halen");
		firstList().addCut(note);
		firstList().getList().add(new Cut(Cut.CutType.CutTypeImage, null)); // its folder is gone
		CutsManager.sharedInstance().save();

		openFromMenu("Mijn prikbord");
		assertEquals("Mijn prikbord", title());
		// Three cuts: the red image cut, the note and the folderless cut.
		assertEquals(3, grid().getAdapter().getCount());
		// Order: addCut puts new cuts first, so the note is 0 and the red cut 1; the folderless
		// cut was appended to the raw list and is 2.
		assertEquals("Verlopen", text(item(2), R.id.cutitem_subtitle));

		CutsItemView noteItem = item(0);
		assertEquals("Notitie", text(noteItem, R.id.cutitem_title));
		assertEquals("Melk halen", text(noteItem, R.id.cutitem_note));
		assertEquals(View.GONE, noteItem.findViewById(R.id.cutitem_cover).getVisibility());

		CutsItemView imageItem = item(1);
		assertEquals(APIManager.sharedInstance().getFolders().get(0).getName(), text(imageItem, R.id.cutitem_title));
		assertTrue(text(imageItem, R.id.cutitem_subtitle).contains(" t/m "));
		BitmapDrawable cover = (BitmapDrawable) ((ImageView) imageItem.findViewById(R.id.cutitem_cover)).getDrawable();
		assertEquals(Color.RED, cover.getBitmap().getPixel(10, 10));
		assertEquals(View.GONE, imageItem.findViewById(R.id.cutitem_note).getVisibility());
		// An unmarked cut's check mark is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, imageItem.findViewById(R.id.cutitem_check).getVisibility());
		TestHost.screenshot(activity, "cutlist");
	}

	@Test
	public void quickViewOfImageCuts() throws Exception {
		// second is added after first and so sits at position 0, first at 1.
		Cut first = imageCut(firstList(), 0, Color.RED);
		Cut second = imageCut(firstList(), 1, Color.BLUE);
		openFromMenu("Mijn prikbord");

		tap(1); // the first cut: new cuts go to the front
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CutViewDialog && dialog.isShowing());
		assertEquals("Knipsel", shadowOf(dialog).getTitle().toString());
		assertEquals(first.getTitle(), text(dialog.getWindow().getDecorView(), R.id.textRetailerName));
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.textDescription).contains(" t/m "));
		Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.cutviewImage)).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(10, 10));
		Button mark = (Button) dialog.findViewById(R.id.btnCutMark);
		assertEquals("Markeren", mark.getText().toString());
		// Marking closes the dialog, sets the cut checked and shows its check mark in the grid.
		mark.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(first.isChecked());
		assertEquals(View.VISIBLE, item(1).findViewById(R.id.cutitem_check).getVisibility());

		tap(0); // another cut shows that cut
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(second.getTitle(), text(dialog.getWindow().getDecorView(), R.id.textRetailerName));
		assertEquals("Markeren", ((Button) dialog.findViewById(R.id.btnCutMark)).getText().toString());
		// The image file is looked up before deletion so its removal can be checked afterwards.
		File image = CutsManager.sharedInstance().fileCutImage(second);
		assertTrue(image.exists());
		dialog.findViewById(R.id.btnCutDelete).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(image.exists());
		assertEquals(1, grid().getAdapter().getCount());
		// With second deleted, first moves to position 0.
		assertSame(first, item(0).getCut());

		tap(0); // the marked cut offers to unmark
		assertEquals("Demarkeren", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnCutMark)).getText().toString());
	}

	@Test
	public void noteCuts() throws Exception {
		openFromMenu("Mijn prikbord");
		options(0); // Notitie toevoegen
		assertEquals("Toevoegen", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The typed note becomes the first cell.
		answer("Brood", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Brood", text(item(0), R.id.cutitem_note));

		tap(0);
		// A note's item options start with Markeren or Demarkeren depending on its checked state,
		// then Bewerken at 1 and Verwijderen at 2.
		assertEquals("Markeren", shadowOf(alert()).getItems()[0].toString());
		chooseOption("Opties van item", 0);
		assertTrue(firstList().getList().get(0).isChecked());
		assertEquals(View.VISIBLE, item(0).findViewById(R.id.cutitem_check).getVisibility());

		tap(0);
		assertEquals("Demarkeren", shadowOf(alert()).getItems()[0].toString());
		chooseOption("Opties van item", 1); // Bewerken
		assertEquals("Brood", ((EditText) shadowOf(alert()).getView()).getText().toString());
		assertEquals("Opslaan", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Saving an edit replaces the note in place: the list still holds one cut.
		answer("Brood en kaas", DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, firstList().getList().size());
		assertEquals("Brood en kaas", text(item(0), R.id.cutitem_note));

		tap(0);
		chooseOption("Opties van item", 2); // Verwijderen
		assertEquals(0, firstList().getList().size());
		assertEquals(0, grid().getAdapter().getCount());
	}

	/** A note edit ended by back or by Ok on an empty text leaves the next "Notitie toevoegen" a new note. */
	@Test
	public void aNoteEditEndedWithoutSavingLeavesTheNextNoteNew() throws Exception {
		// The loop leaves an edit both ways, cancel for 'Kaas' and Ok with empty text for 'Melk';
		// each time the next add must show the Toevoegen dialog and put the note at the front.
		openFromMenu("Mijn prikbord");
		options(0);
		answer("Brood", DialogInterface.BUTTON_POSITIVE);
		for (String added : new String[] { "Kaas", "Melk" }) {
			tap(0);
			chooseOption("Opties van item", 1); // Bewerken
			if (added.equals("Kaas")) {
				alert().cancel();
				idle();
			} else {
				answer("", DialogInterface.BUTTON_POSITIVE);
			}
			options(0); // Notitie toevoegen
			assertEquals("Toevoegen", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			answer(added, DialogInterface.BUTTON_POSITIVE);
			assertEquals(added, text(item(0), R.id.cutitem_note));
		}
		// Brood is now third, behind Melk and Kaas, unchanged by either ended edit.
		assertEquals("Brood", text(item(2), R.id.cutitem_note));
	}

	@Test
	public void listOptions() throws Exception {
		Cut marked = imageCut(firstList(), 0, Color.RED);
		imageCut(firstList(), 1, Color.BLUE);
		// Only the first cut is marked, so deleting marked cuts later leaves one.
		marked.setChecked(true);
		openFromMenu("Mijn prikbord");

		options(1); // Naam wijzigen
		assertEquals("Naam wijzigen prikbord:", shadowOf(alert()).getMessage().toString());
		// Renaming updates both the title bar and the side menu row.
		answer("Weekend", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Weekend", title());
		assertNotNull(menuRow("Weekend"));
		assertNull(menuRow("Mijn prikbord"));

		options(2); // Doorsturen prikbord
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Delen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// One stream for each of the two image cuts.
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Uitgeknipte aanbiedingen "));

		options(3); // Verwijder gemarkeerd
		assertEquals(1, firstList().getList().size());
		assertFalse(firstList().getList().contains(marked));
		assertEquals(1, grid().getAdapter().getCount());

		// A second list is added so that deleting 'Weekend' leaves a list for the title to switch
		// to.
		CutsManager.sharedInstance().addList("Tweede");
		options(4); // Verwijder dit prikbord
		assertEquals("Weet je zeker dat het prikbord 'Weekend' verwijderd moet worden?", shadowOf(alert()).getMessage().toString());
		answer(null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, CutsManager.sharedInstance().getLists().size());
		assertEquals("Tweede", title());
		assertNull(menuRow("Weekend"));
	}

	@Test
	public void newList() throws Exception {
		openFromMenu("Nieuw prikbord");
		assertEquals("Geef de naam op voor dit prikbord:", shadowOf(alert()).getMessage().toString());
		// The negative button creates nothing: only the default list remains.
		answer("Vakantie", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, CutsManager.sharedInstance().getLists().size());

		openFromMenu("Nieuw prikbord");
		answer("Vakantie", DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, CutsManager.sharedInstance().getLists().size());
		assertEquals("Vakantie", title());
		// The new list is appended at index 1 and becomes the current view.
		assertSame(CutsManager.sharedInstance().getLists().get(1), MainActivityHelper.sharedInstance().getCurrentView());
		assertNotNull(menuRow("Vakantie"));
	}

	@Test
	public void listsSurviveARestart() throws Exception {
		// Everything is saved before newProcess, so what the second start shows comes from
		// storage: the marked green cut and the note of list 'Later'.
		Cut cut = imageCut(firstList(), 0, Color.GREEN);
		cut.setChecked(true);
		CutList other = CutsManager.sharedInstance().addList("Later");
		Cut note = new Cut(Cut.CutType.CutTypeNote, null);
		note.setNote("Zeep");
		other.addCut(note);
		CutsManager.sharedInstance().save();

		TestHost.newProcess();
		start();
		ArrayList<CutList> lists = CutsManager.sharedInstance().getLists();
		assertEquals(2, lists.size());
		openFromMenu("Mijn prikbord");
		assertEquals(View.VISIBLE, item(0).findViewById(R.id.cutitem_check).getVisibility());
		// The pixel colour shows the image itself was stored and read back, not just the cut's
		// record.
		assertEquals(Color.GREEN, lists.get(0).getList().get(0).getImage().getPixel(5, 5));
		openFromMenu("Later");
		assertEquals("Zeep", text(item(0), R.id.cutitem_note));
	}

	/** CutList's and CutsManager's rules: adding at the front, deleting, the default list, save and load. */
	@Test
	public void listAndManagerRules() throws Exception {
		CutsManager manager = CutsManager.sharedInstance();
		CutList list = manager.addList("Regels");
		Cut older = imageCut(list, 0, Color.RED);
		Cut newer = imageCut(list, 1, Color.BLUE);
		// newer was added last and so sits first.
		assertSame(newer, list.getList().get(0));

		older.setChecked(true);
		list.deleteCheckedCuts(); // leaves the image on disk
		assertEquals(1, list.getList().size());
		assertTrue(manager.fileCutImage(older).exists());
		// deleteCut with false removes the cut but keeps its image file, like deleteCheckedCuts.
		list.deleteCut(newer, false);
		assertTrue(manager.fileCutImage(newer).exists());

		list.addCut(newer);
		list.removeAllCuts(); // with the images
		assertTrue(list.getList().isEmpty());
		assertFalse(manager.fileCutImage(newer).exists());

		manager.removeList(firstList());
		manager.removeList(list); // the last list: save adds the default one
		assertEquals(1, manager.getLists().size());
		assertEquals("Mijn prikbord", firstList().getName());

		// Clearing the in-memory lists before load means the name checked next can only come from
		// the saved file.
		manager.getLists().clear();
		manager.load(); // from the file
		assertEquals("Mijn prikbord", firstList().getName());
		// The lists are stored in cutlists.data in the app's files directory.
		File data = new File(activity.getFilesDir(), "cutlists.data");
		assertTrue(data.delete());
		manager.getLists().clear();
		manager.load(); // no file: the default list, saved
		assertEquals(1, manager.getLists().size());
		assertTrue(data.exists());
	}
}
