// Stand-in for the phone's media provider and media scanner (authority "media"), on SQLite.
// Each query of the audio tables scans the MP3 files under external storage, their tags read
// through mp3agic, with one album id for each album name; audio/albums takes album_art from the
// albumart rows; images/media lists the image files there for the gallery pick. The start and
// the tests register it with Robolectric.setupContentProvider.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] TABLES = {"audio", "album_list", "album_art", "album_art", "images", "images"};
	private static final String[] IDS = {null, null, null, "album_id", null, "_id"};
	static {
		URIS.addURI("media", "external/audio/media", 0);
		URIS.addURI("media", "external/audio/albums", 1);
		URIS.addURI("media", "external/audio/albumart", 2);
		URIS.addURI("media", "external/audio/albumart/#", 3);
		URIS.addURI("media", "external/images/media", 4);
		URIS.addURI("media", "external/images/media/#", 5);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.providers.media/albumthumbs").mkdirs();
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, artist TEXT)");
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
				+ " mime_type TEXT, album_id INTEGER, album TEXT, artist TEXT)");
		db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE)");
		db.execSQL("CREATE VIEW album_list AS SELECT albums._id AS _id, album, artist, album_art._data AS album_art"
				+ " FROM albums LEFT JOIN album_art ON album_art.album_id = albums._id"
				+ " WHERE albums._id IN (SELECT album_id FROM audio)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = URIS.match(uri);
		if (match <= 1) {
			db.delete("audio", null, null);
		}
		if (match <= 1 || match >= 4) {
			scan(Environment.getExternalStorageDirectory(), match <= 1);
		}
		if (IDS[match] != null) {
			selection = DatabaseUtils.concatenateWhere(selection, IDS[match] + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}
		return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Adds the MP3 files (audio) or the image files (not audio) of a folder tree.
	private void scan(File folder, boolean audio) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file, audio);
			} else if (audio && name.endsWith(".mp3")) {
				addSong(file);
			} else if (!audio && name.matches(".*\\.(jpe?g|png)")) {
				db.execSQL("INSERT OR IGNORE INTO images (_data) VALUES (?)", new Object[] {file.getPath()});
			}
		}
	}

	private void addSong(File file) {
		ID3v1 tag;
		try {
			Mp3File mp3 = new Mp3File(file);
			tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
		} catch (Exception e) {
			return;
		}
		String album = tag == null || tag.getAlbum() == null ? "<unknown>" : tag.getAlbum();
		String artist = tag == null || tag.getArtist() == null ? "<unknown>" : tag.getArtist();
		String title = tag == null || tag.getTitle() == null ? file.getName() : tag.getTitle();
		db.execSQL("INSERT OR IGNORE INTO albums (album, artist) VALUES (?, ?)", new Object[] {album, artist});
		db.execSQL("INSERT INTO audio (_data, title, _display_name, mime_type, album_id, album, artist)"
				+ " SELECT ?, ?, ?, 'audio/mpeg', _id, album, ? FROM albums WHERE album = ?",
				new Object[] {file.getPath(), title, file.getName(), artist, album});
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// Like the phone's provider, a second row for the same album id is refused; the app
		// updates that row after its insert.
		long id = db.insertWithOnConflict(TABLES[URIS.match(uri)], null, values, SQLiteDatabase.CONFLICT_IGNORE);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = URIS.match(uri);
		// Selection and its arguments are ignored; only the id in the path picks rows, while the
		// phone's provider applies the selection.
		return db.update(TABLES[match], values, IDS[match] + " = ?", new String[] {uri.getLastPathSegment()});
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = URIS.match(uri);
		return db.delete(TABLES[match], IDS[match] + " = ?", new String[] {uri.getLastPathSegment()});
	}

	@Override
	public String getType(Uri uri) {
		// Always null, where the phone's provider names a MIME type for its URIs.
		return null;
	}
}
