/*
 * A Resources subclass that only forwards the asset manager, display metrics and configuration to
 * the platform constructor.
 */
package com.daldato.pandora.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class PandoraResources extends Resources {
	public PandoraResources(AssetManager assets, DisplayMetrics metrics,
			Configuration config) {
		super(assets, metrics, config);
	}
}
