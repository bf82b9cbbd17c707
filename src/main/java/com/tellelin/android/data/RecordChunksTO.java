/*
 * Extends RecordTO with a list of PlayBackChunkTO spans; the list stays null unless it is passed
 * to the constructor or set.
 */
package com.tellelin.android.data;

import java.util.List;

public class RecordChunksTO extends RecordTO {

	private List<PlayBackChunkTO> playBackChunks;

	public RecordChunksTO() {}

	public RecordChunksTO(List<PlayBackChunkTO> playBackChunks) {
		this.playBackChunks = playBackChunks;
	}

	public List<PlayBackChunkTO> getPlayBackChunks() {
		return playBackChunks;
	}

	public void setPlayBackChunks(List<PlayBackChunkTO> playBackChunks) {
		this.playBackChunks = playBackChunks;
	}
}
