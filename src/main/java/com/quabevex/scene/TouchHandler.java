/*
 * Drains every queued touch event on each update, turning a press into a boost and a release into
 * stopBoost for the player; other actions are ignored.
 */
package com.quabevex.scene;

import com.engine.core.input.BaseUpdatable;
import com.engine.core.input.InputManager;

class TouchHandler extends BaseUpdatable {
    final PlayScene playScene;

    TouchHandler(PlayScene playScene) {
        this.playScene = playScene;
    }

    @Override
    public void update(InputManager inputManager, long timeDelta) {
        // Polling until null empties the queue, so no event carries over into the next update.
        InputManager.TouchEvent touch = inputManager.pollTouch();
        while (touch != null) {
            // touches are still drained while the game is over
            if (!playScene.world.player.crashed) {
                switch (touch.action) {
                    case ACTION_DOWN:
                        playScene.world.player.boost();
                        break;
                    case ACTION_UP:
                        playScene.world.player.stopBoost();
                        break;
                }
            }
            touch = inputManager.pollTouch();
        }
    }
}
