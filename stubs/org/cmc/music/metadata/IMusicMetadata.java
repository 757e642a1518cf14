// Replacement for the ID3 library's read-only view of a tag.
package org.cmc.music.metadata;

public interface IMusicMetadata {
	String getArtist();

	String getAlbum();
}
