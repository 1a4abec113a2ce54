package com.quabevex.game.rocketcraze;

/** The widgets' name for the texture-id table. */
public class Assets
{
	public static class Resources extends com.quabevex.game.rocketcraze.Resources {}
}
