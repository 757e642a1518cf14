// Replacement for the ID3 library's tag values. A value left null is not set: MyID3.write
// changes only the album and the picture list, and only where they are set.
package org.cmc.music.metadata;

import java.util.ArrayList;
import java.util.List;

public class MusicMetadata implements IMusicMetadata {
	private final String name;
	private String album;
	private String artist;
	private List<ImageData> pictures;

	public MusicMetadata(String name) {
		this.name = name;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public List<ImageData> getPictureList() {
		return pictures;
	}

	public void clearPictureList() {
		pictures = new ArrayList<ImageData>();
	}

	public void addPicture(ImageData picture) {
		if (pictures == null) {
			clearPictureList();
		}
		pictures.add(picture);
	}
}
