/*
 * Runs one rocket flight from launch countdown to landing or crash. prepareRender builds the
 * world, collision rules, pause and HUD sprites and the camera, and creates GL framebuffers that
 * resize gives storage. Each frame, onUpdate advances the rocket and world layers, but most of
 * them move only after the countdown ends. clearScreen then draws the world into two offscreen
 * framebuffers, blends in bloom, tints the result onto the screen and draws the HUD on top. Bus
 * events switch the scene into a closing state: a moon landing leads to the moon scene, and a
 * crash shows result labels and buttons. finishRender releases what prepareRender created, and
 * releaseItems resets state once a run has finished.
 */
package com.quabevex.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.widget.Toast;

import com.zendetor.pool.RenderBatch;
import com.a.a.effects.ExplosionEffect;
import com.engine.core.input.BaseUpdatable;
import com.engine.core.input.InputManager;
import com.a.a.spatial.Node;
import com.a.a.screens.ChaseCamera;
import com.a.a.screens.CollisionListeners;
import com.a.a.screens.CountdownTutorial;
import com.a.a.screens.GameSprite;
import com.a.a.screens.MoonLevel;
import com.a.a.screens.ProgressBar;
import com.a.a.screens.Rocket;
import com.a.a.screens.GlowRenderer;
import com.a.a.screens.BurstEffects;
import com.zendetor.effect.Particle;
import com.a.a.spatial.Sprite;
import com.engine.core.math.Tween;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.FadeSprite;
import com.game.core.ui.TimerLabel;
import com.game.core.ui.TransformSprite;
import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.EventListener;
import com.quabevex.xengine.TimerScheduler;
import com.quabevex.xengine.graphics.ShaderProgram;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class GameScene extends FlightScene implements EventListener{
    /**
     * Framebuffer names generated in prepareRender and deleted in finishRender. Index 0 receives
     * the world for the bloom blend, and index 1 receives the blended scene that the final present
     * pass samples.
     */
    private int[] framebufferIds = new int[2];
    /**
     * Colour textures attached one-to-one to framebufferIds. resize gives them storage at the
     * surface size.
     */
    private int[] textureIds = new int[2];
    /**
     * Milliseconds of screen flash left. Event type 26 sets it to 500, and active time counts it
     * down. While it is positive, the present tint is flashTimer/500, so 250 ms left gives 0.5.
     */
    private int flashTimer;
    ChaseCamera cameraController;
    Camera worldCamera;
    /**
     * Set only by event type 14. When it is true, saveScore adds a gem and records the best time,
     * and onUpdate moves to the moon scene after the closing fade.
     */
    boolean moonReached;
    /**
     * The present colour is (tintAmount, tintLevel, tintLevel, 1). The two differ only while the
     * engine is maxed, which shifts the red channel against green and blue.
     */
    float tintLevel;
    float tintAmount;
    /**
     * Milliseconds of active play, counted only after the countdown and only while the scene is
     * not closing.
     */
    public long flightTime;
    
    ExplosionEffect explosions;
    public MoonLevel world;
    GlowRenderer bloomPass;
    ProgressBar healthBar;
    CenteredFadeSprite newBestSprite;
    /**
     * Receives the orientation reading from the input manager. Only index 1 is used, converted
     * from radians to degrees.
     */
    private float[] tiltAngles;
    TransformSprite heightIndicator;
    TransformSprite recordLine;
    FadeSprite boltIcon;
    TimerLabel timerLabel;
    /**
     * Active time that wraps back to 0 once it passes 500 ms. It drives the pulsing tint while the
     * engine is maxed.
     */
    float elapsedTime  = 0;
    /**
     * Set to run from 50 to 1 over 500 and left paused in prepareRender. Its value scales the
     * highscore sprite, and its progress sets the sprite's alpha.
     */
    Tween newBestTween;
    boolean initialized = false;
    
    /**
     * Best score read in each prepareRender. It is used as the world Y position where the record
     * line is drawn.
     */
    private int recordHeight;
    
    // Effects
    Tween redFade = new Tween();
    /**
     * Together with redFade, these hold the sky clear colour. updateFade re-targets them every
     * frame, and onUpdate advances them by active time.
     */
    Tween greenFade = new Tween();
    Tween blueFade = new Tween();
    BurstEffects burstEffects;
    /**
     * Taken from the ground layer's queue in clearScreen for thunder-cloud and overlay-effect
     * sprites. They are flushed after the blend pass and then returned.
     */
    RenderBatch backgroundBatch;
    RenderBatch foregroundBatch;
    
    // Buffers
    private FloatBuffer presentColorBuffer;
    /**
     * Together with presentColorBuffer, which holds one RGBA uniform, this holds the full-screen
     * quad that resize fills as a four-vertex triangle strip.
     */
    private FloatBuffer quadBuffer;
    
    /**
     * Gates rocket simulation, most layer ticks, play input activation and the back button until
     * it finishes.
     */
    CountdownTutorial launchCountdown;
    /**
     * Registered with the texture manager in prepareRender, so every bitmap the scene and its
     * buttons draw is reloaded whenever textures are reset.
     */
    TextureLoadListener textureLoadListener;
    /**
     * Set when a run ends, either by the moon transition or by the continue tap. releaseItems
     * resets the scene only when it is true, and the moon branch checks it so that branch fires
     * once.
     */
    boolean runFinished = false;
    /**
     * Closing fade value. It starts at tintLevel when closing begins and drops by 0.0002 per ms of
     * active time. Starting from -0.25, it passes -1 after about 3750 ms.
     */
    float flashLevel = 0;
    
    /**
     * Builds the world, bloom pass, health bar and countdown, and installs the tilt and touch
     * handlers. These handlers are only registered later, in prepareRender. Buffers are created
     * before createHud, and resize later fills quadBuffer.
     */
    public GameScene(MainActivity activity) {
        super(activity);
        isClosing = false;
        flightTime = 0;
        paused = false;
        initialized = false;
        launchCountdown = new CountdownTutorial(mainActivity, this);
        explosions = null;
        healthBar = null;
        world = new MoonLevel(activity, 0, -100, 2047, 47770);
        bloomPass = new GlowRenderer(activity);
        healthBar = new ProgressBar(mainActivity);
        tiltAngles = new float[3];
        // Scheduled with delay 0 when a crash is handled. It is cancelled once the continue button
        // becomes enabled.
        callback = new TimerScheduler.Callback(){
            @Override public void fire() {
            }
        };
        // Loads the glyph textures, each Resources bitmap used by this scene, its menus and
        // buttons, and the rocket upgrade textures.
        textureLoadListener = new TextureLoadListener(){
            @Override public void onTexturesReset(TextureManager textures) {
                BitmapLabel.loadGlyphTextures(textures);
                textures.loadBitmap(Resources.UPGRADE_BACK, "graphics/rocket_upgrade/back.png");
                textures.loadBitmap(Resources.UPGRADE_BACK2, "graphics/rocket_upgrade/back2.png");
                textures.loadBitmap(Resources.NO_ADS, "graphics/main_menu/noads.png");
                textures.loadBitmap(Resources.DEVELOPER_LOGO, "graphics/main_menu/quabevex.png");
                textures.loadBitmap(Resources.RECT, "graphics/rect.png");
                textures.loadBitmap(Resources.AEROPLANE, "graphics/aeroplane.png");
                textures.loadBitmap(Resources.PLANE, "graphics/plane.png");
                textures.loadBitmap(Resources.RAPTOR, "graphics/raptor.png");
                textures.loadBitmap(Resources.BALLOON, "graphics/baloon.png");
                textures.loadBitmap(Resources.BALLOON2, "graphics/baloon2.png");
                textures.loadBitmap(Resources.CLOUD, "graphics/cloud.png");
                textures.loadBitmap(Resources.THUNDER_CLOUD, "graphics/thunder_cloud.png");
                textures.loadBitmap(Resources.COIN, "graphics/coin.png");
                textures.loadBitmap(Resources.QUESTION_MARK, "graphics/question_mark.png");
                textures.loadBitmap(Resources.EARTH, "graphics/earth.png");
                textures.loadBitmap(Resources.MOUNTAINS, "graphics/mountains.png");
                textures.loadBitmap(Resources.PLATFORM, "graphics/platform.png");
                textures.loadBitmap(Resources.REPAIR, "graphics/repair.png");
                textures.loadBitmap(Resources.FIRE_PARTICLE, "graphics/fire_particle.png");
                textures.loadBitmap(Resources.SMOKE, "graphics/smoke.png");
                textures.loadBitmap(Resources.UFO, "graphics/ufo.png");
                textures.loadBitmap(Resources.WATER_DROP, "graphics/water_drop.png");
                textures.loadBitmap(Resources.STAR01, "graphics/star01.png");
                textures.loadBitmap(Resources.STAR02, "graphics/star02.png");
                textures.loadBitmap(Resources.HEALTH_BAR, "graphics/health_bar.png");
                textures.loadBitmap(Resources.FUEL_CANISTER, "graphics/fuel_canister.png");
                textures.loadBitmap(Resources.METEOR1, "graphics/meteor1.png");
                textures.loadBitmap(Resources.METEOR2, "graphics/meteor2.png");
                textures.loadBitmap(Resources.ASTEROID, "graphics/asteroid.png");
                textures.loadBitmap(Resources.ANTENNA, "graphics/antenna.png");
                textures.loadBitmap(Resources.HEIGHT_INDICATOR, "graphics/height_indicator.png");
                textures.loadBitmap(Resources.SUN, "graphics/sun.png");
                textures.loadBitmap(Resources.TILT, "graphics/tilt.png");
                textures.loadBitmap(Resources.PRESS, "graphics/press.png");
                textures.loadBitmap(Resources.RECORD_LINE, "graphics/record_line.png");
                textures.loadBitmap(Resources.NEW_HIGHSCORE, "graphics/new_highscore.png");
                textures.loadBitmap(Resources.STOPPER, "graphics/stopper.png");
                textures.loadBitmap(Resources.STOPPER_HAND, "graphics/stopper_hand.png");
                textures.loadBitmap(Resources.STOPPER_HAND_SMALL, "graphics/stopper_hand_small.png");
                textures.loadBitmap(Resources.FIST, "graphics/fist.png");
                textures.loadBitmap(Resources.FIST_STAR, "graphics/fist_star.png");
                textures.loadBitmap(Resources.SOUNDFX_ON, "graphics/main_menu/soundfx_on.png");
                textures.loadBitmap(Resources.SOUNDFX_OFF, "graphics/main_menu/soundfx_off.png");
                textures.loadBitmap(Resources.MUSIC_ON, "graphics/main_menu/music_on.png");
                textures.loadBitmap(Resources.MUSIC_OFF, "graphics/main_menu/music_off.png");
                textures.loadBitmap(Resources.EXIT, "graphics/main_menu/exit.png");
                textures.loadBitmap(Resources.EXIT2, "graphics/main_menu/exit2.png");
                
                textures.loadBitmap(Resources.BOLT, "graphics/rocket_upgrade/bolt.png");
                mainActivity.rocketStats.loadTextures();
            }
        };
        // Ignored until flightTime passes 1000 ms. tiltState starts at 0, so the first qualifying
        // call applies 0. After that, while the scene is started, each call sets the marker so the
        // next call takes a fresh sensor reading. Otherwise the last value keeps being applied.
        tiltHandler = new BaseUpdatable() {
            int tiltState;
            @Override
            public void update(InputManager input, long time) {
                if(flightTime > 1000){
                    // 2989 marks that a fresh pitch reading is taken from the sensor
                    if(tiltState == 2989)
                    {
                        input.getOrientation(tiltAngles);
                        double degrees = Math.toDegrees(tiltAngles[1]);
                        // The int cast truncates toward zero, so a pitch of -0.3 rad becomes
                        // -17.19 degrees and then -17.
                        tiltState = (int) degrees;
                    }
                    world.rocket.applyTilt(tiltState, time);
                    if(mainActivity.getScene().isStarted())
                    {
                        tiltState = 2989;
                    }
                }
            }
        };
        // Drains the whole touch queue on every update. Touch down starts the boost and touch up
        // stops it. Events are still consumed after a crash, so none remain queued.
        touchHandler = new BaseUpdatable() {
            @Override
            public void update(InputManager input, long time) 
            {
                InputManager.TouchEvent event = input.pollTouch();
                while(event != null)
                {
                    if(!world.rocket.crashed){
                        switch(event.action)
                        {
                            case ACTION_DOWN:
                                world.rocket.boost();
                                break;

                            case ACTION_UP:
                                world.rocket.stopBoost();
                                break;

                            default:
                                break;
                        }
                    }
                    event = input.pollTouch();
                }

            } 
        };
        floatBufferInit();
        createHud(480, 800);
    }
    
    /**
     * presentColorBuffer holds four floats, one vec4 for uColor.
     */
    private void floatBufferInit() {
        presentColorBuffer = GlHelper.createBuffer(4);
        quadBuffer = GlHelper.createBuffer();
    }
    
    /**
     * Targets fall as the camera climbs: deltaRate is camera height over world height. At half
     * height without a power outage, red is 0.5 - 0.25 = 0.25, green is 0.6 - 0.3 = 0.3 and blue
     * is 1 - 0.5 = 0.5. During an outage, red targets 0.5 and green and blue target 0. Each tween
     * restarts from its current value and reaches its target over duration ms.
     */
    private void updateFade(int duration)
    {
        float cameraY = getCamera().eye.y;
        float worldHeight = world.height;
        float deltaRate = cameraY / worldHeight;
        float rate;
        float scale = 0.5f;
        if(!world.rocket.hasPowerOutage()){
            rate = 1 * deltaRate * scale;
        }
        else{
            rate = 0;
        }
        float redTarget = 0.5f - rate;
        scale = 0.6f;
        if(world.rocket.hasPowerOutage()){
            rate = scale;
        }
        else{
            rate = 1 * deltaRate * scale;
        }
        float greenTarget = 0.6f - rate;
        scale = 1.0f;
        if(!world.rocket.hasPowerOutage()){
            rate = 1 * deltaRate * scale;
        }
        else{
            rate = scale;
        }
        float blueTarget = 1 - rate;
        redFade.set(redFade.getValue(), redTarget, duration);
        greenFade.set(greenFade.getValue(), greenTarget, duration);
        blueFade.set(blueFade.getValue(), blueTarget, duration);
    }

    /**
     * The first argument is recorded divided by 1000 and the second as it is. The best flight time
     * is stored only once the moon is reached, while the other records are committed in every case.
     */
    private void saveScore(Integer distance, Integer reward){
        if(moonReached){
            mainActivity.saveData.addGem();
            mainActivity.saveData.recordBestTime(this.flightTime);
        }
        mainActivity.saveData.addCoins(reward.intValue());
        // Integer division rounds down, so a distance of 2500 adds 2 coins and anything under 1000
        // adds none.
        mainActivity.saveData.addCoins(distance.intValue() / 1000);
        mainActivity.saveData.addPlayTime(this.flightTime);
        // Saved only after every counter has been updated, so one save writes the whole run.
        mainActivity.saveData.save();
    }
    
    /**
     * The camera and controller are built only while initialized is false, which is true on a
     * fresh scene and after releaseItems. The controller's target is read through getTarget, so it
     * follows whatever rocket the world holds.
     */
    private void createCamera(){
        if(!initialized){
            worldCamera = new Camera(0, 0, 300);
            cameraController = new ChaseCamera(250, world, true) {
                @Override
                public Rocket getTarget() {
                    return world.rocket;
                }
            };
            worldCamera.setController(cameraController);
            setCamera(worldCamera);
            initialized = true;
        }
        // Added on every call. The matching removal happens in finishRender.
        mainActivity.eventBus.addListener(cameraController);
    }

    // Draws every sprite of batch 11 on the ground layer in a single pass
    private void drawTrailBatch(){
        // Nodes and cameras are parallel lists, so node i is drawn with camera i. beginRender and
        // endRender are called once, on the first entry, around the whole loop.
        effectBatchTemp = mainActivity.renderQueue.removeBatch(world.groundLayer, 11);
        if(effectBatchTemp != null)
        {
            ArrayList particles = effectBatchTemp.getNodes();
            ArrayList targets = effectBatchTemp.getCameras();
            if(!particles.isEmpty()){
                ((Particle) particles.get(0)).beginRender();
                for(int i = 0; i < particles.size(); ++i){
                    ((Node) particles.get(i)).draw((Camera) targets.get(i));
                }
                ((Particle) particles.get(0)).endRender();
                mainActivity.renderQueue.returnBatch(effectBatchTemp, world.groundLayer);
            }
        }
    }
    
    /**
     * Holds the batch only while drawTrailBatch runs.
     */
    private RenderBatch effectBatchTemp;
    
    @Override
    void releaseItems(){
        // Resets only after a run has ended with runFinished set. The values match a fresh scene,
        // and initialized = false makes createCamera build a new camera.
        if(runFinished){
            super.releaseItems();
            world.onStart();
            cameraController.resetMotion();
            // Clearing the stage drops the result labels and buttons added on a crash, so the next
            // run does not show them again.
            getStage().clear();
            runFinished = false;
            isClosing = false;
            moonReached = false;
            flashLevel = 0;
            flightTime = 0;
            flashTimer = 0;
            paused = false;
            launchCountdown.reset();
            initialized = false;
            newBestTween.set(50, 1, 500);
            newBestSprite.setEnabled(false);
        }
    }
    
    /**
     * Draws in three passes. First, framebuffer 0 gets the fade colour, the background layers, the
     * ground layer, the rocket and the trail batch, and the bloom pass renders the glow. Second,
     * framebuffer 1 gets the world and glow blended into one quad, then the held-back batches and
     * the front layers. Third, the window gets framebuffer 1's texture through the tinted present
     * shader, followed by the HUD.
     */
    @Override
    public void clearScreen() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        updateFade(500);
        GLES20.glClearColor(redFade.getValue(), greenFade.getValue(), blueFade.getValue(), 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        world.deepLayer.render();
        world.skyLayer.render();
        world.cloudLayer.render();
        world.hillLayer.render();
        // These batches are flushed only after the blend pass below, so their sprites land in
        // framebuffer 1 on top of the composited world.
        backgroundBatch = mainActivity.renderQueue.getBatch(world.groundLayer, Resources.THUNDER_CLOUD);
        foregroundBatch = mainActivity.renderQueue.getBatch(world.groundLayer, Resources.OVERLAY_EFFECT);
        world.groundLayer.render();
        world.rocket.draw();
        drawTrailBatch();
        bloomPass.gatherGlowing(world.groundLayer);
        bloomPass.renderGlow();
        
        // Returned only after both gatherGlowing and renderGlow have run.
        bloomPass.returnBatches(mainActivity.renderQueue, world.groundLayer);
        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[1]);
        GLES20.glViewport(0, 0, width, height);
        
        // Unit 0 holds the world and unit 1 the bloom texture, matching sWorld = 0 and
        // sIllumination = 1 below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bloomPass.getTextureId());
        
        ShaderProgram blendProgram = activity.shaderManager.useProgram("two_textures");
        blendProgram.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, quadBuffer);
        blendProgram.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
        blendProgram.setInt("sWorld", 0);
        blendProgram.setInt("sIllumination", 1);
        blendProgram.setMatrix4("uMVPMatrix", 1, false, hudMatrix, 0);

        // With blending off, the quad overwrites framebuffer 1 instead of mixing with its old
        // contents. Blending is turned back on for the sprites drawn after it.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glEnable(GLES20.GL_BLEND);
        if(backgroundBatch != null){
            backgroundBatch.flush();
            mainActivity.renderQueue.returnBatch(backgroundBatch, world.groundLayer);
        }
        if(foregroundBatch != null){
            foregroundBatch.flush();
            mainActivity.renderQueue.returnBatch(foregroundBatch, world.groundLayer);
        }
        world.propLayer.render();
        world.frontLayer.render();
        
        // Framebuffer 0 is the window, so the remaining drawing reaches the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
        
        // The first matching case wins: flash, then closing, then a maxed engine on an intact
        // rocket, then the height default. At 40% of world height, the default gives -0.2 on all
        // channels. With the engine maxed and elapsedTime at 300, tintAmount is 0.15 and tintLevel
        // is -0.15. This pulses, because elapsedTime wraps every 500 ms.
        float percent = getCamera().eye.y / world.height;
        float intensity = 0.5f;
        if(flashTimer > 0){
            float levelFlash = (float)flashTimer/500;
            tintAmount = tintLevel = levelFlash;
        }
        else{
            if(isClosing){
                tintAmount = tintLevel = flashLevel;
            }
            else{                
                if(world.rocket.engine.isMaxed() && !world.rocket.crashed){
                    tintAmount = elapsedTime / 1000.0f;
                    tintAmount *= 0.5f;
                    tintLevel = -tintAmount;
                }
                else{
                    tintAmount = tintLevel = -percent * intensity;
                }
            }
        }
        presentColorBuffer.put(tintAmount).put(tintLevel).put(tintLevel).put(1);
        // flip sets the limit to 4 and the position to 0, so the uniform reads the four values
        // just written.
        presentColorBuffer.flip();

        ShaderProgram presentProgram = activity.shaderManager.useProgram("present_scene");
        presentProgram.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, quadBuffer);
        presentProgram.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
        presentProgram.setVec4Array("uColor", 1, presentColorBuffer);
        presentProgram.setInt("sScene", 0);
        presentProgram.setMatrix4("uMVPMatrix", 1, false, viewMatrix, 0);
        
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glEnable(GLES20.GL_BLEND);
        
        healthBar.drawLevel(viewMatrix, world.rocket);
        if(healthBar.isVisible()){
            // Shown only from the second launch on. The point (rocket x, recordHeight, rocket z)
            // is projected with the camera's view-projection matrix and offset by half the screen
            // height. The line is pinned to the right edge and centred vertically on that y.
            if(mainActivity.saveData.getLaunchCount() > 1){
                GlHelper.position[0] = world.rocket.modelMatrix[12];
                GlHelper.position[1] = recordHeight;
                GlHelper.position[2] = world.rocket.modelMatrix[14];
                GlHelper.position[3] = 1;
                Matrix.multiplyMV(GlHelper.transformed, 0, getCamera().viewProjectionMatrix, 0, GlHelper.position, 0);
                GlHelper.transformed[1] += (getHeight() / 2.0f);
                recordLine.setPosition(getWidth()-recordLine.getWidth(), GlHelper.transformed[1]-recordLine.getHeight()/2.0f);
                recordLine.draw(uiCamera);
            }
            float x = getWidth()-heightIndicator.getWidth();
            // Maps rocket height to the screen. With a height of 800 and the rocket at a quarter
            // of world height, y is 800 - 200 = 600, minus half the indicator's height.
            float y = getHeight()-(getHeight()*(world.rocket.modelMatrix[13]/world.height)) - heightIndicator.getHeight()/2.0f;
            heightIndicator.setPosition(x, y);
            heightIndicator.draw(uiCamera);
            if(world.rocket.getOutageRatio() != 0){
                // Placed 10 units right of the health bar's width and 5 units in from the screen
                // height.
                boltIcon.setPosition(healthBar.getBarWidth()+10, getHeight()-boltIcon.getHeight()-5);
                // Icon opacity follows getOutageRatio(), and the icon is skipped while that is 0.
                boltIcon.alpha = world.rocket.getOutageRatio();
                boltIcon.draw(uiCamera);
            }
            burstEffects.draw(uiCamera);
            if(timerLabel.isEnabled()){
                timerLabel.draw(uiCamera);
            }
            
        }
        // Resets the tint to the height default after each frame. Closing copies tintLevel into
        // flashLevel, so the fade starts from this value: -0.25 when the camera is at half height.
        tintAmount = tintLevel = -percent * intensity;
    }
    
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        quadBuffer.put(0).put(height).put(0);
        quadBuffer.put(width).put(height).put(0);
        quadBuffer.put(0).put(0).put(0);
        quadBuffer.put(width).put(0).put(0);
        quadBuffer.flip();

        healthBar.buildVertices(width, height);
        // The bar stays hidden if a resize arrives while the scene is closing.
        healthBar.setVisible(!isClosing);
        
        for(int i = 0; i < 2; ++i){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // Null data allocates storage without uploading pixels. Linear filtering and clamped
            // edges apply when the texture is sampled as a full-screen image.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[i], 0);
            int framebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // Either framebuffer being incomplete ends the app through fatalError.
            if(framebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE){
                mainActivity.fatalError("Operation on framebuffer required by OpenGL 2.0 not supported");
            }
        }
        bloomPass.resizeTexture(width, height);
    }
    
    @Override
    public void onUpdate(long delta, boolean drawn) {
        long activeDelta = 0L;
        if(!paused){
            if(drawn){
                activity.renderQueue.clearAll();
            }
            world.rocket.simulate(launchCountdown.isFinished()?delta:0L);
            world.update(delta);
            world.skyLayer.tick(delta, drawn);
            launchCountdown.update(delta);
            // The rest of the scene only advances once the countdown has finished
            if(launchCountdown.isFinished()){
                activeDelta = delta;
            }
            world.deepLayer.tick(activeDelta, drawn);
            world.cloudLayer.tick(activeDelta, drawn);
            world.hillLayer.tick(activeDelta, drawn);
            world.groundLayer.tick(activeDelta, drawn);
            world.propLayer.tick(activeDelta, drawn);
            world.frontLayer.tick(activeDelta, drawn);
            elapsedTime += activeDelta;
            // The overflow is dropped: 480 plus a 40 ms step gives 520, which resets to 0.
            if(elapsedTime > 500){
                elapsedTime = 0;
            }
            if(flashTimer > 0){
                // The timer can go below zero, for example 10 - 16 = -6. clearScreen treats any
                // value of 0 or less as no flash.
                flashTimer -= activeDelta;
            }
            
            if(isClosing){
                if(flashLevel > -1){
                    float flash = 0.0002f;
                    flashLevel -= activeDelta * flash;
                }
                // runFinished is set inside this branch, so the score is saved and the result
                // scene entered only once per run.
                if(flashLevel < -1 && moonReached && !runFinished){
                    runFinished = true;
                    // Integer maths: a maxHeight of 3001 gives 1500 * 10 = 15000, which saveScore
                    // turns into 15 coins.
                    Integer earnedCoins = world.rocket.stats.maxHeight / 2 * 10;
                    mainActivity.moonScene.flightTime = (int) flightTime;
                    // Read before saveScore records this run, so the moon scene receives the
                    // previous best time.
                    mainActivity.moonScene.bestTime = mainActivity.saveData.getBestTime();
                    saveScore(earnedCoins, Integer.valueOf(world.rocket.stats.coinsCollected));
                    mainActivity.analytics.sendMoonlanding();
                    mainActivity.setScene(mainActivity.moonScene);
                }
            }
            else{
                // flightTime counts milliseconds of active play after the countdown. The tilt
                // handler waits for it to pass 1000, and the results divide it by 1000.
                flightTime += activeDelta;
                if(timerLabel.isEnabled()){
                    timerLabel.setTime((int)flightTime);
                }
            }
            mainActivity.spinCycler.advance(activeDelta);
            // Runs only after the tween has been resumed. Once it finishes, this branch is
            // skipped, so event 30 is posted once per animation.
            if(!newBestTween.isPaused() && !newBestTween.isFinished())
            {
                newBestTween.update(getTime());
                newBestSprite.setScale(newBestTween.getValue());
                newBestSprite.alpha = newBestTween.getProgress();
                if(newBestTween.isFinished()){
                    mainActivity.eventBus.post(new EventData(30));
                }
            }
            burstEffects.update(activeDelta);
            // The scheduler and newBestTween are driven by getTime(). The fades and burst effects
            // use active delta.
            scheduler.update(getTime());
            redFade.update(activeDelta);
            greenFade.update(activeDelta);
            blueFade.update(activeDelta);
        }
    }
    
    TimerScheduler.Callback callback;
    
    @Override
    public void onEvent(EventData event) {
        if(event.type == 19){
            hideAdsOnUiThread();
        }
        else if(event.type == 26){
            flashTimer = 500;
        }
        else if(event.type == 14){
            // Input listeners are removed entirely here. moonReached lets onUpdate move to the
            // result scene once the closing fade passes -1.
            isClosing = true;
            moonReached = true;
            flashLevel = tintLevel;
            mainActivity.inputHandler.removeListener(touchHandler);
            mainActivity.inputHandler.removeListener(tiltHandler);
            showBottomAdOnUiThread();
            healthBar.setVisible(false); 
        }
        else if(event.type == 1)
        {
            // The input handlers stay registered but inactive, and the stage root takes touches
            // for the result buttons below.
            isClosing = true;
            flashLevel = tintLevel;
            touchHandler.deactivate();
            tiltHandler.deactivate();
            getStage().getRoot().activate();
            showBottomAdOnUiThread();
            showTopAdOnUiThread();
            healthBar.setVisible(false);
            // The payload must be a Rocket.RunStats, or the cast throws.
            Rocket.RunStats result = (Rocket.RunStats)event.payload;
            Integer distance = result.maxHeight;
            addLabel(40, 190, "Launch", BitmapLabel.Alignment.Left);
            addText(340, 190, String.valueOf(mainActivity.saveData.getLaunchCount()), BitmapLabel.Alignment.Right);
            addLabel(40, 240, "Distance", BitmapLabel.Alignment.Left);
            addText(340, 240, String.valueOf(distance), BitmapLabel.Alignment.Right);
            addLabel(355, 240, "miles", BitmapLabel.Alignment.Left);
            // Matches saveScore, which adds distance/1000. A distance of 2500 shows 2 awarded
            // coins, and with 7 collected the total shown is 9.
            int earnedCoins = distance.intValue() / 1000;
            addLabel(40, 290, "Awarded", BitmapLabel.Alignment.Left);
            addText(340, 290, String.valueOf(earnedCoins), BitmapLabel.Alignment.Right);
            addLabel(355, 290, "coins", BitmapLabel.Alignment.Left);
            addLabel(40, 340, "Collected", BitmapLabel.Alignment.Left);
            addText(340, 340, String.valueOf(result.coinsCollected), BitmapLabel.Alignment.Right);
            addLabel(355, 340, "coins", BitmapLabel.Alignment.Left);
            addLabel(40, 390, "Total", BitmapLabel.Alignment.Left);
            addText(340, 390, String.valueOf(earnedCoins + result.coinsCollected), BitmapLabel.Alignment.Right);
            addLabel(355, 390, "coins", BitmapLabel.Alignment.Left);
            newBestSprite.setPosition(365, 265);
            newBestSprite.setRotation(-25);
            // Kept hidden until the continue button appears. It is enabled only if this run set a
            // new record.
            newBestSprite.setEnabled(false);
            scheduler.schedule(0, callback);
            // Starts disabled with a 4500 countdown, reduced by the scene's getTime() on each
            // update. When the countdown reaches 0 or less, it enables itself and the developer
            // button, and enables the remove-ads button only if ads are not removed. It then
            // cancels the callback and starts the highscore animation when the run set a record.
            GameSprite continueSprite = new GameSprite(getStage(), Resources.UPGRADE_BACK, Resources.UPGRADE_BACK2, false) {
                boolean armed = false;
                long countdown = 4500L;
                @Override
                public void update(long delta){
                    if(countdown > 0){
                        countdown -= mainActivity.getScene().getTime();
                        if(countdown <= 0){
                            setEnabled(true);
                            removeAdsButton.setEnabled(mainActivity.saveData.isAdsRemoved()?false:true);
                            developerButton.setEnabled(true);
                            scheduler.cancel(callback);
                            // On relaunch the highscore sprite fades in through newBestTween,
                            // which prepareRender left paused.
                            if(result.newRecord){
                            	newBestSprite.setEnabled(true);
                                newBestSprite.setScale(newBestTween.getValue());
                                newBestSprite.alpha = newBestTween.getProgress();
                            	newBestTween.resume();
                            }
                        }
                    }
                }
                @Override
                public boolean onTouchDown(float x, float y){
                	// Returning false leaves the touch to other handlers. The flag makes a later
                	// tap count only if the press began on this sprite.
                	armed = true;
                    return false;
                }
                
                @Override 
                public boolean onTap(float x, float y)
                {
                    boolean ret = true;
                	if(armed){
                        // runFinished lets releaseItems reset the scene when finishRender runs on
                        // leaving. The saved distance is the raw maxHeight.
                        runFinished = true;
                        isClosing = false;
                        moonReached = false;
                        armed = false;
                        paused = true;
                    	// Leaves for the menu with paused set, which stops onUpdate from
                    	// advancing this scene.
                    	saveScore(distance, Integer.valueOf(result.coinsCollected));
                    	mainActivity.eventBus.post(new EventData(18));
                        GameScene.this.hideAdsOnUiThread();
                        mainActivity.scheduleInterstitial();
                        mainActivity.setScene(mainActivity.mainMenuScene);
                    }
                	else{
                		ret = false;
                	}
                    return ret;
                }
            };
            // Positioned in the 480-wide layout: continue is centred at y 550, remove-ads is 180
            // to the right of centre, and the developer logo is centred on x 60.
            continueSprite.setPosition(480.0f / 2 - continueSprite.getWidth() / 2.0f, 550);
            continueSprite.setEnabled(false);
            
            removeAdsButton.setPosition(480.0f / 2 + 180.0f - removeAdsButton.getWidth() / 2.0f, 550);
            removeAdsButton.setEnabled(false);
            
            developerButton.setPosition(60.0f - developerButton.getWidth() / 2.0f, 550);
            developerButton.setEnabled(false);
            
            getStage().add(continueSprite);
            getStage().add(removeAdsButton);
            getStage().add(developerButton);
            getStage().add(newBestSprite);
        }
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed runs only after the countdown has finished.
    	if(launchCountdown.isFinished()){
            super.onBackPressed();
    	}
    }
    
    @Override
    public void prepareRender() {
        activity.getTextureManager().addListener(textureLoadListener);
        mainActivity.eventBus.addListener(this);
        super.prepareRender();
        // There are three paths. Returning from a pause shows the paused state with the stage root
        // taking touches. A normal entry enables play input only after the countdown. A closing
        // scene only resets paused.
        if(!isClosing){
            activity.inputHandler.addListener(tiltHandler);
            activity.inputHandler.addListener(touchHandler);
            // Here paused means the scene is re-entered from a pause. The stage root takes
            // touches, play input stays off and the game loop is paused.
            if(paused){
                paused = false;
                pause();
                getStage().getRoot().activate();
                touchHandler.deactivate();
                tiltHandler.deactivate();
                mainActivity.soundManager.pauseMusic();
            }
            else{
                if(launchCountdown.isFinished()){
                    touchHandler.activate();
                    tiltHandler.activate();
                }
                else{
                    touchHandler.deactivate();
                    tiltHandler.deactivate();
                }
                getStage().getRoot().deactivate();
                mainActivity.soundManager.playMusic();
                mainActivity.soundManager.pauseMusic();
            }
        }
        else{
            paused = false;
            mainActivity.soundManager.playMusic();
            mainActivity.soundManager.pauseMusic();
        }
        // Names only. Storage and attachment happen in resize, and finishRender deletes them.
        GLES20.glGenFramebuffers(2, framebufferIds, 0);
        GLES20.glGenTextures(2, textureIds, 0);
        bloomPass.createBuffers();
        // Done once per world. The contact manager is cleared first so collision rules are not
        // registered twice. The pause UI, HUD sprites and newBestTween are also created here, and
        // the lines below them rely on that.
        if(!world.initialized){
            explosions = new ExplosionEffect(mainActivity);
            CollisionListeners listeners = new CollisionListeners(mainActivity, explosions);
            
            mainActivity.contactManager.clear();
            mainActivity.contactManager.add(listeners.asteroidAsteroidCollision());
            mainActivity.contactManager.add(listeners.asteroidMeteor1Collision());
            mainActivity.contactManager.add(listeners.asteroidMeteor2Collision());
            mainActivity.contactManager.add(listeners.aeroplaneCollision());
            mainActivity.contactManager.add(listeners.asteroidCollision());
            mainActivity.contactManager.add(listeners.typedCollision(Resources.BALLOON));
            mainActivity.contactManager.add(listeners.typedCollision(Resources.BALLOON2));
            mainActivity.contactManager.add(listeners.meteor2Collision());
            mainActivity.contactManager.add(listeners.coinCollision());
            mainActivity.contactManager.add(listeners.fuelCanisterCollision());
            mainActivity.contactManager.add(listeners.raptorCollision());
            mainActivity.contactManager.add(listeners.planeCollision());
            mainActivity.contactManager.add(listeners.repairCollision());
            mainActivity.contactManager.add(listeners.meteor1Collision());
            mainActivity.contactManager.add(listeners.ufoCollision());
            mainActivity.contactManager.add(listeners.waterDropCollision());
            mainActivity.contactManager.add(listeners.thunderCloudCollision());
            mainActivity.contactManager.add(listeners.randomOutcomeCollision());
            mainActivity.contactManager.add(listeners.asteroidUfoCollision());
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.AEROPLANE));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.BALLOON));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.BALLOON2));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.PLANE));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.RAPTOR));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.QUESTION_MARK));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.COIN));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.REPAIR));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.WATER_DROP));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.FUEL_CANISTER));
            mainActivity.contactManager.add(listeners.noopCollision(Resources.THUNDER_CLOUD, Resources.ASTEROID));
            
            launchCountdown.createLabels();
            pausedLabel = new BitmapLabel(mainActivity, 0, 0);
            pausedLabel.setText("Paused");
            pausedLabel.setEnabled(false);
            pausedLabel.setPosition(480 / 2 - pausedLabel.getWidth() / 2.0f, 350);
            
            // Unpauses, posts resumeEvent and hides the pause UI. Play input is re-enabled only if
            // the countdown has finished. stopBoost ends a boost that was held when the game
            // paused.
            resumeButton = new GameSprite(getStage(), Resources.UPGRADE_BACK, Resources.UPGRADE_BACK2, false){
            	@Override
            	public boolean onTap(float x, float y){
            		paused = false;
                    mainActivity.eventBus.post(resumeEvent);
                    soundButton.setEnabled(false);
                    musicButton.setEnabled(false);
                    exitButton.setEnabled(false);
                	pausedLabel.setEnabled(false);
                    resumeButton.setEnabled(false);
                    getStage().getRoot().deactivate();
                    if(launchCountdown.isFinished()){
                        touchHandler.activate();
                        tiltHandler.activate();
                        world.rocket.stopBoost();
                    }
                    else{
                        touchHandler.deactivate();
                        tiltHandler.deactivate();
                    }
                	mainActivity.soundManager.playMusic();
                    GameScene.this.hideAdsOnUiThread();
                	return true;
                }
            };
            resumeButton.setEnabled(false);
            resumeButton.setPosition(480 / 2 - resumeButton.getWidth() / 2.0f, 500);
            
            // The instance initializer calls dispose, which reads the saved sound setting, so the
            // icon matches that setting when created. Each tap flips the setting, saves it and
            // posts the matching event.
            soundButton = new GameSprite(getStage(), Resources.SOUNDFX_ON){
            	boolean soundOn;
            	{
            		dispose();
            	}
            	@Override
                public boolean onTap(float x, float y){
					soundOn = !soundOn;
            		setTextureId(soundOn?Resources.SOUNDFX_ON:Resources.SOUNDFX_OFF);
            		mainActivity.saveData.setSoundEnabled(soundOn);
					mainActivity.eventBus.post(soundOn?soundOnEvent:soundOffEvent);
            		return true;
            	}
            	
            	@Override
            	public void dispose(){
            		soundOn = mainActivity.saveData.isSoundEnabled();
            		setTextureId(soundOn?Resources.SOUNDFX_ON:Resources.SOUNDFX_OFF);
            	}
            };

            musicButton = new GameSprite(getStage(), Resources.MUSIC_ON){
                // Read once at creation, then flipped, saved and posted on each tap.
                boolean musicOn = mainActivity.saveData.isMusicEnabled();
                {
                    setTextureId(musicOn?Resources.MUSIC_ON:Resources.MUSIC_OFF);
                }
                @Override
                public boolean onTap(float x, float y){
                    musicOn = !musicOn;
                    setTextureId(musicOn?Resources.MUSIC_ON:Resources.MUSIC_OFF);
                    mainActivity.saveData.setMusicEnabled(musicOn);
                    mainActivity.eventBus.post(musicOn?musicOnEvent:musicOffEvent);
                    return true;
                }
            };
            
            exitButton = new GameSprite(getStage(), Resources.EXIT, Resources.EXIT2, true){
                @Override
                public boolean onTap(float x, float y){
                    // Saves coins before exiting. An intact rocket's maxHeight of 3001 becomes
                    // 15000, or 15 coins. After a crash, the raw 3001 gives 3 coins.
                    Integer earnedCoins = world.rocket.stats.maxHeight;
                    if(!world.rocket.crashed){
                        earnedCoins = earnedCoins / 2 * 10;
                    }
                    saveScore(earnedCoins, Integer.valueOf(world.rocket.stats.coinsCollected));
                    mainActivity.exitApp();
                    return true;
                }
            };
            
            removeAdsButton = new GameSprite(getStage(), Resources.NO_ADS) {
                @Override
                public boolean onTap(float x, float y){
                    // Runs on the UI thread. If ads are not yet removed, it shows loading and
                    // starts the purchase with billingListener. Otherwise it hides the button.
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if(!mainActivity.saveData.isAdsRemoved())
                            {
                                GameScene.this.setLoading(true);
                                // Button pressed, show a purchase option
                                mainActivity.purchaseItem("remove_ads", 10001, billingListener);
                            }
                            else{
                                removeAdsButton.setEnabled(false);
                            }
                        }
                    });
                    return true;
                }
            };
            
            developerButton = new GameSprite(getStage(), Resources.DEVELOPER_LOGO) {
                @Override
                public boolean onTap(float x, float y){
                    // Opens the developer's store page. If no app can handle the view intent, a
                    // toast is shown on the UI thread instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/apps/developer?id=example_studio"));
                        mainActivity.startActivity(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return true;
                }
            };
            
            
            // All start disabled. The pause flow, or the continue button after a crash, enables
            // them.
            soundButton.setEnabled(false);
            musicButton.setEnabled(false);
            exitButton.setEnabled(false);
            removeAdsButton.setEnabled(false);
            developerButton.setEnabled(false);
            
            soundButton.setPosition(20, 10);
            musicButton.setPosition(97, 10);
            exitButton.setPosition(450 - exitButton.getWidth(), 20);
            
            getStage().add(pausedLabel);
            getStage().add(resumeButton);
            getStage().add(soundButton);
            getStage().add(musicButton);
            getStage().add(exitButton);

            heightIndicator = new TransformSprite(mainActivity,
                    0f, 0f,
                    Resources.HEIGHT_INDICATOR);
            heightIndicator.setScale(mainActivity.getDensityScale());
            
            recordLine = new TransformSprite(mainActivity, 0f, 0f, Resources.RECORD_LINE);
            recordLine.setScale(mainActivity.getDensityScale());
            boltIcon = new FadeSprite(mainActivity, 0f, 0f, Resources.BOLT);
            boltIcon.setScale(mainActivity.getDensityScale());
            
            newBestTween = new Tween();
            burstEffects = new BurstEffects(mainActivity);
            mainActivity.eventBus.addListener(burstEffects);
            timerLabel = new TimerLabel(mainActivity);
            timerLabel.setPosition(10, 2);
            timerLabel.setScale(0.7f * mainActivity.getDensityScale());
        }
        // Runs on every entry: the record height is refreshed and the highscore tween is reset and
        // paused. The timer shows the best time until onUpdate writes flightTime. The fade jumps
        // straight to its targets with duration 0.
        recordHeight = mainActivity.saveData.getBestScore();
        newBestTween.set(50, 1, 500);
        newBestTween.pause();
        timerLabel.setTime(mainActivity.saveData.getBestTime());
        newBestSprite = new CenteredFadeSprite(mainActivity, Resources.NEW_HIGHSCORE);
        world.onStop();
        createCamera();
        updateFade(0);
    }

    @Override
    public void finishRender() {
        // Tear-down mirrors prepareRender: listeners, GL names and event registrations are
        // released. paused = true sends the next prepareRender through the resume-from-pause
        // branch unless the scene is closing.
        mainActivity.inputHandler.clearListeners();
        bloomPass.release();
        GLES20.glDeleteTextures(2, textureIds, 0);
        GLES20.glDeleteFramebuffers(2, framebufferIds, 0);
        
        super.finishRender();
        paused = true;
        mainActivity.eventBus.removeListener(cameraController);
        mainActivity.eventBus.removeListener(this);
        // Called after paused is set to true. When a run has finished, releaseItems sets paused
        // back to false, so the next entry starts a fresh run instead of a resume.
        releaseItems();
    }
}
