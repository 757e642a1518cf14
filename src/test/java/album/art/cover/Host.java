package album.art.cover;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import host.MediaStoreProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The host's part for the start and the tests: songs under external storage, the media store
// stand-in, and running the app's background tasks to their end.
final class Host {
	static File songs() {
		File songs = new File(Environment.getExternalStorageDirectory(), "songs");
		// Made on each call, so a caller can write songs there straight away.
		songs.mkdirs();
		return songs;
	}

	static void media() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	// Runs the queued AsyncTasks, then what they post to the main thread, a few rounds deep.
	static void finishTasks() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Queued last on the serial executor, this marker finishes only after every task
			// queued before it; get throws after 60 seconds.
			FutureTask<Void> done = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get(60, SECONDS);
			// Four rounds cover tasks started by what an earlier round posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// A song of a few silent MPEG frames with an ID3v2 tag, under external storage's songs/.
	static File mp3(String title, String album, String artist) throws Exception {
		File raw = File.createTempFile("frames", ".mp3");
		// The length must agree with what the four header bytes give, so the next header lies
		// where a frame ends.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		try (FileOutputStream out = new FileOutputStream(raw)) {
			for (int i = 0; i < 4; i++) {
				out.write(frame);
			}
		}
		Mp3File mp3 = new Mp3File(raw);
		ID3v2 tag = new ID3v24Tag();
		tag.setTitle(title);
		tag.setAlbum(album);
		tag.setArtist(artist);
		mp3.setId3v2Tag(tag);
		// Named by title, so two songs with one title share a file.
		File song = new File(songs(), title + ".mp3");
		mp3.save(song.getPath());
		return song;
	}

	// A 40x40 JPEG of one colour.
	static File image(File file, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	// The album's _id (column 0) and album_art (column 1), as the media store gives them.
	static Cursor album(String album) {
		Cursor cursor = resolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] {"_id", "album_art"}, "album = ?", new String[] {album}, null);
		// With no row for the album, getString on this cursor throws.
		cursor.moveToFirst();
		return cursor;
	}

	static String albumArt(String album) {
		return album(album).getString(1);
	}

	// The phone's own cover of an album: its albumart row.
	static void setCover(String album, File image) {
		ContentValues values = new ContentValues();
		values.put("album_id", album(album).getString(0));
		values.put("_data", image.getPath());
		resolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
	}

	static byte[] picture(File song) throws Exception {
		return new Mp3File(song).getId3v2Tag().getAlbumImage();
	}
}
