/*
 * Tracks world bounds and wrap flags, and keeps eight region cameras that view the world across
 * its borders. Each update advances the main camera, marks which border and corner regions are
 * active from the camera eye position, and refreshes each active region camera as a shifted copy
 * of the main camera. SpatialPartition reads regionActive and regionCameras during tick, so
 * calling update before updateLayers gives those ticks this frame's cameras. Layers are kept in a
 * SparseArray keyed by integer layer number and ticked in key order.
 */
package com.a.a.spatial;

import android.util.SparseArray;

import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

/**
 * Holds the world bounds, the wrap flags and eight region cameras. Layers are keyed by their layer
 * cast to int.
 */
public class WrapManager {

  /**
   * Maps the int-cast layer number to its Stage; one stage per key.
   */
  private SparseArray layers;

  protected XEngineActivity activity;
  
  public WrapManager( XEngineActivity activity, int left, int bottom, int right, int top ) {
    this.activity = activity;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
    this.top = top;
    // Width and height are computed once here, so later writes to the public bounds do not change
    // them.
    this.width = right - left;
    this.height = top - bottom;
    layers = new SparseArray();
    regionCameras = new Camera[ NUM_REGIONS ];
    regionCameras[ 0 ] = new Camera( 0, 0, 0 ); // left
    regionCameras[ 1 ] = new Camera( 0, 0, 0 ); // right
    regionCameras[ 2 ] = new Camera( 0, 0, 0 ); // bottom
    regionCameras[ 3 ] = new Camera( 0, 0, 0 ); // top
    regionCameras[ 4 ] = new Camera( 0, 0, 0 ); // bottom left
    regionCameras[ 5 ] = new Camera( 0, 0, 0 ); // top left
    regionCameras[ 6 ] = new Camera( 0, 0, 0 ); // bottom right
    regionCameras[ 7 ] = new Camera( 0, 0, 0 ); // top right
    regionActive = new boolean[ NUM_REGIONS ];
    wrapX = false;
    wrapY = false;
  }

  public float left;
  public float bottom;
  public float right;
  public float top;
  public float width;
  public float height;
  
  public boolean wrapX;
  public boolean wrapY;

  public void onStart() {
  }

  public void onStop() {
  }
   
  // each region is viewed by a copy of the main camera moved across the map borders
  static final int NUM_REGIONS = 8;
  /**
   * Indexed 0 left, 1 right, 2 bottom, 3 top, 4 to 7 corners; regionActive uses the same indices.
   */
  Camera[] regionCameras;
  boolean[] regionActive;

  public void update( long time ) {
    // update main camera
    Camera camera = activity.getScene().getCamera();
    // The main camera is updated first so that the copies made by the wrap methods take its new
    // eye and target.
    camera.updateView( time );

    // main region...
    if( wrapX ) {
      // The x bands are a fixed 550 units wide: with left 0 and right 1000, an eye.x of 100
      // activates region 0, an eye.x of 900 activates region 1, and 500 activates neither.
      regionActive[ 0 ] = camera.eye.x >= left && camera.eye.x < ( left + 550 );
      regionActive[ 1 ] = camera.eye.x > right - 550 && camera.eye.x < right;
      if( regionActive[ 0 ] ) {
        wrapFromLeft( camera );
      }
      if( regionActive[ 1 ] ) {
        wrapFromRight( camera );
      }
    }
    if( wrapY ) {
      // The y bands use the scene height instead of a fixed width, so their size follows the
      // visible area.
      float visibleHeight = activity.getScene().getHeight();
      regionActive[ 2 ] = camera.eye.y >= bottom && camera.eye.y < ( bottom + visibleHeight );
      regionActive[ 3 ] = camera.eye.y > top - visibleHeight && camera.eye.y < top;
      if( regionActive[ 2 ] ) {
        wrapFromBottom( camera );
      }
      if( regionActive[ 3 ] ) {
        wrapFromTop( camera );
      }
    }

    // Corner flags are derived only from the side flags just computed, and only when both axes
    // wrap.
    if( wrapX && wrapY ) {
      // now wrap corners
      regionActive[ 4 ] = regionActive[ 0 ] && regionActive[ 2 ];
      regionActive[ 5 ] = regionActive[ 0 ] && regionActive[ 3 ];
      regionActive[ 6 ] = regionActive[ 1 ] && regionActive[ 2 ];
      regionActive[ 7 ] = regionActive[ 1 ] && regionActive[ 3 ];

      if( regionActive[ 4 ] ) {
        wrapBottomLeft( camera );
      }
      if( regionActive[ 5 ] ) {
        wrapBottomRight( camera );
      }
      if( regionActive[ 6 ] ) {
        wrapTopLeft( camera );
      }
      if( regionActive[ 7 ] ) {
        wrapTopRight( camera );
      }
    }
  }

  private void wrapFromLeft( Camera camera ) {
    regionCameras[ 0 ].copyFrom( camera );
    // Shifts the copy right by the world width: with left 0 and right 1000, eye.x 100 becomes
    // 1100. Setting target.x to the same value keeps the copy looking straight along its axis.
    regionCameras[ 0 ].eye.x = right - ( left - regionCameras[ 0 ].eye.x );
    regionCameras[ 0 ].target.x = regionCameras[ 0 ].eye.x;
    regionCameras[ 0 ].controller = null;
    regionCameras[ 0 ].updateView( 0 );
  }

