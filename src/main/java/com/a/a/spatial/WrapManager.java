package com.a.a.spatial;

import android.util.SparseArray;

import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

/**
 * Holds the world bounds, the wrap flags and eight region cameras. Layers are keyed by their scale
 * cast to int.
 */
public class WrapManager {

  private SparseArray layers;

  protected XEngineActivity activity;
  
  public WrapManager( XEngineActivity activity, int left, int bottom, int right, int top ) {
    this.activity = activity;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
    this.top = top;
    // width and height are computed once here and do not follow later edits to the bounds.
    this.width = right - left;
    this.height = top - bottom;
    layers = new SparseArray();
    // Index order matters: SpatialPartition and QuadNode address regions by these indices.
    regionSprites = new Camera[ NUM_REGIONS ];
    regionSprites[ 0 ] = new Camera( 0, 0, 0 ); // left
    regionSprites[ 1 ] = new Camera( 0, 0, 0 ); // right
    regionSprites[ 2 ] = new Camera( 0, 0, 0 ); // bottom
    regionSprites[ 3 ] = new Camera( 0, 0, 0 ); // top
    regionSprites[ 4 ] = new Camera( 0, 0, 0 ); // bottom left
    regionSprites[ 5 ] = new Camera( 0, 0, 0 ); // top left
    regionSprites[ 6 ] = new Camera( 0, 0, 0 ); // bottom right
    regionSprites[ 7 ] = new Camera( 0, 0, 0 ); // top right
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
  Camera[] regionSprites;
  boolean[] regionActive;

  /**
   * The main camera is updated first, because each region camera copies it.
   */
  public void update( long time ) {
    // update main camera
    Camera camera = activity.getScene().getCamera();
    camera.updateView( time );

    // main region...
    if( wrapX ) {
      // The horizontal edge zones are 550 units wide. The vertical zones use the scene's region
      // size.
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
    regionSprites[ 0 ].copyFrom( camera );
    // With left = 0 and right = 1000, an eye at 200 moves to 1200. The target follows so the view
    // direction stays the same. The controller is cleared so only this code positions the copy.
    regionSprites[ 0 ].eye.x = right - ( left - regionSprites[ 0 ].eye.x );
    regionSprites[ 0 ].target.x = regionSprites[ 0 ].eye.x;
    regionSprites[ 0 ].controller = null;
    regionSprites[ 0 ].updateView( 0 );
  }

  private void wrapFromRight( Camera camera ) {
    regionSprites[ 1 ].copyFrom( camera );
    // With left = 0 and right = 1000, an eye at 900 moves to -100.
    regionSprites[ 1 ].eye.x = left + ( regionSprites[ 1 ].eye.x - right );
    regionSprites[ 1 ].target.x = regionSprites[ 1 ].eye.x;
    regionSprites[ 1 ].controller = null;
    regionSprites[ 1 ].updateView( 0 );
  }

  private void wrapFromBottom( Camera camera ) {
    regionSprites[ 2 ].copyFrom( camera );
    regionSprites[ 2 ].eye.y = top - ( bottom - regionSprites[ 2 ].eye.y );
    regionSprites[ 2 ].target.y = regionSprites[ 2 ].eye.y;
    regionSprites[ 2 ].controller = null;
    regionSprites[ 2 ].updateView( 0 );
  }

  private void wrapFromTop( Camera camera ) {
    regionSprites[ 3 ].copyFrom( camera );
    regionSprites[ 3 ].eye.y = bottom - ( top - regionSprites[ 3 ].eye.y );
    regionSprites[ 3 ].target.y = regionSprites[ 3 ].eye.y;
    regionSprites[ 3 ].controller = null;
    regionSprites[ 3 ].updateView( 0 );
  }

  private void wrapBottomLeft( Camera camera ) {
    regionSprites[ 4 ].copyFrom( camera );
    regionSprites[ 4 ].eye.x = right + ( regionSprites[ 4 ].eye.x - left );
    regionSprites[ 4 ].eye.y = top + ( regionSprites[ 4 ].eye.y - bottom );
    regionSprites[ 4 ].target.x = regionSprites[ 4 ].eye.x;
    regionSprites[ 4 ].target.y = regionSprites[ 4 ].eye.y;
    regionSprites[ 4 ].controller = null;
    regionSprites[ 4 ].updateView( 0 );
  }

  private void wrapBottomRight( Camera camera ) {
    regionSprites[ 5 ].copyFrom( camera );
    regionSprites[ 5 ].eye.x = right + ( regionSprites[ 5 ].eye.x - left );
    regionSprites[ 5 ].eye.y = bottom - ( top - regionSprites[ 5 ].eye.y );
    regionSprites[ 5 ].target.x = regionSprites[ 5 ].eye.x;
    regionSprites[ 5 ].target.y = regionSprites[ 5 ].eye.y;
    regionSprites[ 5 ].controller = null;
    regionSprites[ 5 ].updateView( 0 );
  }

  private void wrapTopLeft( Camera camera ) {
    regionSprites[ 6 ].copyFrom( camera );
    regionSprites[ 6 ].eye.x = left - ( right - regionSprites[ 6 ].eye.x );
    regionSprites[ 6 ].eye.y = top + ( regionSprites[ 6 ].eye.y - bottom );
    regionSprites[ 6 ].target.x = regionSprites[ 6 ].eye.x;
    regionSprites[ 6 ].target.y = regionSprites[ 6 ].eye.y;
    regionSprites[ 6 ].controller = null;
    regionSprites[ 6 ].updateView( 0 );
  }

  private void wrapTopRight( Camera camera ) {
    regionSprites[ 7 ].copyFrom( camera );
    regionSprites[ 7 ].eye.x = left - ( right - regionSprites[ 7 ].eye.x );
    regionSprites[ 7 ].eye.y = bottom - ( top - regionSprites[ 7 ].eye.y );
    regionSprites[ 7 ].target.x = regionSprites[ 7 ].eye.x;
    regionSprites[ 7 ].target.y = regionSprites[ 7 ].eye.y;
    regionSprites[ 7 ].controller = null;
    regionSprites[ 7 ].updateView( 0 );
  }

  public void updateLayers( long time, boolean visible ) {
    // update spatial partitions (dispatch to quad nodes and update/cull all objects)
    for( int i = 0; i < layers.size(); i++ ) {
      ( ( Stage )layers.valueAt( i ) ).tick( time, visible );
    }
  }

  protected void addLayer( Stage sp ) {
    // A layer whose scale has the same integer key replaces the earlier one.
    layers.put( ( int )sp.getScale(), sp );
  }

  protected void removeLayer( Stage sp ) {
    layers.remove( ( int )sp.getScale() );
  }
}
