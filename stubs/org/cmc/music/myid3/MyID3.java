// Replacement for the ID3 library's reader and writer, with the members that the app calls,
// handing on to mp3agic. It reads and writes the ID3v2 tag, the one that holds pictures.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;

import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {
	// Gives null where the file has no ID3v2 tag.
	public MusicMetadataSet read(File file) throws IOException {
		ID3v2 tag = open(file).getId3v2Tag();
		if (tag == null) {
			return null;
		}
		MusicMetadata merged = new MusicMetadata(file.getName());
		merged.setAlbum(tag.getAlbum());
		merged.setArtist(tag.getArtist());
		return new MusicMetadataSet(merged);
	}

	// Writes src to dst with its tag updated by what values sets: the album name, and the
	// picture list, which then holds the only pictures of the tag.
	public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values) throws IOException {
		Mp3File mp3 = open(src);
		ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		if (values.getAlbum() != null) {
			tag.setAlbum(values.getAlbum());
		}
		if (values.getPictureList() != null) {
			tag.clearAlbumImage();
			for (ImageData picture : values.getPictureList()) {
				tag.setAlbumImage(picture.imageData, picture.mimeType);
			}
		}
		mp3.setId3v2Tag(tag);
		try {
			mp3.save(dst.getPath());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Mp3File open(File file) throws IOException {
		try {
			return new Mp3File(file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