  private void wrapFromRight( Camera camera ) {
    regionCameras[ 1 ].copyFrom( camera );
    // Shifts the copy left by the world width: with left 0 and right 1000, eye.x 900 becomes -100.
    regionCameras[ 1 ].eye.x = left + ( regionCameras[ 1 ].eye.x - right );
    regionCameras[ 1 ].target.x = regionCameras[ 1 ].eye.x;
    regionCameras[ 1 ].controller = null;
    regionCameras[ 1 ].updateView( 0 );
  }

  private void wrapFromBottom( Camera camera ) {
    regionCameras[ 2 ].copyFrom( camera );
    // Shifts the copy up by the world height: with bottom 0 and top 600, eye.y 50 becomes 650.
    regionCameras[ 2 ].eye.y = top - ( bottom - regionCameras[ 2 ].eye.y );
    regionCameras[ 2 ].target.y = regionCameras[ 2 ].eye.y;
    regionCameras[ 2 ].controller = null;
    regionCameras[ 2 ].updateView( 0 );
  }

  private void wrapFromTop( Camera camera ) {
    regionCameras[ 3 ].copyFrom( camera );
    // Shifts the copy down by the world height: with bottom 0 and top 600, eye.y 550 becomes -50.
    regionCameras[ 3 ].eye.y = bottom - ( top - regionCameras[ 3 ].eye.y );
    regionCameras[ 3 ].target.y = regionCameras[ 3 ].eye.y;
    regionCameras[ 3 ].controller = null;
    regionCameras[ 3 ].updateView( 0 );
  }

  private void wrapBottomLeft( Camera camera ) {
    regionCameras[ 4 ].copyFrom( camera );
    // Both axes shift by a full extent here: x by +width, and y below by +height.
    regionCameras[ 4 ].eye.x = right + ( regionCameras[ 4 ].eye.x - left );
    regionCameras[ 4 ].eye.y = top + ( regionCameras[ 4 ].eye.y - bottom );
    regionCameras[ 4 ].target.x = regionCameras[ 4 ].eye.x;
    regionCameras[ 4 ].target.y = regionCameras[ 4 ].eye.y;
    regionCameras[ 4 ].controller = null;
    regionCameras[ 4 ].updateView( 0 );
  }

  private void wrapBottomRight( Camera camera ) {
    regionCameras[ 5 ].copyFrom( camera );
    // x moves by +width and y by -height.
    regionCameras[ 5 ].eye.x = right + ( regionCameras[ 5 ].eye.x - left );
    regionCameras[ 5 ].eye.y = bottom - ( top - regionCameras[ 5 ].eye.y );
    regionCameras[ 5 ].target.x = regionCameras[ 5 ].eye.x;
    regionCameras[ 5 ].target.y = regionCameras[ 5 ].eye.y;
    regionCameras[ 5 ].controller = null;
    regionCameras[ 5 ].updateView( 0 );
  }

  private void wrapTopLeft( Camera camera ) {
    regionCameras[ 6 ].copyFrom( camera );
    // x moves by -width and y by +height.
    regionCameras[ 6 ].eye.x = left - ( right - regionCameras[ 6 ].eye.x );
    regionCameras[ 6 ].eye.y = top + ( regionCameras[ 6 ].eye.y - bottom );
    regionCameras[ 6 ].target.x = regionCameras[ 6 ].eye.x;
    regionCameras[ 6 ].target.y = regionCameras[ 6 ].eye.y;
    regionCameras[ 6 ].controller = null;
    regionCameras[ 6 ].updateView( 0 );
  }

  private void wrapTopRight( Camera camera ) {
    regionCameras[ 7 ].copyFrom( camera );
    // x moves by -width and y by -height.
    regionCameras[ 7 ].eye.x = left - ( right - regionCameras[ 7 ].eye.x );
    regionCameras[ 7 ].eye.y = bottom - ( top - regionCameras[ 7 ].eye.y );
    regionCameras[ 7 ].target.x = regionCameras[ 7 ].eye.x;
    regionCameras[ 7 ].target.y = regionCameras[ 7 ].eye.y;
    regionCameras[ 7 ].controller = null;
    regionCameras[ 7 ].updateView( 0 );
  }

  /**
   * SparseArray index order is ascending key order, so layers tick from the lowest layer number
   * up.
   */
  public void updateLayers( long time, boolean visible ) {
    // update spatial partitions (dispatch to quad nodes and update/cull all objects)
    for( int i = 0; i < layers.size(); i++ ) {
      ( ( Stage )layers.valueAt( i ) ).tick( time, visible );
    }
  }

  protected void addLayer( Stage sp ) {
    // A layer whose number has the same integer key replaces the earlier one.
    layers.put( ( int )sp.getLayer(), sp );
  }

  protected void removeLayer( Stage sp ) {
    // Removes whatever stage holds this integer key, which may be a different stage that replaced
    // sp under the same key.
    layers.remove( ( int )sp.getLayer() );
  }
}
