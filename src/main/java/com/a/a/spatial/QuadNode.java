package com.a.a.spatial;

import android.opengl.Visibility;

import com.quabevex.xengine.Camera;

import java.util.ArrayList;

/**
 * A quad tree node with half-open bounds [left, right) x [bottom, top). A leaf holds up to 3 nodes
 * before it splits into four equal quadrants: 0 bottom-left, 1 bottom-right, 2 top-left, 3
 * top-right. Nodes that all sit at one point stay together in one leaf, however many.
 */
public final class QuadNode {

  SpatialPartition owner;
  
  private ArrayList objects;
  float left, bottom, right, top;
  QuadNode[] children;
  QuadNode parent;

  /**
   * Used for the root. Pooled nodes use the no-argument constructor and must be given init()
   * before use.
   */
  QuadNode( SpatialPartition owner, QuadNode parent, float left, float bottom, float right, float top ) {
    objects = new ArrayList( 13 );
    init( owner, parent, left, bottom, right, top );
  }
 
  QuadNode() {
    objects = new ArrayList( 13 );
  }

  /**
   * Resets children and objects so that a reused pooled node carries no earlier state. It returns
   * this so it can be chained after obtain().
   */
  QuadNode init( SpatialPartition owner, QuadNode parent, float left, float bottom, float right, float top ) {
    this.owner = owner;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
    this.top = top;
    this.parent = parent;
    children = null;
    objects.clear();
    return this;
  }

  static final char[] triangleIndices = new char[] { 0, 1, 2, 2, 3, 1 };

  /**
   * Depth is owner.id - 100. The corners buffer is static and shared by all nodes.
   */
  private boolean isRegionVisible( Camera camera ) {
    int id = owner.id - 100;
    corners[ 0 ] = left;
    corners[ 1 ] = bottom;
    corners[ 2 ] = id;
    corners[ 3 ] = right;
    corners[ 4 ] = bottom;
    corners[ 5 ] = id;
    corners[ 6 ] = left;
    corners[ 7 ] = top;
    corners[ 8 ] = id;
    corners[ 9 ] = right;
    corners[ 10 ] = top;
    corners[ 11 ] = id;
    return Visibility.visibilityTest( camera.viewProjectionMatrix,
                                      0,
                                      corners,
                                      0,
                                      triangleIndices,
                                      0,
                                      6 ) != 0;
  }

  static float[] corners = new float[ 12 ];

  /**
   * In a leaf, each node not yet dirty is updated once per frame. The dirty flag stops a second
   * update when a region camera walks the same leaf. Nodes that left the leaf are collected first
   * and moved after the loop, so objects is not changed while it is being iterated.
   */
  void updateObjects( long time, Camera camera ) {
    if( children == null ) {
      // iterate the objects present in the bucket:
      // update objects, update position and place it into new leaves
      movedBuffer.clear();
      int toLoop = objects.size();
      for( int i = 0; i < toLoop; i++ ) {
        Node curr = ( Node )objects.get( i );
        if( !curr.dirty ) {
          curr.update( time );
          curr.dirty = true;

          float px = curr.modelMatrix[ 12 ];
          float py = curr.modelMatrix[ 13 ];

          // fix sprites in region lists
          if( owner.config.wrapX ) {
            // wrap object to the other side if it left the main region
            if( px < owner.left ) {
              // With left = 0 and right = 1000, an x of -5 becomes 995. If the camera's eye is in
              // the right half, the node joins the main list; otherwise it joins region 0.
              curr.setPosition( owner.right - ( owner.left - px ), py );
              // add to the region list, if you changed region
              Camera cam = owner.activity.getScene().getCamera();
              if( cam.eye.x > owner.left + owner.getWidth() / 2.0f ) {
                owner.objects.add( curr );
              } else {
                owner.regionLists[ 0 ].add( curr );
              }
            } else {
              if( px >= owner.right ) {
                // With left = 0 and right = 1000, an x of 1003 becomes 3.
                curr.setPosition( owner.left + ( px - owner.right ), py );
                Camera cam = owner.activity.getScene().getCamera();
                if( cam.eye.x < owner.left + owner.getWidth() / 2.0f ) {
                  owner.objects.add( curr );
                } else {
                  owner.regionLists[ 1 ].add( curr );
                }
              } else {
                owner.currentList.add( curr );
              }
            }
          }
          if( owner.config.wrapY ) {
            // check if position has changed...
            // x is read again, so a node the x wrap just moved keeps its new x
            if( py < owner.bottom ) {
              curr.setPosition( curr.modelMatrix[ 12 ], owner.top - ( owner.bottom - py ) );
              // add to the region list...
              Camera cam = owner.activity.getScene().getCamera();
              if( cam.eye.y > owner.bottom + owner.getHeight() / 2.0f ) {
                owner.objects.add( curr );
              } else {
                owner.regionLists[ 2 ].add( curr );
              }
            } else {
              if( py >= owner.top ) {
                // With bottom = 0 and top = 600, a y of 604 becomes 4.
                curr.setPosition( curr.modelMatrix[ 12 ], py - owner.top + owner.bottom );
                Camera cam = owner.activity.getScene().getCamera();
                if( cam.eye.y < owner.bottom + owner.getHeight() / 2.0f ) {
                  owner.objects.add( curr );
                } else {
                  owner.regionLists[ 3 ].add( curr );
                }
              }
            }
          }
          
          // check if this tile still belongs to this bucket
          boolean outsideBucket = curr.modelMatrix[ 12 ] < this.left
              || curr.modelMatrix[ 12 ] >= this.right
              || curr.modelMatrix[ 13 ] >= this.top || curr.modelMatrix[ 13 ] < this.bottom;

          if( outsideBucket ) {
            movedBuffer.add( curr );
          }
        }
      }
      // literally move objects to their destination
      for( int i = 0; i < movedBuffer.size(); i++ ) {
        Node curr = ( Node )movedBuffer.get( i );
        this.remove( curr );
        // The node is reinserted from the root. insertIntoChild never splits, so a leaf can end up
        // holding more than 3 nodes.
        owner.rootNode.insertIntoChild( curr );
      }
    } else {
      // check the children's visibility. Only if visible call update
      for( int i = 0; i < 4; i++ ) {
        // Subtrees that this camera cannot see are not updated in this pass.
        if( this.children[ i ].isRegionVisible( camera ) ) {
          this.children[ i ].updateObjects( time, camera );
        }
      }
    }
  }

