package com.a.a.spatial;

import com.engine.core.math.Rect;
import com.engine.core.util.MatrixUtil;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.IdGenerator;
import com.quabevex.xengine.WorldListener;
import com.quabevex.xengine.XEngineActivity;

import java.nio.FloatBuffer;

/** a static image sprite */
public class TextureSprite extends Node {

  /**
   * setPosition uses stage.getLayer() as depth, so the stage must be set before it is called.
   */
  public TextureSprite( XEngineActivity activity, Stage stage, float x, float y, int resId ) {
    super( activity, stage );
    this.hostActivity = activity;
    renderer = null;
    callback = null;
    this.resId = resId;
    setPosition( x, y );
    if( resId != IdGenerator.particleId && resId == IdGenerator.emitterId ) {
    }
  }

  public XEngineActivity hostActivity;

  @Override
  public float getSpeed() {
    return 0f;
  }

  @Override
  public void setVelocity( float velocityX2, float velocityY2 ) {
    // do nothing here
  }

  @Override
  public void queueRemoval() {
    stage.queueRemoval( this );
  }

  @Override
  public void notifyListener() {
    // do nothing here
  }

  @Override
  public void setBounds( Rect rect ) {
    // do nothing here
  }

  @Override
  public void translate( float x, float y ) {
    // optimized translate
    modelMatrix[ 12 ] += x;
    modelMatrix[ 13 ] += y;
  }

  WorldListener callback;

  @Override
  public float getWidth() {
    // A emitterId resource counts as size 1. Any other id takes the width of its texture.
    return resId == IdGenerator.emitterId ? 1f : hostActivity.getTextureManager().getBitmap( resId ).getWidth();
  }

  @Override
  public float getHeight() {
    return resId == IdGenerator.emitterId ? 1f : hostActivity.getTextureManager().getBitmap( resId ).getHeight();
  }

  /**
   * A scale of 0 makes SpatialPartition keep the sprite in its static list rather than the tree.
   */
  @Override
  public boolean isActive() {
    // active node
    return scale != 0.0f;
  }

  @Override
  public void setPosition( float x, float y ) {
    // set the translation part of the model matrix, using the layer as depth
    MatrixUtil.setTranslation( modelMatrix, x, y, stage.getLayer() );
  }

  @Override
  public void setScale( float scale ) {
    // scaleSquared is kept in step with scale.
    this.scale = scale;
    scaleSquared = scale * scale;
  }

  @Override
  public void setStage( Stage stage ) {
    this.stage = stage;
  }

  @Override
  public void setFriction( float friction ) {
    // do nothing here
  }

  @Override
  public void beginRender() {
    if( renderer != null ) {
      renderer.bind( this );
    }
  }

  @Override
  public void endRender() {
    if( renderer != null ) {
      renderer.unbind( this );
    }
  }

  @Override
  public void draw( Camera camera ) {
    // draw with the renderer, if any
    if( renderer != null ) {
      renderer.draw( this, camera );
    }
  }

  @Override
  public void putTexCoords( FloatBuffer out ) {
    // unit texture coordinates
    out.put( 0 ).put( 1 );
    out.put( 1 ).put( 1 );
    out.put( 0 ).put( 0 );
    out.put( 1 ).put( 0 );
  }

  @Override
  public void applyTransform( float[] modelViewProjectionMatrix ) {
    // fill-in the model view projection matrix
    multiplyInto( modelViewProjectionMatrix, modelMatrix );
  }

  @Override
  public void update( long deltaTime ) {
    // notify the world listener, if any
    if( callback != null ) {
      // The constructor sets callback to null, so an update does nothing until a listener is
      // assigned.
      callback.onBodyUpdate( this, deltaTime );
    }
  }
}
