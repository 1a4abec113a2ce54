package com.a.a.spatial;

import android.opengl.Visibility;

import com.engine.core.util.ObjectPool;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

import java.util.ArrayList;

/**
 * Quad tree based spatial partition of one layer, with wrap-around regions.
 */
public final class SpatialPartition implements Stage {

  int id;
  
  XEngineActivity activity;
  QuadNode rootNode;
  WrapManager config;

  ObjectPool nodePool;
  ObjectPool arrayPool;
  private ArrayList tempList;
  ArrayList objects;
  ArrayList removeList;
  private ArrayList staticList;
  ArrayList currentList; // list that the quad tree adds collected objects to
  
  /**
   * One list per wrap region, indexed like WrapManager.regionCameras. All of them are emptied at
   * the start of every tick and rebuilt during the tree traversal.
   */
  ArrayList[] regionLists;

  float left, right, top, bottom;

  boolean dirty;
  boolean simpleCulling;

  /**
   * Bounds are copied from the manager once, so later changes to the manager's bounds are not seen
   * here. The layer number becomes id, which getLayer returns; it serves as draw depth and as the
   * manager's layer key.
   */
  public SpatialPartition( WrapManager wrapManager, int layer, int capacity ) {
    activity = wrapManager.activity;
    config = wrapManager;
    id = layer;
    dirty = false;
    simpleCulling = false;
    left = wrapManager.left;
    bottom = wrapManager.bottom;
    right = wrapManager.right;
    top = wrapManager.top;
    rootNode = new QuadNode( this, null, left, bottom, right, top );
    removeList = new ArrayList( 128 );
    staticList = new ArrayList( 2048 );
    tempList = new ArrayList( 2048 );


    // node pool
    ObjectPool.PoolFactory factory = new ObjectPool.PoolFactory() {
      @Override
      public Object create() {
        return createNode();
      }

      public QuadNode createNode() {
        return new QuadNode();
      }
    };
    nodePool = new ObjectPool( factory, capacity, true );

    // child array pool
    factory = new ObjectPool.PoolFactory() {
      @Override
      public Object create() {
        return createChildArray();
      }

      public QuadNode[] createChildArray() {
        return new QuadNode[4];
      }
    };
    arrayPool = new ObjectPool( factory, capacity * 4, true );
    objects = new ArrayList( 256 );
    
    regionLists = new ArrayList[ WrapManager.NUM_REGIONS ];
    for( int i = 0; i < WrapManager.NUM_REGIONS; i++ ) {
      regionLists[ i ] = new ArrayList();
    }
  }

