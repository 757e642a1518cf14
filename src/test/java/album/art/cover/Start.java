package album.art.cover;

import host.WebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: runs the app in Robolectric on the MP3 files of the folder -Dsongs names, with the
// web stand-in serving the folder -Dweb names, and prints what the album list shows. The plain
// test run leaves it out; the README gives its command.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// An unset -Dsongs makes new File throw, and a path that is not a folder gives null from
		// listFiles.
		for (File song : new File(System.getProperty("songs")).listFiles()) {
			if (song.getName().toLowerCase().endsWith(".mp3")) {
				Files.copy(song.toPath(), new File(Host.songs(), song.getName()).toPath());
			}
		}
		Host.media();
		new WebServer(new File(System.getProperty("web")));
		ListAlbumActivity activity = Robolectric.buildActivity(ListAlbumActivity.class).setup().get();
		Host.finishTasks();
		ListAdapter1 rows = (ListAdapter1) activity.listview.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println(rows.album[i] + " | " + rows.artist[i] + " | "
					+ (rows.albumart[i] == null ? "none" : rows.albumart[i]));
		}
	}
}
