/*
 * Plays a short burst animation at the scene's center when one of two event types arrives. onEvent
 * stores the event and starts the shared tween only if no burst is running. While it runs, update
 * advances the tween from the scene's time and animates either the body group (body, cap, two
 * sides) or the ring group (ring, halo), chosen by the stored event's type, and draw renders that
 * same group. Each sprite's scale, fade and spin come from the one tween, and every sprite starts
 * at scale zero.
 */
package com.a.a.screens;

import android.graphics.Bitmap;

import com.engine.core.math.Tween;
import com.engine.core.math.Vector2;
import com.game.core.ui.FadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;

public final class BurstEffects implements com.quabevex.xengine.EventListener{
	
	private MainActivity activity;
	/**
	 * Single tween shared by both groups; whether it is finished gates update, draw and onEvent.
	 */
	private Tween timer;
	/**
	 * Event that started the current burst; its type picks the group that update and draw use.
	 */
	private EventData pendingEvent;
	
	private FadeSprite [] sideSprites;
	private Vector2 sideOrigin;
	private FadeSprite bodySprite;
	private Vector2 bodyOrigin;
	private FadeSprite capSprite;
	private Vector2 capOrigin;	
	private FadeSprite ringSprite;
	private Vector2 ringOrigin;	
	private FadeSprite haloSprite;
	private Vector2 haloOrigin;
	
	public BurstEffects (MainActivity activity){
		this.activity = activity;
		timer = new Tween();
		
		layoutBodies();
		layoutRings();
	}
	
	/**
	 * The negative half-size offset puts each bitmap's center on the scene midpoint, and scale
	 * zero keeps both sprites invisible until animated.
	 */
	private void layoutRings(){
		final float cx = activity.getScene().getWidth() * .5F;
		final float cy = activity.getScene().getHeight() * .5F;

		ringSprite = new FadeSprite(activity, 0, 0, Resources.effectRing);
		haloSprite = new FadeSprite(activity, 0, 0, Resources.effectHalo);
		
		Bitmap bitmap1 = activity.getTextureManager().getBitmap(Resources.effectRing);					
		Bitmap bitmap2 = activity.getTextureManager().getBitmap(Resources.effectHalo);
		
		ringOrigin = new Vector2(bitmap1.getWidth()/2, bitmap1.getHeight()/2);
		haloOrigin = new Vector2(bitmap2.getWidth()/2, bitmap2.getHeight()/2);
		
		ringSprite.setOffset(-ringOrigin.x, -ringOrigin.y);
		haloSprite.setOffset(-haloOrigin.x, -haloOrigin.y);
		
		ringSprite.setPosition(cx, cy);
		haloSprite.setPosition(cx, cy);
		
		ringSprite.setScale(0);
		haloSprite.setScale(0);
	}
		
	/**
	 * Anchors the body group at half width and 55% height; the origins sit low in each bitmap
	 * (60%, 82% and 85% of its height), so those points land on the anchor.
	 */
	private void layoutBodies(){
		final float cx = activity.getScene().getWidth() * .5F;
		final float cy = activity.getScene().getHeight() * .55F;

		bodySprite = new FadeSprite(activity, 0, 0, Resources.effectBody);
		capSprite = new FadeSprite(activity, 0, 0, Resources.effectCap);
		sideSprites = new FadeSprite[]{
				new FadeSprite(activity, 0, 0, Resources.effectSide),
				new FadeSprite(activity, 0, 0, Resources.effectSide)
		};		
		
		Bitmap bitmap1 = activity.getTextureManager().getBitmap(Resources.effectBody);
		Bitmap bitmap2 = activity.getTextureManager().getBitmap(Resources.effectCap);
		Bitmap bitmap3 = activity.getTextureManager().getBitmap(Resources.effectSide);		
		
		bodyOrigin = new Vector2(bitmap1.getWidth() *.5F, bitmap1.getHeight() *.6F);
		capOrigin = new Vector2(bitmap2.getWidth() *.5F, bitmap2.getHeight() *.82F);
		sideOrigin = new Vector2(bitmap3.getWidth() *.5F, bitmap3.getHeight() *.85F);
		
		bodySprite.setOffset(-bodyOrigin.x, -bodyOrigin.y);
		capSprite.setOffset(-capOrigin.x, -capOrigin.y);
		sideSprites[0].setOffset(-sideOrigin.x, -sideOrigin.y);
		sideSprites[1].setOffset(-sideOrigin.x, -sideOrigin.y);
		
		bodySprite.setPosition(cx, cy);
		capSprite.setPosition(cx, cy);
		
		final float scx = activity.getScene().getWidth() * .5F;
		final float scy = activity.getScene().getHeight() * .55F;
		// Same side-offset formula as animateBodies, so the sides start where the animation would
		// place them for the tween's current value.
		final float sox = 20.0f * timer.getValue() * activity.getDensityScale();
		final float soy = 15.0f * timer.getValue() * activity.getDensityScale();
		
		sideSprites[0].setPosition(scx - sox, scy + soy);
		sideSprites[1].setPosition(scx +  sox, scy + soy);
		
		bodySprite.setScale(0);
		capSprite.setScale(0);
		sideSprites[0].setScale(0);
		sideSprites[1].setScale(0);
		
	}
	