  /**
   * The order matters. Moving nodes are updated through the tree first, with the main camera and
   * then each active region camera. Queued removals are applied next, then overlaps, then dirty
   * flags are cleared. Static nodes are updated last, and everything visible is queued.
   */
  private void updateAndCull( long time, Camera camera, boolean visible ) {
    // update main region
    removeList.clear();
    // QuadNode appends into owner.currentList, so it must point at the target list before each
    // updateObjects call.
    currentList = objects;
    rootNode.updateObjects( time, camera );
    // update sub regions
    for( int i = 0; i < WrapManager.NUM_REGIONS; i++ ) {
      if( config.regionActive[ i ] ) {
        currentList = regionLists[ i ];
        rootNode.updateObjects( time, config.regionCameras[ i ] );
      }
    }
    // remove queued sprites
    for( int i = 0; i < removeList.size(); i++ ) {
      Node node = ( Node )removeList.get( i );
      remove( node );
      objects.remove( node );
      for( int j = 0; j < WrapManager.NUM_REGIONS; j++ ) {
        if( config.regionActive[ j ] ) {
          regionLists[ j ].remove( node );
        }
      }
    }
    
    // resolve overlaps with all non-static objects
    resolveOverlaps(); 

    // clear update flag
    for( int i = 0; i < objects.size(); i++ ) {
      ( ( Node )objects.get( i ) ).dirty = false;
    }
    // clear update flag in subregions
    for( int i = 0; i < WrapManager.NUM_REGIONS; i++ ) {
      // Every region list is walked, not only the active ones. QuadNode's wrap code can add to
      // regionLists[0] and [1] whatever their active state.
      ArrayList list = regionLists[ i ];
      for( int j = 0; j < list.size(); j++ ) {
        ( ( Node )list.get( j ) ).dirty = false;
      }
    }

    // now update all static objects, no contact checking is performed
    removeList.clear();
    // Static nodes are not in the tree and get no contact checks. The removeList was cleared just
    // before, so only removals queued by these updates are applied below. The wrap shifts by the width
    // and height: with left = 0 and right = 1000, an x of -5 becomes 995 and an x of 1000 becomes 0.
    for( int i = 0; i < staticList.size(); i++ ) {
      Node node = ( Node )staticList.get( i );
      node.update( time );
      
      // check if we went off region borders
      float px = node.modelMatrix[ 12 ];
      float py = node.modelMatrix[ 13 ];
      if( config.wrapX ) {
        // check if object is leaving the region
        if( px < left ) {
          node.setPosition( px + getWidth(), py );
        }
        if( px >= right ) {
          node.setPosition( px - getWidth(), py );
        }
      }
      if( config.wrapY ) {
        // x is read again, so a node the x wrap just moved keeps its new x
        if( py < bottom ) {
          node.setPosition( node.modelMatrix[ 12 ], py + getHeight() );
        }
        if( py >= top ) {
          node.setPosition( node.modelMatrix[ 12 ], py - getHeight() );
        }
      }
    }

    for( int i = 0; i < removeList.size(); i++ ) {
      Node node = ( Node )removeList.get( i );
      remove( node );
    }

    // if visible cull static objects
    if( visible ) {
      // create temp list
      tempList.clear();
      // The copy lets each static node be dropped once it has been queued. A node already queued
      // for the main camera is not queued again for a region camera.
      for( int i = 0; i < staticList.size(); i++ ) {
        tempList.add( staticList.get( i ) );
      }
      // store camera first
      activity.renderQueue.queue( camera );
      // store quad tree
      activity.renderQueue.queue( this );
      // store visible objects
      queueObjects( objects );
      // cull static objects against the main camera
      for( int i = 0; i < tempList.size(); ) {
        // i advances only when nothing was removed, because remove() shifts the next node into
        // index i.
        if( isVisible( ( Node )tempList.get( i ), camera ) ) {
          activity.renderQueue.queue( ( Node )tempList.remove( i ) );
        } else {
          i++;
        }
      }
      // cull sub region objects
      for( int j = 0; j < WrapManager.NUM_REGIONS; j++ ) {
        if( config.regionActive[ j ] ) {
          activity.renderQueue.queue( config.regionCameras[ j ] );
          queueObjects( regionLists[ j ] );
          for( int i = 0; i < tempList.size(); ) {
            if( isVisible( ( Node )tempList.get( i ), config.regionCameras[ j ] ) ) {
              activity.renderQueue.queue( ( Node )tempList.remove( i ) );
            } else {
              i++;
            }
          }
        }
      }
    }
  }

  /**
   * This is the simple path: nothing is updated or contact-checked. Moving nodes come only from
   * leaves visible to each camera. Unlike updateAndCull, a static node can be queued once per
   * camera.
   */
  private void cullObjects( Camera camera, boolean visible ) {
    // cull moving objects
    if( visible ) {
      currentList = objects;
      rootNode.collectObjects( camera );
      activity.renderQueue.queue( camera );
      activity.renderQueue.queue( this );
      for( int i = 0; i < currentList.size(); i++ ) {
        activity.renderQueue.queue( ( Node )currentList.get( i ) );
      }
      // cull static objects
      for( int i = staticList.size() - 1; i >= 0; i-- ) {
        if( isVisible( ( Node )staticList.get( i ), camera ) ) {
          activity.renderQueue.queue( ( Node )staticList.get( i ) );
        }
      }
      // subregions
      for( int i = 0; i < WrapManager.NUM_REGIONS; i++ ) {
        if( config.regionActive[ i ] ) {
          currentList.clear();
          rootNode.collectObjects( config.regionCameras[ i ] );
          activity.renderQueue.queue( config.regionCameras[ i ] );
          for( int j = 0; j < currentList.size(); j++ ) {
            activity.renderQueue.queue( ( Node )currentList.get( j ) );
          }
          // cull static objects
          for( int j = staticList.size() - 1; j >= 0; j-- ) {
            if( isVisible( ( Node )staticList.get( j ), config.regionCameras[ i ] ) ) {
              activity.renderQueue.queue( ( Node )staticList.get( j ) );
            }
          }
        }
      }
    }
  }

