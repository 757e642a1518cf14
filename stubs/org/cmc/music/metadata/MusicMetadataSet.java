// Replacement for the ID3 library's set of the tags read from one file.
package org.cmc.music.metadata;

public class MusicMetadataSet {
	public final MusicMetadata merged;

	public MusicMetadataSet(MusicMetadata merged) {
		this.merged = merged;
	}

	public IMusicMetadata getSimplified() {
		return merged;
	}
}
