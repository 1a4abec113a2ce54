/*
 * Runs the in-game flight scene: each update advances the world, player and timer unless paused,
 * and each frame renders in three passes, drawing the world layers and player into one offscreen
 * framebuffer, blending that with a glow texture into a second, then presenting the second on
 * screen with the health bar and timer on top. prepareRender creates the GL names, the pause menu
 * and the input listeners; resize then allocates the screen-sized textures, quad and matrices that
 * drawing needs; finishRender deletes the GL objects and clears the input listeners. Tilt and
 * touch handlers steer and boost the player.
 */
package com.quabevex.scene;

import android.opengl.Matrix;

import com.a.a.effects.ExplosionEffect;
import com.engine.core.input.BaseUpdatable;
import com.engine.core.input.InputManager;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.TimerLabel;
import com.a.a.screens.ChaseCamera;
import com.a.a.screens.CollisionListeners;
import com.a.a.screens.GameLevel;
import com.a.a.screens.GameSprite;
import com.a.a.screens.ProgressBar;
import com.a.a.screens.Rocket;
import com.a.a.screens.GlowRenderer;
import com.a.a.spatial.Sprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.EventListener;
import com.quabevex.xengine.graphics.ShaderProgram;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public final class PlayScene extends FlightScene implements EventListener {
    /**
     * Index 0 receives the world layers, player and glow pass; index 1 receives the blended result
     * plus the front layer; each uses the same index of sceneTextures as its color attachment.
     */
    private int[] framebuffers = new int[2];
    /**
     * Names come from prepareRender, but storage is only allocated in resize, at the screen's
     * width by height.
     */
    private int[] sceneTextures = new int[2];

    private GlowRenderer bloomPass = new GlowRenderer(mainActivity);
    private TextureLoadListener textureLoadListener;

    GameLevel world = new GameLevel(mainActivity, -1024, -1024, 1024, 1024);
    ExplosionEffect particles;

    TimerLabel timerLabel;
    ProgressBar healthBar;

    private float[] projectionMatrix = new float[16];
    private float[] flipMatrix = new float[16];
    /**
     * 48 bytes hold 12 floats: four vertices of x, y, z for the full-screen triangle strip filled
     * in resize.
     */
    private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * 16 bytes hold one vec4, refilled and flipped every frame before the present pass.
     */
    private FloatBuffer colorBuffer = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();

    ChaseCamera cameraController;
    /**
     * Filled by inputManager.getOrientation; only index 1 is read, and it is treated as radians.
     */
    private float[] tiltAngles = new float[3];

    /**
     * Grows only while not paused, so time spent paused is never counted.
     */
    long elapsedMillis = 0;

    public PlayScene(MainActivity activity) {
        super(activity);
        healthBar = new ProgressBar(mainActivity);
        setupTextures();
        setupInput();
        createHud(480, 800);
    }

    /**
     * Resets the play timer so the next run counts from zero.
     */
    @Override
    void releaseItems() {
        elapsedMillis = 0;
    }

    private void setupCamera() {
        Camera camera = new Camera(0, 0, 300);
        // Built anew on every prepareRender; getTarget reads world.player on each call instead of
        // capturing it, so the camera follows whichever rocket the world holds at that moment.
        cameraController = new ChaseCamera(270, world, false) {
            @Override
            public Rocket getTarget() {
                return world.player;
            }
        };
        camera.setController(cameraController);
        setCamera(camera);
    }

    private void setupTextures() {
        // Registered with the texture manager in prepareRender; its callback loads the glyphs and
        // every bitmap the world sprites, HUD and pause menu use, then the rocket stats textures.
        textureLoadListener = new TextureLoadListener() {
            @Override
            public void onTexturesReset(TextureManager textureManager) {
                BitmapLabel.loadGlyphTextures(textureManager);
                textureManager.loadBitmap(Resources.upgradeBack, "graphics/rocket_upgrade/back.png");
                textureManager.loadBitmap(Resources.coin, "graphics/coin.png");
                textureManager.loadBitmap(Resources.repair, "graphics/repair.png");
                textureManager.loadBitmap(Resources.fireParticle, "graphics/fire_particle.png");
                textureManager.loadBitmap(Resources.smoke, "graphics/smoke.png");
                textureManager.loadBitmap(Resources.ufo, "graphics/ufo.png");
                textureManager.loadBitmap(Resources.waterDrop, "graphics/water_drop.png");
                textureManager.loadBitmap(Resources.star01, "graphics/star01.png");
                textureManager.loadBitmap(Resources.star02, "graphics/star02.png");
                textureManager.loadBitmap(Resources.healthBar, "graphics/health_bar.png");
                textureManager.loadBitmap(Resources.fuelCanister, "graphics/fuel_canister.png");
                textureManager.loadBitmap(Resources.meteor1, "graphics/meteor1.png");
                textureManager.loadBitmap(Resources.meteor2, "graphics/meteor2.png");
                textureManager.loadBitmap(Resources.asteroid, "graphics/asteroid.png");
                textureManager.loadBitmap(Resources.heightIndicator, "graphics/height_indicator.png");
                textureManager.loadBitmap(Resources.soundFxOnIcon, "graphics/main_menu/soundfx_on.png");
                textureManager.loadBitmap(Resources.soundFxOffIcon, "graphics/main_menu/soundfx_off.png");
                textureManager.loadBitmap(Resources.musicOnIcon, "graphics/main_menu/music_on.png");
                textureManager.loadBitmap(Resources.musicOffIcon, "graphics/main_menu/music_off.png");
                textureManager.loadBitmap(Resources.exitIcon, "graphics/main_menu/exit.png");
                mainActivity.rocketStats.loadTextures();
            }
        };
    }

    private void setupInput() {
        tiltHandler = new BaseUpdatable() {
            // Holds both the last applied pitch in whole degrees and the request value; it starts
            // at 0, so the first update applies a tilt of 0 without reading the sensor.
            int lastTilt = 0;
            @Override
            public void update(InputManager inputManager, long timeDelta) {
                // 2989 requests a fresh orientation reading
                if (lastTilt == 2989) {
                    // Truncated toward zero after conversion: 0.5 rad gives 28.6 degrees and is
                    // stored as 28.
                    inputManager.getOrientation(tiltAngles);
                    lastTilt = (int) Math.toDegrees(tiltAngles[1]);
                }
                // Runs on every update, so between readings the last angle keeps being applied
                // with each new timeDelta.
                world.player.applyTilt(lastTilt, timeDelta);
                // The request is set only after applying, so a reading happens on the update after
                // the scene is seen started; once it stops reporting started, one more reading is
                // taken and that angle is then reused.
                if (mainActivity.getScene().isStarted())
                    lastTilt = 2989;
            }
        };
        // Both handlers only receive input once prepareRender attaches them.
        touchHandler = new TouchHandler(this);
    }

    /**
     * Events delivered to this scene are ignored.
     */
    @Override
    public void onEvent(EventData event) {

    }

    /**
     * Renders the entire frame in three framebuffer passes, not just a clear.
     */
    @Override
    public void clearScreen() {
        // First pass: the world image and glow input go into framebuffers[0], whose texture the
        // composite pass samples.
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
        {
            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);
            // Layers are drawn far to near, then the player, so nearer content covers farther
            // content.
            world.farLayer.render();
            world.midLayer.render();
            world.nearLayer.render();
            world.player.draw();

            // The glow pass works from the near layer, renders its own texture, then hands the
            // layer's batches back to the render queue.
            bloomPass.gatherGlowing(world.nearLayer);
            bloomPass.renderGlow();
            bloomPass.returnBatches(mainActivity.renderQueue, world.nearLayer);
        }
        // Second pass: full-screen blend of the world texture and the glow texture into
        // framebuffers[1].
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[1]);
        {
            glViewport(0, 0, width, height);
            // Unit 0 holds the world texture and unit 1 the glow texture, matching the values set
            // on sWorld and sIllumination below.
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, sceneTextures[0]);
            glActiveTexture(GL_TEXTURE1);
            glBindTexture(GL_TEXTURE_2D, bloomPass.getTextureId());

            ShaderProgram blendProgram = activity.shaderManager.useProgram("two_textures");
            blendProgram.setAttributeBuffer("aPosition", 3, GL_FLOAT, false, 0, vertexBuffer);
            blendProgram.setAttributeBuffer("aTextureCoord", 2, GL_FLOAT, false, 0, Sprite.texCoordsDefault);
            blendProgram.setInt("sWorld", 0);
            blendProgram.setInt("sIllumination", 1);
            // flipMatrix has y pointing up, so the vertex at y = height lands on the top edge in
            // this pass.
            blendProgram.setMatrix4("uMVPMatrix", 1, false, flipMatrix, 0);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

            // Drawn after the blend, so the front layer is part of neither the glow input nor the
            // world texture.
            world.frontLayer.render();
        }
        // Third pass: draws the composite texture to the default framebuffer, then the HUD.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, sceneTextures[1]);
            ((Buffer) colorBuffer.put(-0.25f).put(-0.25f).put(-0.25f).put(1f)).flip();
            // colorBuffer was just refilled with -0.25, -0.25, -0.25, 1 and flipped, so position 0
            // to limit 4 is what uColor reads.
            ShaderProgram presentScene = activity.shaderManager.useProgram("present_scene");
            presentScene.setAttributeBuffer("aPosition", 3, GL_FLOAT, false, 0, vertexBuffer);
            presentScene.setAttributeBuffer("aTextureCoord", 2, GL_FLOAT, false, 0, Sprite.texCoordsDefault);
            presentScene.setVec4Array("uColor", 1, colorBuffer);
            presentScene.setInt("sScene", 0);
            // projectionMatrix has y pointing down, so the same quad comes out vertically mirrored
            // relative to the composite pass.
            presentScene.setMatrix4("uMVPMatrix", 1, false, projectionMatrix, 0);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

            // Health bar and timer are not drawn while paused.
            if (!paused) {
                healthBar.drawLevel(projectionMatrix, world.player);
                timerLabel.drawText(projectionMatrix);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The timer label is only created here, so resize has to run before the first unpaused
        // update or draw, both of which use it.
        timerLabel = new TimerLabel(mainActivity);
        timerLabel.setAlignment(BitmapLabel.Alignment.Left);
        timerLabel.setScale(0.6f * mainActivity.getDensityScale()).setText("x");
        timerLabel.setPosition(10, 10);

        glClearColor(0f, 0f, 0f, 1f);

        // projectionMatrix has 0,0 at top left
        Matrix.setIdentityM(projectionMatrix, 0);
        // Example for 480 by 800: x runs 0 to 480 left to right and y runs 0 to 800 top to bottom.
        Matrix.orthoM(projectionMatrix, 0, 0, width, height, 0, -1, 1);

        Matrix.setIdentityM(flipMatrix, 0);
        // Unlike projectionMatrix, bottom is 0 and top is height, so y grows upward.
        Matrix.orthoM(flipMatrix, 0, 0, width, 0, height, -1, 1);
        // 0---1
        // .   .
        // 2---3
        vertexBuffer.put(0).put(height).put(0); // top left
        // Vertex order 0, 1, 2, 3 forms a triangle strip of two triangles covering the whole width
        // by height rectangle.
        vertexBuffer.put(width).put(height).put(0); // top right
        vertexBuffer.put(0).put(0).put(0); // bottom left
        ((Buffer) vertexBuffer.put(width).put(0).put(0)).flip(); // bottom right

        healthBar.buildVertices(width, height);

        // For each framebuffer, allocates an empty RGB texture of the screen size with nearest
        // filtering and edge clamping, and attaches it as the color target; this relies on
        // prepareRender having generated the names.
        for (int i = 0; i < 2; i++) {
            glBindTexture(GL_TEXTURE_2D, sceneTextures[i]);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, width, height, 0, GL_RGB, GL_UNSIGNED_BYTE, null);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[i]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, sceneTextures[i], 0);
            glCheckFramebufferStatus(GL_FRAMEBUFFER);
        }
        // Glow storage follows the same screen size as the scene textures.
        bloomPass.resizeTexture(width, height);
    }

    @Override
    public void onUpdate(long timeDelta, boolean drawn) {
        // While paused, neither the world nor the timer advances.
        if (!paused) {
            // Accumulated in long milliseconds; the label receives the value cast to int.
            elapsedMillis += timeDelta;
            timerLabel.setTime((int) elapsedMillis);

            // Reset before the world steps, so a drawn frame starts from fresh updater state.
            if (drawn) {
                activity.renderQueue.clearAll();
            }
            // The player is stepped before the world and its layers; updateLayers also receives
            // the drawn flag.
            world.player.simulate(timeDelta);
            world.update(timeDelta);
            world.updateLayers(timeDelta, drawn);
            mainActivity.spinCycler.advance(timeDelta);
        }
    }

    @Override
    public void prepareRender() {
        mainActivity.getTextureManager().addListener(textureLoadListener);
        super.prepareRender();

        // Fresh GL names are made on every prepareRender and deleted in finishRender; resize must
        // follow to give the textures storage.
        glGenFramebuffers(2, framebuffers, 0);
        glGenTextures(2, sceneTextures, 0);
        bloomPass.createBuffers();

        // Collision rules and pause menu are built only when world.initialized is false; otherwise
        // those from an earlier call stay in use.
        if (!world.initialized) {
            particles = new ExplosionEffect(mainActivity);
            CollisionListeners collisionListeners = new CollisionListeners(mainActivity, particles);
            // Cleared first so the twelve pair handlers below replace, rather than add to, any
            // registered earlier.
            mainActivity.contactManager.clear();
            mainActivity.contactManager.add(collisionListeners.asteroidAsteroidCollision());
            mainActivity.contactManager.add(collisionListeners.asteroidMeteor1Collision());
            mainActivity.contactManager.add(collisionListeners.asteroidMeteor2Collision());
            mainActivity.contactManager.add(collisionListeners.asteroidCollision());
            mainActivity.contactManager.add(collisionListeners.meteor2Collision());
            mainActivity.contactManager.add(collisionListeners.coinCollision());
            mainActivity.contactManager.add(collisionListeners.fuelCanisterCollision());
            mainActivity.contactManager.add(collisionListeners.repairCollision());
            mainActivity.contactManager.add(collisionListeners.meteor1Collision());
            mainActivity.contactManager.add(collisionListeners.ufoCollision());
            mainActivity.contactManager.add(collisionListeners.waterDropCollision());
            mainActivity.contactManager.add(collisionListeners.asteroidUfoCollision());

            pausedLabel = new BitmapLabel(mainActivity, 0, 0);
            pausedLabel.setText("Paused");
            pausedLabel.setEnabled(false);
            // Coordinates use the 480 by 800 HUD from the constructor: 240 is its horizontal
            // center, so a 120-wide label sits at x = 180.
            pausedLabel.setPosition(240f - pausedLabel.getWidth() / 2f, 350);

            // Every pause-menu item starts disabled; tapping resume reverses the pause by
            // disabling all five items, deactivating the HUD root, reactivating touch and tilt
            // input, stopping any boost, restarting music and hiding ads.
            resumeButton = new GameSprite(getHud(), Resources.upgradeBack) {
                @Override
                public boolean onTap(float x, float y) {
                    paused = false;
                    soundButton.setEnabled(false);
                    musicButton.setEnabled(false);
                    exitButton.setEnabled(false);
                    pausedLabel.setEnabled(false);
                    resumeButton.setEnabled(false);
                    getHud().getRoot().deactivate();
                    touchHandler.activate();
                    tiltHandler.activate();
                    world.player.stopBoost();
                    mainActivity.soundManager.playMusic();
                    hideAdsOnUiThread();
                    return true;
                }
            };
            resumeButton.setEnabled(false);
            resumeButton.setPosition(240f - resumeButton.getWidth() / 2f, 500);
            soundButton = new GameSprite(getHud(), Resources.soundFxOnIcon) {
                boolean soundEnabled;
                {
                    // The initializer calls dispose, overridden below to load the saved sound
                    // setting and set the matching icon.
                    dispose();
                }
                @Override
                public boolean onTap(float x, float y) {
                    // Flips the flag, then updates icon, saved setting and posted event together,
                    // so all three agree after each tap; the music toggle follows the same
                    // pattern.
                    soundEnabled = !soundEnabled;
                    setTextureId(soundEnabled ? Resources.soundFxOnIcon : Resources.soundFxOffIcon);
                    mainActivity.saveData.setSoundEnabled(soundEnabled);
                    mainActivity.eventBus.post(soundEnabled ? soundOnEvent : soundOffEvent);
                    return true;
                }

                @Override
                public void dispose() {
                    soundEnabled = mainActivity.saveData.isSoundEnabled();
                    setTextureId(soundEnabled ? Resources.soundFxOnIcon : Resources.soundFxOffIcon);
                }
            };
            musicButton = new GameSprite(getHud(), Resources.musicOnIcon) {
                // Read from saved data when the button is built; the initializer below picks the
                // icon to match.
                boolean musicEnabled = mainActivity.saveData.isMusicEnabled();
                {
                    setTextureId(musicEnabled ? Resources.musicOnIcon : Resources.musicOffIcon);
                }
                @Override
                public boolean onTap(float x, float y) {
                    musicEnabled = !musicEnabled;
                    setTextureId(musicEnabled ? Resources.musicOnIcon : Resources.musicOffIcon);
                    mainActivity.saveData.setMusicEnabled(musicEnabled);
                    mainActivity.eventBus.post(musicEnabled ? musicOnEvent : musicOffEvent);
                    return true;
                }
            };
            exitButton = new GameSprite(getHud(), Resources.exitIcon) {
                @Override
                public boolean onTap(float x, float y) {
                    mainActivity.exitApp();
                    return true;
                }
            };
            soundButton.setEnabled(false);
            musicButton.setEnabled(false);
            exitButton.setEnabled(false);
            musicButton.setPosition(20, 20);
            // The sound effects toggle sits right of the music toggle, 10 units apart.
            soundButton.setPosition(30 + musicButton.getWidth(), 20);
            // The right edge lands at 450, 30 units inside the 480-wide HUD.
            exitButton.setPosition(450 - exitButton.getWidth(), 30);
            getHud().add(pausedLabel);
            getHud().add(resumeButton);
            getHud().add(soundButton);
            getHud().add(musicButton);
            getHud().add(exitButton);
        }
        world.onStop();
        setupCamera();
        // Play starts with the HUD root inactive, the same state resumeButton restores.
        getHud().getRoot().deactivate();
        // Attached on every prepareRender; finishRender clears all input listeners.
        mainActivity.inputHandler.addListener(tiltHandler);
        mainActivity.inputHandler.addListener(touchHandler);
    }

    @Override
    public void finishRender() {
        mainActivity.inputHandler.clearListeners();
        bloomPass.release();
        // Deletes the names created in prepareRender; new ones receive storage in the next resize.
        glDeleteTextures(2, sceneTextures, 0);
        glDeleteFramebuffers(2, framebuffers, 0);
        super.finishRender();
    }
}