  private void queueObjects( ArrayList objects ) {
    // store objects
    for( int i = 0; i < objects.size(); i++ ) {
      activity.renderQueue.queue( ( Node )objects.get( i ) );
    }
  }

  // culling functions
  static final char[] triangleIndices = new char[] { 0, 1, 2, 2, 3, 1 };
  /**
   * This is a shared static buffer, so isVisible must not run on two threads at once.
   */
  static float[] scratchCorners = new float[ 12 ];

  /**
   * The quad is centred on the model translation; width 64 at x = 100 spans 68 to 132. Its z is
   * the stage's layer, and the four corners form two triangles through triangleIndices.
   */
  private boolean isVisible( Node sprite, Camera camera ) {
    // compute sprite bounds
    float xRadius = sprite.getWidth() / 2.0f;
    float yRadius = sprite.getHeight() / 2.0f;
    float left = sprite.modelMatrix[ 12 ] - xRadius;
    float right = sprite.modelMatrix[ 12 ] + xRadius;
    float top = sprite.modelMatrix[ 13 ] + yRadius;
    float bottom = sprite.modelMatrix[ 13 ] - yRadius;
    float depth = sprite.stage.getLayer();
    // test the sprite quad against the camera's view
    scratchCorners[ 0 ] = left;
    scratchCorners[ 1 ] = bottom;
    scratchCorners[ 2 ] = depth;
    scratchCorners[ 3 ] = right;
    scratchCorners[ 4 ] = bottom;
    scratchCorners[ 5 ] = depth;
    scratchCorners[ 6 ] = left;
    scratchCorners[ 7 ] = top;
    scratchCorners[ 8 ] = depth;
    scratchCorners[ 9 ] = right;
    scratchCorners[ 10 ] = top;
    scratchCorners[ 11 ] = depth;
    return Visibility.visibilityTest( camera.viewProjectionMatrix,
                                      0,
                                      scratchCorners,
                                      0,
                                      triangleIndices,
                                      0,
                                      6 ) != 0;
  }

