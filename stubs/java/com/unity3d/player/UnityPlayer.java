package com.unity3d.player;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Unity's UnityPlayer: a plain view in place of the engine's render surface. There is
 * no engine behind it, so resuming has nothing to restart.
 */
public class UnityPlayer extends View {
	public UnityPlayer(Context context) {
		super(context);
	}

	public void resume() {
	}
}
