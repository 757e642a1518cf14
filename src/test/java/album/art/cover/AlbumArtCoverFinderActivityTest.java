package album.art.cover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import host.WebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics decode real pixels, which the thumbnail bitmap and the 40-pixel cover width
 * asserts rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtCoverFinderActivityTest {
	static final String SEARCH = "Blue Sky music album cover art";
	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	WebServer web;
	File song1;
	File song2;
	ActivityController<ListAlbumActivity> list;

	@Before
	public void setUp() throws Exception {
		Host.media();
		web = new WebServer(site.getRoot());
		for (int i = 0; i < 48; i++) {
			// Files run from cover00.jpg to cover47.jpg, and each gets its own colour: i = 2 gives
			// 0x020406.
			Host.image(new File(site.getRoot(), String.format("cover%02d.jpg", i)), 0x010203 * i);
		}
		song1 = Host.mp3("Morning", "Blue Sky", "The Larks");
		song2 = Host.mp3("Evening", "Blue Sky", "The Larks");
		list = Robolectric.buildActivity(ListAlbumActivity.class).setup();
		// The list's background load must finish before open() taps row 0, or the tap would land
		// on an empty list.
		Host.finishTasks();
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
	}

	// A tap on the album row opens the cover screen with the intent that the list starts.
	AlbumArtCoverFinderActivity open() throws Exception {
		// Row 0 is "Blue Sky", the only album, so the started intent carries that album.
		list.get().listview.performItemClick(null, 0, 0);
		AlbumArtCoverFinderActivity finder = Robolectric.buildActivity(AlbumArtCoverFinderActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		Host.finishTasks();
		return finder;
	}

	GridView grid(AlbumArtCoverFinderActivity finder) {
		return (GridView) finder.findViewById(R.id.gridView1);
	}

	@Test
	public void opensWithTheAlbumAndSearchesAgainForTheTypedText() throws Exception {
		AlbumArtCoverFinderActivity finder = open();
		assertEquals("Blue Sky", ((EditText) finder.findViewById(R.id.editText1)).getText().toString());
		// The search text is the album name followed by " music album cover art". Opening the
		// screen alone is expected to record three identical requests.
		assertEquals(Arrays.asList(SEARCH, SEARCH, SEARCH), web.queries);
		assertEquals(24, grid(finder).getAdapter().getCount());
		assertTrue(((LinearLayout) finder.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
		// A bitmap is present only once GridAdapter's LoadThumb has stored the thumbnail and
		// redrawn the grid.
		assertNotNull(((BitmapDrawable) ((ImageView) grid(finder).getChildAt(0)).getDrawable()).getBitmap());
		((EditText) finder.findViewById(R.id.editText1)).setText("Red Road");
		finder.findViewById(R.id.button1).performClick();
		Host.finishTasks();
		assertEquals("Red Road music album cover art", web.queries.get(3));
		assertEquals(24, grid(finder).getAdapter().getCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPagesForTheSameText() throws Exception {
		AlbumArtCoverFinderActivity finder = open();
		// Position 23 is the last of the first 24 cells. Reaching it triggers requests 3 to 5, and
		// the grid grows to 48 cells.
		grid(finder).setSelection(23);
		Host.finishTasks();
		assertEquals(48, grid(finder).getAdapter().getCount());
		assertEquals(Arrays.asList(SEARCH, SEARCH, SEARCH), web.queries.subList(3, 6));
		// After a new search, each scroll to the end loads more again.
		((EditText) finder.findViewById(R.id.editText1)).setText("Red Road");
		finder.findViewById(R.id.button1).performClick();
		Host.finishTasks();
		grid(finder).setSelection(23);
		Host.finishTasks();
		assertEquals(48, grid(finder).getAdapter().getCount());
		grid(finder).setSelection(47);
		Host.finishTasks();
		// Counting requests: 0–2 from opening, 3–5 from the first scroll, 6–8 from the new search,
		// 9–11 from scrolling to 23. Index 12 is therefore the first request made by scrolling to
		// 47, and it must carry the new text.
		assertEquals("Red Road music album cover art", web.queries.get(12));
	}

	@Test
	public void choosingACoverWritesItIntoEachSongAndCloses() throws Exception {
		AlbumArtCoverFinderActivity finder = open();
		String url = (String) grid(finder).getAdapter().getItem(1);
		// getItem returns the full-size URL. Its last path segment names the served file, so the
		// expected bytes are that file's bytes.
		byte[] image = Files.readAllBytes(new File(site.getRoot(), url.substring(url.lastIndexOf('/') + 1)).toPath());
		grid(finder).performItemClick(null, 1, 1);
		Host.finishTasks();
		assertEquals("Album Art Updated Successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(finder.isFinishing());
		assertArrayEquals(image, Host.picture(song1));
		assertArrayEquals(image, Host.picture(song2));
		assertArrayEquals(image, Files.readAllBytes(new File(Host.albumArt("Blue Sky")).toPath()));
		// Pausing and resuming the list makes it show row 0 again. The chosen 40×40 cover must
		// appear there instead of the placeholder.
		list.pause().resume();
		assertEquals(40, ((ImageView) list.get().listview.getAdapter().getView(0, null, list.get().listview)
				.findViewById(R.id.cover)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aCoverThatCannotBeFetchedKeepsTheScreen() throws Exception {
		AlbumArtCoverFinderActivity finder = open();
		// The thumbnails are already loaded, so only fetching the full-size image fails.
		web.stop();
		grid(finder).performItemClick(null, 0, 0);
		Host.finishTasks();
		assertEquals("Album Art not Updated, Select different image.", ShadowToast.getTextOfLatestToast());
		assertFalse(finder.isFinishing());
		assertEquals(null, Host.picture(song1));
	}

	@Test
	public void offlineShowsNoInternetAndDoesNotSearch() throws Exception {
		// With no active network set before the screen opens, the screen must show the dialog and
		// record no search request.
		shadowOf((ConnectivityManager) list.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		assertEquals("No Internet !!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(web.queries.isEmpty());
	}
}
