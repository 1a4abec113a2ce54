package com.quabevex.xengine;

import static org.junit.Assert.assertEquals;

import com.quabevex.game.rocketcraze.R;

import org.junit.Test;

/** The ids the engine hard-codes must be the ones aapt gives the layout and its views. */
public class ResourceIdsTest {

	@Test
	public void hardCodedIdsMatchGeneratedResources() {
		assertEquals(R.layout.bannered_layout, ResourceIds.LayoutIds.bannered_layout);
		assertEquals(R.id.glsurfaceView, ResourceIds.ViewIds.glsurfaceView);
		assertEquals(R.id.adRelativeLayout, ResourceIds.ViewIds.adRelativeLayout);
		assertEquals(R.id.admobViewBottom, ResourceIds.ViewIds.admobViewBottom);
		assertEquals(R.id.admobViewTop, ResourceIds.ViewIds.admobViewTop);
	}
}