  void collectObjects( Camera camera ) {
    if( children == null ) {
      // iterate the objects present in the bucket:
      for( int i = 0; i < objects.size(); i++ ) {
        owner.currentList.add( ( Node )objects.get( i ) );
      }
    } else {
      for( int i = 0; i < 4; i++ ) {
        // check the children's visibility. Only if visible proceed recursive
        // in a depth-first visit.
        if( children != null && children[ i ].isRegionVisible( camera ) ) {
          children[ i ].collectObjects( camera );
        }
      }
    }
  }

  // Check overlaps, add objects, remove objects -------------------------------------------------

  boolean isLeaf() {
    return children == null;
  }

  boolean contains( Node node ) {
    // The test is half-open, so a node on a shared edge belongs to exactly one child.
    return node.modelMatrix[ 12 ] >= this.left && node.modelMatrix[ 12 ] < this.right && node.modelMatrix[ 13 ] < this.top
           && node.modelMatrix[ 13 ] >= this.bottom;
  }

  /**
   * A node outside this node's bounds is silently dropped.
   */
  void addObject( Node node ) {
    // check if object properly belongs to this leaf
    if( contains( node ) ) {
      if( children != null ) {
        for( int i = 0; i < 4; i++ ) {
          if( children[ i ].contains( node ) ) {
            children[ i ].addObject( node );
            return;
          }
        }
      } else {
        // check if we are small enough to keep it here, or if no split could part the nodes...
        if( objects.size() < 3 || allAt( node ) ) {
          objects.add( node );
        } else {
          // otherwise generate children and push down
          float width = ( right - left ) / 2.0f;
          float height = ( top - bottom ) / 2.0f;
          // get four subdivisions...
          children = ( QuadNode[] )owner.arrayPool.obtain();
          children[ 0 ] = ((QuadNode) owner.nodePool.obtain()).init( owner, this, left, bottom, left + width, bottom + height );
          children[ 1 ] = ((QuadNode) owner.nodePool.obtain()).init( owner, this, left + width, bottom, right, bottom + height );
          children[ 2 ] = ((QuadNode) owner.nodePool.obtain()).init( owner, this, left, bottom + height, left + width, top );
          children[ 3 ] = ((QuadNode) owner.nodePool.obtain()).init( owner, this, left + width, bottom + height, right, top );
          // now redestribute into child nodes
          for( int i = 0; i < objects.size(); i++ ) {
            Node other = ( Node )objects.get( i );
            // test containment
            for( int j = 0; j < 4; j++ ) {
              if( children[ j ].contains( other ) ) {
                children[ j ].addObject( other );
                break;
              }
            }
          }
          // After the existing nodes are pushed down, the new node is added again and now goes
          // into a child.
          objects.clear();
          // finally insert the new node
          addObject( node );
        }
      }
    }
  }

  /**
   * True when every node held here sits at the given node's position. A split sends such nodes
   * into one child together, so the leaf keeps them all instead.
   */
  private boolean allAt( Node node ) {
    for( int i = 0; i < objects.size(); i++ ) {
      Node other = ( Node )objects.get( i );
      if( other.modelMatrix[ 12 ] != node.modelMatrix[ 12 ] || other.modelMatrix[ 13 ] != node.modelMatrix[ 13 ] ) {
        return false;
      }
    }
    return true;
  }

  void remove( Node node ) {
    // remove from list
    objects.remove( node );
  }

  // insert in the proper list in the current group
  private void insertIntoChild( Node node ) {
    // Adds the node with no capacity check or split. A node outside every child is not stored.
    if( children != null ) {
      for( int i = 0; i < 4; i++ ) {
        boolean contains = node.modelMatrix[ 12 ] >= children[ i ].left
                           && node.modelMatrix[ 13 ] >= children[ i ].bottom
                           && node.modelMatrix[ 12 ] < children[ i ].right
                           && node.modelMatrix[ 13 ] < children[ i ].top;
        if( contains ) {
          children[ i ].insertIntoChild( node );
          return; // no reason to check other leafs
        }
      }
    } else {
      objects.add( node );
    }
  }

  /**
   * This is a static buffer shared by all trees, so updateObjects must not run concurrently.
   */
  static ArrayList movedBuffer = new ArrayList( 3 );
}
