/*
 * Covers the album list screen over three songs in two albums: "Blue Sky" with two songs and "Red
 * Road" with one. It tests the list rows, dialogs, menu items, long-press actions and the gallery
 * pick. start builds a fresh activity each time, and the menu, action, click and pick helpers each
 * fire one event and then run Host.finishTasks, so tag and media-store changes are done before the
 * asserts. Some state outlives an activity within one test, as assertSame checks: a dialog already
 * shown, or a put-off update, does not come back on the next start.
 */
package album.art.cover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.mpatric.mp3agic.Mp3File;

import host.WebServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListAlbumActivityTest {
	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	WebServer web;
	File blue1;
	File blue2;
	File red;

	@Before
	public void setUp() throws Exception {
		Host.media();
		web = new WebServer(site.getRoot());
		blue1 = Host.mp3("Morning", "Blue Sky", "The Larks");
		blue2 = Host.mp3("Evening", "Blue Sky", "The Larks");
		// Rows come out as "Blue Sky" then "Red Road", so row 0 and row 1 below mean those albums.
		red = Host.mp3("Storm", "Red Road", "Ann Vale");
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
	}

	ListAlbumActivity start() throws Exception {
		ListAlbumActivity activity = Robolectric.buildActivity(ListAlbumActivity.class).setup().get();
		Host.finishTasks();
		return activity;
	}

	ListAdapter1 rows(ListAlbumActivity activity) {
		return (ListAdapter1) activity.listview.getAdapter();
	}

	Drawable cover(ListAlbumActivity activity, int row) {
		// A null convertView forces a newly inflated row, so the drawable reflects the adapter's
		// current albumart path.
		return ((ImageView) rows(activity).getView(row, null, activity.listview).findViewById(R.id.cover)).getDrawable();
	}

	void menu(ListAlbumActivity activity, int id) throws Exception {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		Host.finishTasks();
	}

	// Long press on a row, then the action of that index.
	void action(ListAlbumActivity activity, int row, int which) throws Exception {
		// The row is passed as both position and id. The long press opens a list dialog whose item
		// indexes choose the action.
		activity.listview.getOnItemLongClickListener().onItemLongClick(activity.listview, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Host.finishTasks();
	}

	void click(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.finishTasks();
	}

	String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void listShowsEachAlbumWithItsCoverOrThePlaceholder() throws Exception {
		Host.setCover("Red Road", Host.image(new File(site.getRoot(), "red.jpg"), 0xC03020));
		ListAlbumActivity activity = start();
		assertArrayEquals(new String[] {"Blue Sky", "Red Road"}, rows(activity).album);
		assertArrayEquals(new String[] {"The Larks", "Ann Vale"}, rows(activity).artist);
		// "Blue Sky" has no albumart row, so ListAdapter1 falls back to the placeholder resource.
		assertEquals(R.drawable.albumcover5, shadowOf(cover(activity, 0)).getCreatedFromResId());
		// "Red Road" decodes its 40×40 file, so the drawable is 40 pixels wide.
		assertEquals(40, cover(activity, 1).getIntrinsicWidth());
	}

	@Test
	public void firstLaunchOffersTheFetchOnce() throws Exception {
		start();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Album Art Finder", title());
		start();
		// The second start shows no new dialog, so the latest dialog is still the first one.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitAndBackCloseTheList() throws Exception {
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_exit);
		assertTrue(activity.isFinishing());
		activity = start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateDialogShowsForANewerVersionUntilPutOff() throws Exception {
		File version = new File(site.getRoot(), "aacf/aacfversion.txt");
		version.getParentFile().mkdirs();
		Files.write(version.toPath(), "1\n".getBytes());
		start();
		assertEquals("Album Art Finder", title());
		Files.write(version.toPath(), "2\n".getBytes());
		start();
		// Version 2 counts as newer, so the update dialog replaces the first-launch offer seen
		// with version 1.
		assertEquals("New Update Available", title());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// "Remind Me Later" stores a remindAt time in shared preferences. The next check returns
		// early until that time passes.
		click(DialogInterface.BUTTON_NEGATIVE);
		start();
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adViewSitsInAdLayout() throws Exception {
		LinearLayout ads = (LinearLayout) start().findViewById(R.id.ad_layout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void fetchWritesTheFirstAnsweringImageIntoAlbumsWithoutCover() throws Exception {
		byte[] image = Files.readAllBytes(Host.image(new File(site.getRoot(), "blue_sky.jpg"), 0x2060C0).toPath());
		// "Red Road" already has a cover, so the fetch leaves it alone and the toast counts only
		// "Blue Sky".
		Host.setCover("Red Road", Host.image(new File(site.getRoot(), "red.jpg"), 0xC03020));
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_fetch);
		assertArrayEquals(image, Host.picture(blue1));
		assertArrayEquals(image, Host.picture(blue2));
		assertNull(Host.picture(red));
		// The album_art path in the media store must point to a file holding the same JPEG bytes
		// written into the tags.
		assertArrayEquals(image, Files.readAllBytes(new File(Host.albumArt("Blue Sky")).toPath()));
		assertEquals("1 Album(s) Updated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fetchLeavesAnAlbumWhoseResultsAllFail() throws Exception {
		// Folders named as images: the search lists them, and each answers 404.
		for (int i = 0; i < 4; i++) {
			new File(site.getRoot(), "blue_sky_" + i + ".jpg").mkdir();
		}
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_fetch);
		assertNull(Host.picture(blue1));
		assertNull(Host.albumArt("Blue Sky"));
		// No result could be downloaded, so no tag or albumart row is written and the count is 0.
		assertEquals("0 Album(s) Updated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fetchOfflineShowsNoInternet() throws Exception {
		ListAlbumActivity activity = start();
		// The network goes away only after the list has loaded, so only the fetch sees it offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(activity, R.id.menu_fetch);
		assertEquals("No Internet!!!", title());
	}

	@Test
	public void clearOneCoverLeavesThePlaceholder() throws Exception {
		Host.setCover("Red Road", Host.image(new File(site.getRoot(), "red.jpg"), 0xC03020));
		ListAlbumActivity activity = start();
		// Long-press action 0 on row 1 deletes that album's albumart row.
		action(activity, 1, 0);
		assertNull(Host.albumArt("Red Road"));
		assertEquals(R.drawable.albumcover5, shadowOf(cover(activity, 1)).getCreatedFromResId());
	}

	// Long press on a row, "Select from Gallery", and the gallery's answer.
	void pick(ListAlbumActivity activity, int row, Uri picked) throws Exception {
		action(activity, row, 1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// RESULT_OK carrying the picked URI stands in for the gallery's answer to the ACTION_PICK
		// intent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Host.finishTasks();
	}

	// The gallery's entry for an image file.
	Uri gallery(File image) {
		// Querying images/media makes the provider scan external storage for image files first, so
		// a file written just before is listed. Its _id then completes an images/media/# URI.
		Cursor images = Host.resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
				"_data = ?", new String[] {image.getPath()}, null);
		images.moveToFirst();
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getString(0));
	}

	@Test
	public void galleryPictureBecomesTheCoverAtHalfSize() throws Exception {
		// The picture is under external storage, where the provider's image scan looks.
		File image = Host.image(new File(Environment.getExternalStorageDirectory(), "Pictures/pick.jpg"), 0x30A050);
		ListAlbumActivity activity = start();
		pick(activity, 0, gallery(image));
		byte[] jpeg = Host.picture(blue1);
		// The 40-pixel-wide picture is stored 20 pixels wide.
		assertEquals(20, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		assertArrayEquals(jpeg, Host.picture(blue2));
		assertArrayEquals(jpeg, Files.readAllBytes(new File(Host.albumArt("Blue Sky")).toPath()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGalleryPictureThatCannotBeReadChangesNothing() throws Exception {
		File image = Host.image(new File(Environment.getExternalStorageDirectory(), "Pictures/pick.jpg"), 0x30A050);
		File broken = new File(image.getParentFile(), "broken.jpg");
		Files.write(broken.toPath(), "not an image".getBytes());
		ListAlbumActivity activity = start();
		// Row 0 first gets a good picture. The failing picks on row 1 must leave "Red Road" with
		// no tag picture and no albumart row.
		pick(activity, 0, gallery(image));
		pick(activity, 1, gallery(broken));
		assertEquals("Album Art not Updated, Select different image.", ShadowToast.getTextOfLatestToast());
		assertNull(Host.picture(red));
		assertNull(Host.albumArt("Red Road"));
		// Clearing toasts makes the next assert see only a toast raised by the following pick.
		ShadowToast.reset();
		// An entry that the gallery no longer holds.
		pick(activity, 1, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999"));
		assertEquals("Album Art not Updated, Select different image.", ShadowToast.getTextOfLatestToast());
		assertNull(Host.albumArt("Red Road"));
	}

	// Renames the first album through its long-press action and the rename dialog.
	ListAlbumActivity rename(String name) throws Exception {
		ListAlbumActivity activity = start();
		// Long-press action 2 opens a rename dialog whose view is the name field.
		action(activity, 0, 2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		click(DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	String album(File song) throws Exception {
		return new Mp3File(song).getId3v2Tag().getAlbum();
	}

	@Test
	public void renameWritesTheNameIntoEachSong() throws Exception {
		// The songs lie outside a songs/ folder.
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		// After the rename, the songs lie only under Music. The provider scans all of external
		// storage, so they are still listed and renamed.
		assertTrue(Host.songs().renameTo(music));
		ListAlbumActivity activity = rename("Green Field");
		assertEquals("Green Field", album(new File(music, blue1.getName())));
		assertEquals("Green Field", album(new File(music, blue2.getName())));
		assertEquals("Green Field", rows(activity).album[0]);
	}

	@Test
	public void blankNameIsRefused() throws Exception {
		// Two spaces count as an empty name, so the dialog refuses them and the tag keeps "Blue
		// Sky".
		rename("  ");
		assertEquals("Album Name cannot be empty.", ShadowToast.getTextOfLatestToast());
		assertEquals("Blue Sky", album(blue1));
	}

	@Test
	public void clearAllRemovesEveryCover() throws Exception {
		Host.setCover("Blue Sky", Host.image(new File(site.getRoot(), "blue.jpg"), 0x2060C0));
		Host.setCover("Red Road", Host.image(new File(site.getRoot(), "red.jpg"), 0xC03020));
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_clearallalbums);
		assertEquals("Delete Covers?", title());
		// Confirming the "Delete Covers?" dialog removes the albumart rows of both albums.
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(Host.albumArt("Blue Sky"));
		assertNull(Host.albumArt("Red Road"));
	}

	@Test
	public void mediaScannerAsksForARescanAndRefreshes() throws Exception {
		ListAlbumActivity activity = start();
		// The new song is written after the list has loaded, so it can show only after the rescan
		// and refresh.
		Host.mp3("Dawn", "Green Field", "Ann Vale");
		menu(activity, R.id.menu_mediascanner);
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, scan.getAction());
		// The new album is expected at index 1, between "Blue Sky" and "Red Road".
		assertEquals("Green Field", rows(activity).album[1]);
	}

	@Test
	public void rateOpensTheMarketOrTheMailWithTheVersion() throws Exception {
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_rate);
		// The positive button opens the market page for the app's package.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=album.art.cover", shadowOf(activity).getNextStartedActivity().getDataString());
		menu(activity, R.id.menu_rate);
		// The neutral button starts a mail chooser, and the mail's subject carries the version
		// label.
		click(DialogInterface.BUTTON_NEUTRAL);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Album Art/Cover Finder(V 1.0) - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void onlineHelpOpensTheHelpPage() throws Exception {
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_onlinehelp);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// In the expected link, each space becomes %20 and "&" becomes %26, so the double space in
		// the page name gives %20%20.
		assertEquals("http://help.example/aacf/Album%20Art%20Finder%20%20Tips%20%26%20FAQs.htm", view.getDataString());
	}

	@Test
	public void contactUsOpensTheMailChooserOrSaysThereIsNone() throws Exception {
		ListAlbumActivity activity = start();
		menu(activity, R.id.menu_contactus);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Once activities are checked, a start that no activity can handle fails. The second
		// contact attempt then shows the toast instead of a chooser.
		shadowOf(activity.getApplication()).checkActivities(true);
		menu(activity, R.id.menu_contactus);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}
}