	private void drawRings(Camera c){
		// Halo is drawn first so the ring appears over it.
		haloSprite.draw(c);
		ringSprite.draw(c);
	}
	
	private void animateRings(){
		
		// Alpha falls as tween progress rises, while scale follows the tween value times display
		// density.
		ringSprite.alpha = 1 - timer.getProgress();
		ringSprite.setScale(timer.getValue() * activity.getDensityScale());
		
		// The halo makes one full turn as progress goes from 0 to 1.
		haloSprite.setRotation(timer.getProgress() * 360.0f);
		haloSprite.alpha = 1 - timer.getProgress();
		haloSprite.setScale(timer.getValue() * activity.getDensityScale());	
	}
		
	private void drawBodies(Camera c){
		bodySprite.draw(c);
		for (int i = 0; i < 2; i ++)
			sideSprites[i].draw(c);
		// Cap is drawn last, on top of the body and sides.
		capSprite.draw(c);		
	}
	
	private void animateBodies(){
		bodySprite.alpha =  1 - timer.getProgress();
		bodySprite.setScale(timer.getValue() *  activity.getDensityScale());
		
		capSprite.setRotation(-timer.getProgress() * 360.0f);
		capSprite.alpha = 1 - timer.getProgress();
		capSprite.setScale(timer.getValue() *  activity.getDensityScale());	
		
		// The sides spread outward and downward with the tween value. For example, value 5 at
		// density 2 gives offsets 200 and 150, placing them at cx-200 and cx+200, both at cy+150.
		final float x = 20.0f * timer.getValue();
		final float sox = activity.getDensityScale() * x;
		final float y = 15.0f * timer.getValue();
		final float soy = activity.getDensityScale() * y;
		
		for (int i = 0; i < 2; i ++){
			// Side 0 makes three turns and side 1 six turns as progress goes from 0 to 1, both in
			// the cap's direction.
			sideSprites[i].setRotation(-timer.getProgress() * (i + 1) * 1080.0f);
			sideSprites[i].alpha = 1.0f - timer.getProgress();
			sideSprites[i].setScale(timer.getValue() *  activity.getDensityScale());
		}
		
		final float cx = activity.getScene().getWidth() * .5f;
		final float cy = activity.getScene().getHeight() * .55f;

		sideSprites[0].setPosition(cx - sox, cy + soy);
		sideSprites[1].setPosition(cx +  sox, cy + soy);
		
	}
	
	public void update(long millis){
		if (!timer.isFinished()){
			timer.update(activity.getScene().getTime());
			
			if (pendingEvent.type == 2097153)
				animateBodies();
			else if (pendingEvent.type == 33)
				animateRings();
		}
	}
	
	public void draw(Camera c){
		if (!timer.isFinished()){
			
			if (pendingEvent.type == 2097153)
				drawBodies(c);
			else if (pendingEvent.type == 33)
				drawRings(c);
		}
	}
	
	@Override
	public void onEvent(EventData event) {
		boolean needed = event.type == 2097153 ||
				event.type == 33;
		
		// Events that arrive while a burst plays are dropped, so a running burst is never
		// restarted or switched to the other group.
		if (timer.isFinished() && needed){
			pendingEvent = event;
			timer.set(0, 10.0f, 1500);
		}
	}
}