  /**
   * Each pair in a list is tested once, because j starts at i + 1. Only one horizontal subregion
   * is checked: the left one wins when both are active. Vertical and corner regions are not
   * checked.
   */
  private void resolveOverlaps() {
    removeList.clear();

    // check overlaps among main region objects
    int endloop = objects.size() - 1;
    for( int i = 0; i < endloop; i++ ) {
      Node first = ( Node )objects.get( i );
      int toLoop = objects.size();
      for( int j = i + 1; j < toLoop; j++ ) {
        Node second = ( Node )objects.get( j );
        if( activity.contactManager.checkContact( first, second ) ) {
          Sprite firstSprite = ( Sprite ) first;
          Sprite secondSprite = ( Sprite ) second;
          firstSprite.notifyCallback( secondSprite );
          secondSprite.notifyCallback( firstSprite );
          activity.contactManager.resolveContact( firstSprite, secondSprite );
        }
      }
    }
    
    // A node can sit in both objects and a region list, so the equals guards below skip
    // self-pairs.
    if( config.regionActive[ 0 ] || config.regionActive[ 1 ] ) {
      ArrayList subRegion;
      if( config.regionActive[ 0 ] ) {
        subRegion = regionLists[ 0 ];
      } else {
        subRegion = regionLists[ 1 ];
      }
      
      // check overlaps in subregions
      endloop = subRegion.size() - 1;
      for( int i = 0; i < endloop; i++ ) {
        Node first = ( Node )subRegion.get( i );
        int toLoop = subRegion.size();
        for( int j = i + 1; j < toLoop; j++ ) {
          Node second = ( Node )subRegion.get( j );
          if( !first.equals( second ) ) {
            if( activity.contactManager.checkContact( first, second ) ) {
              Sprite firstSprite = ( Sprite ) first;
              Sprite secondSprite = ( Sprite ) second;
              firstSprite.notifyCallback( secondSprite );
              secondSprite.notifyCallback( firstSprite );
              activity.contactManager.resolveContact( firstSprite, secondSprite );
            }
          }
        }
      }
      
      // adjust subregion position to main region
      float adjustX;
      // With a width of 1000, left-region nodes are moved by -1000 into main-region coordinates.
      // They are moved back by the same amount afterwards.
      if( config.regionActive[ 0 ] ) {
        // shift left
        adjustX = -getWidth();
      } else {
        // shift right
        adjustX = getWidth();
      }
      int toLoop = subRegion.size();
      for( int j = 0; j < toLoop; j++ ) {
        Node first = ( Node )subRegion.get( j );
        first.setPosition( first.modelMatrix[ 12 ] + adjustX, first.modelMatrix[ 13 ] );
      }
      
      // check overlaps between main region and subregion
      endloop = objects.size();
      for( int i = 0; i < endloop; i++ ) {
        Node first = ( Node )objects.get( i );
        int toLoop2 = subRegion.size();
        for( int j = 0; j < toLoop2; j++ ) {
          Node second = ( Node )subRegion.get( j );
          if( !first.equals( second ) ) {
            if( activity.contactManager.checkContact( first, second ) ) {
              Sprite firstSprite = ( Sprite ) first;
              Sprite secondSprite = ( Sprite ) second;
              firstSprite.notifyCallback( secondSprite );
              secondSprite.notifyCallback( firstSprite );
              activity.contactManager.resolveContact( firstSprite, secondSprite );
            }
          }
        }
      }

      // shift back subregion position
      toLoop = subRegion.size();
      for( int j = 0; j < toLoop; j++ ) {
        Node first = ( Node )subRegion.get( j );
        first.setPosition( first.modelMatrix[ 12 ] - adjustX, first.modelMatrix[ 13 ] );
      }
    }
    
    // remove sprites queued for removal
    for( int i = 0; i < removeList.size(); i++ ) {
      Node o = ( Node )removeList.get( i );
      remove( o );
      objects.remove( o ); // ensure they've been removed from our object list
      for( int j = 0; j < WrapManager.NUM_REGIONS; j++ ) {
        regionLists[ j ].remove( o );
      }
    }
  }

  @Override
  public float getHeight() {
    // This returns the height of the bounds, which QuadNode uses for vertical wrapping.
    return top - bottom;
  }

  @Override
  public void tick( long time, boolean visible ) {
    // reset per-frame object lists
    objects.clear();
    for( int i = 0; i < WrapManager.NUM_REGIONS; i++ ) {
      regionLists[ i ].clear();
    }
    // objects and every region list were just emptied; both paths below refill them.
    if( simpleCulling ) {
      cullObjects( activity.getScene().getCamera(), visible );
    } else {
      updateAndCull( time, activity.getScene().getCamera(), visible );
    }
  }

  public void setSimpleCulling( boolean simpleCulling ) {
    this.simpleCulling = simpleCulling;
  }

  @Override
  public boolean add( Node o ) {
    // Inactive nodes go to the static list, and active ones go into the tree. A node outside the
    // root bounds is not stored by addObject, yet this still returns true.
    o.setStage( this );
    if( !o.isActive() ) {
      staticList.add( o );
      return true;
    }
    rootNode.addObject( o );
    return true;
  }

  @Override
  public float getLayer() {
    // The layer id doubles as depth for setPosition and as the WrapManager layer key.
    return id;
  }

  @Override
  public void queueRemoval( Node sprite ) {
    // This only queues the node for removal, and a node already queued is ignored. The queue is
    // applied later inside the tick.
    if( !removeList.contains( sprite ) ) {
      removeList.add( sprite );
    }
  }

  public void render() {
    activity.renderQueue.flush( this );
  }

  @Override
  public void remove( Node o ) {
    // The descent follows the node's current position, so the node must still lie in the leaf that
    // holds it. Only active nodes get notifyListener.
    if( o.isActive() ) {
      QuadNode curr = rootNode;
      // iteratively find the containing leaf-node
      while( !curr.isLeaf() ) {
        for( int i = 0; i < 4; i++ ) {
          if( curr.children[ i ].contains( o ) ) {
            curr = curr.children[ i ];
            break;
          }
        }
      }
      curr.remove( o );
      o.notifyListener();
    } else {
      staticList.remove( o );
    }
  }

  public float getWidth() {
    return right - left;
  }
}
