/*
 * Builds a layered level out of seven spatial partitions and tears it down again. The layers hold
 * randomly placed scenery, solids, coin clusters, glow orbs and moving, particle-emitting sprites,
 * plus a floor, an animated sky sprite and a rocket. onStop creates the shared listeners and
 * renderers and adds the layers in a fixed order. It then fills them, steering ObjectBuilder to a
 * layer with setWorld before each batch, and returns early once initialized is true. onStart
 * removes the layers, drops the references and clears the flag so the next onStop rebuilds
 * everything. Moving sprites use TimedUpdater listeners that defer to baseBehavior for a spell
 * after each collision, and glow orbs pair a PulseFader with a TranslucentRenderer that reads its
 * fader as opacity.
 */
package com.a.a.screens;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.a.a.effects.EffectUpdater;
import com.a.a.effects.FireRenderer;
import com.a.a.effects.SmokeRenderer;
import com.engine.core.math.Rect;
import com.engine.core.math.Tween;
import com.engine.core.math.Vector3;
import com.zendetor.effect.ParticleEmitter;
import com.a.a.spatial.FrameAnimation;
import com.a.a.spatial.MirroredFrameAnimationRenderer;
import com.a.a.spatial.FrameAnimationRenderer;
import com.a.a.spatial.Node;
import com.a.a.spatial.MirroredProjectionRenderer;
import com.a.a.spatial.ProjectionRenderer;
import com.a.a.spatial.Renderer;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.SpatialPartition;
import com.a.a.spatial.WrapManager;
import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.CompositeBody;
import com.quabevex.xengine.VelocityIntegrator;
import com.quabevex.xengine.VelocityIntegrator;
import com.quabevex.xengine.WorldListener;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.OpenGLUtils;
import com.quabevex.xengine.graphics.ShaderProgram;

public class MoonLevel extends WrapManager {
    /**
     * Null until onStop builds the level, and null again after onStart.
     */
    public Rocket rocket;
    /**
     * Guards onStop against building twice; the constructor and onStart set it false.
     */
    public boolean initialized;
    /**
     * A single instance serves as the update callback of every spark and trail body.
     */
    public VelocityIntegrator glowBehavior;
    /**
     * Created once per build and shared by every sprite given one; the spawn helpers choose
     * between a plain and a mirrored renderer with the same random flip that picks the listener.
     */
    public MirroredFrameAnimationRenderer mirroredAnimationRenderer;
    public MirroredProjectionRenderer mirroredRenderer;
    public ProjectionRenderer projectionRenderer;
    public FrameAnimationRenderer animationRenderer;
    public EffectUpdater effectUpdater;
    /**
     * Created in onStop and added from deepLayer to frontLayer in declaration order; onStart
     * removes and nulls all seven.
     */
    public SpatialPartition deepLayer, skyLayer, cloudLayer, hillLayer, groundLayer, propLayer, frontLayer;
    /**
     * The three pairs differ in rate and cap, and each pair steers horizontal speed toward
     * opposite signs; the spawn helpers take one member of a pair per sprite.
     */
    private WorldListener swayRightSlow, swayLeftSlow, swayRightFast, swayLeftFast, swayRightMid, swayLeftMid;
    /**
     * Places objects into whichever layer setWorld last named, so every batch in onStop is
     * preceded by a setWorld call.
     */
    private ObjectBuilder spawner;
    private MainActivity mainActivity;
    private FireRenderer fireRenderer;
    private SmokeRenderer smokeRenderer;
    /**
     * Every TimedUpdater delegates to this one instance, both during the post-collision spell and
     * after its own steering.
     */
    public VelocityIntegrator baseBehavior;

    /**
     * initialized starts false so the first onStop builds the level; wrapX is the inherited flag.
     */
    public MoonLevel(MainActivity mainActivity, int x, int y, int width, int height) {
        super(mainActivity, x, y, width, height);
        this.mainActivity = mainActivity;
        initialized = false;
        wrapX = true;
    }

    /**
     * Goes through spawner, so the orb lands in the layer named by the latest setWorld; onStop
     * calls it only after setWorld(groundLayer). Each orb gets its own PulseFader, used both as
     * its callback and by its renderer, so orbs pulse independently.
     */
    private void spawnGlowOrb(int x, int y) {
        Sprite sprite = spawner.createSolid(x, y, Resources.glowOrb,
                1.0f, ObjectBuilder.ShapeType.Circle);
        PulseFader fader = new PulseFader();
        sprite.setCallback(fader);
        sprite.renderer = new TranslucentRenderer(fader);
    }

    private void setCircleRadius(Node sprite) {
        setRadiusFromSize(sprite, 0.9f);
    }

    private void setRadiusFromSize(Node sprite, float factor) {
        // Scale is the half-diagonal times factor. For example, getWidth() 100 and getHeight()
        // 60 give (50, 30), length about 58.3, which 0.9 scales to about 52.5. GlHelper.scaler
        // is a shared vector overwritten on every call.
        GlHelper.scaler.set(sprite.getWidth() / 2.0f, sprite.getHeight() / 2.0f);
        sprite.setScale(GlHelper.scaler.length() * factor);
    }

    /**
     * The listener is passed in because onStop builds beamFrictionBehavior as a local.
     * setScale(20) runs after setCircleRadius, so 20 is the scale left set, and motion starts at
     * (1, 0, 0).
     */
    private void spawnBeamObject(WorldListener behavior, int x, int y) {
        FrameAnimation beam;
        beam = new FrameAnimation(activity, groundLayer, x, y, 2, Resources.beam);
        setCircleRadius(beam);
        beam.setScale(20);
        beam.setFrameDuration(200);
        beam.renderer = mirroredAnimationRenderer;
        beam.motion.set(1, 0, 0);
        beam.setCallback(behavior);
        activity.bufferRegistry.register(beam);
        groundLayer.add(beam);
    }

    /**
     * Passes mainActivity rather than the inherited activity and sets no callback here.
     */
    private void spawnThunderCloud(int x, int y) {
        CooldownItem thunderCloud = new CooldownItem(mainActivity, groundLayer, x, y);
        setCircleRadius(thunderCloud);
        thunderCloud.renderer = mirroredRenderer;
        activity.bufferRegistry.register(thunderCloud);
        groundLayer.add(thunderCloud);
    }

    private void setBoxBounds(Node sprite) {
        // Bounds are 90% of the half extents, truncated to int. getWidth() 200 and getHeight()
        // 100 give 90 and 45, so Rect(-90, 90, 45, -45).
        int width = (int) (sprite.getWidth() / 2 * 0.9f);
        int height = (int) (sprite.getHeight() / 2 * 0.9f);
        sprite.setBounds(new Rect(-width, width, height, -height));
    }

    /**
     * Horizontal speed is a random magnitude in [0, 0.2) with a random sign, and vertical speed is
     * -0.2; nextFloat 0.5 with nextBoolean true gives (-0.1, -0.2).
     */
    private void spawnSparkEmitter(int x, int y) {
        CompositeBody sprite;
        sprite = new CompositeBody(activity, groundLayer, x, y, Resources.sparkBody);
        setCircleRadius(sprite);
        sprite.renderer = mirroredRenderer;
        sprite.setCallback(glowBehavior);
        sprite.setScale(30);
        float velX = GlHelper.random.nextFloat() * 0.2f;
        sprite.setVelocity(GlHelper.random.nextBoolean() ? -velX : velX, -0.2f);
        sprite.epsilon = 0;


        // Both emitters are children at offset (0, 0): fire spawns every 100 and lives 500, and
        // smoke spawns every 120 and lives 600.
        ParticleEmitter emitter = new ParticleEmitter(activity, groundLayer, 0, 0, 8, fireRenderer);
        emitter.setSize(5.0f);
        emitter.setParticleScale(5);
        emitter.setSpawnInterval(100).setLifetime(500);
        sprite.addChild(emitter);
        emitter.start();


        emitter = new ParticleEmitter(activity, groundLayer, 0, 0, 8, smokeRenderer);
        emitter.setSize(3.0f);
        emitter.setParticleScale(6);
        emitter.setSpawnInterval(120).setLifetime(600);
        sprite.addChild(emitter);
        emitter.start();

        activity.bufferRegistry.register(sprite);
        groundLayer.add(sprite);
    }

    /**
     * Picks one of two body images at random and uses 0.85 of the half-diagonal instead of 0.9;
     * the setScale(23) further down then replaces that scale.
     */
    private void spawnTrailEmitter(int x, int y) {
        CompositeBody sprite;
        int resId = GlHelper.random.nextBoolean() ? Resources.trailBody : Resources.trailBodyAlt;
        sprite = new CompositeBody(activity, groundLayer, x, y, resId);
        setRadiusFromSize(sprite, 0.85f);
        sprite.renderer = mirroredRenderer;
        sprite.setCallback(glowBehavior);
        ParticleEmitter emitter = new ParticleEmitter(activity, groundLayer,
                0, 0, 8, fireRenderer);
        // The single fire emitter sits 40 below the body's origin and drifts upward at 0.05 with a
        // 150 lifetime.
        emitter.setOffset(0, -40);
        emitter.setVelocity(0, 0.05f, 0);
        emitter.setSize(1.1f);
        emitter.setSpawnInterval(100).setLifetime(150);
        sprite.addChild(emitter);
        emitter.start();

        sprite.setScale(23);
        sprite.epsilon = 0.0001f;
        activity.bufferRegistry.register(sprite);
        groundLayer.add(sprite);
    }

    /**
     * One random flip keeps renderer, listener, speed and emitter consistent. true gives the plain
     * renderer, swayRightFast, motion +0.15 and an emitter at +60 pushing -0.15, while false
     * mirrors every sign and uses swayLeftFast. The start speed of 0.15 is beyond the fast cap of
     * 0.07, so steering adds nothing until speed falls below it.
     */
    private void spawnSwayRightSprite(int x, int y) {
        ParticleEmitter emitter;
        FrameAnimation sp;
        boolean initFlip = GlHelper.random.nextBoolean();

        sp = new FrameAnimation(activity, groundLayer, x, y, 2, Resources.swayRight);
        setCircleRadius(sp);
        sp.renderer = initFlip ? animationRenderer : mirroredAnimationRenderer;
        sp.setCallback(initFlip ? swayRightFast : swayLeftFast);
        sp.setFrameDuration(35);
        sp.setScale(25);
        sp.epsilon = 0;
        sp.motion.x = (initFlip ? 0.15f : -0.15f);

        emitter = new ParticleEmitter(activity, groundLayer,
                0, 0, 16, smokeRenderer, effectUpdater);
        emitter.setOffset(initFlip ? 60 : -60, -5);
        emitter.setSpawnInterval(100);
        emitter.setLifetime(400);
        emitter.setSize(0.5f);
        emitter.setParticleScale(4);
        emitter.setVelocity(initFlip ? -0.15f : 0.15f, 0, 0);
        sp.addChild(emitter);
        emitter.start();

        activity.bufferRegistry.register(sp);
        groundLayer.add(sp);
    }

    /**
     * Slower mirror of spawnSwayRightSprite. Flip true gives the plain renderer, swayLeftSlow,
     * motion -0.05 and an emitter at -60 pushing +0.1, and false reverses them with swayRightSlow.
     * The start speed equals the slow cap, so steering stays idle until speed drops under it.
     */
    private void spawnSwayLeftSprite(int x, int y) {
        boolean initFlip = GlHelper.random.nextBoolean();
        FrameAnimation sp;
        ParticleEmitter emitter;
        sp = new FrameAnimation(activity, groundLayer, x, y, 3, Resources.swayLeft);
        setCircleRadius(sp);
        sp.renderer = initFlip ? animationRenderer : mirroredAnimationRenderer;
        sp.setCallback(initFlip ? swayLeftSlow : swayRightSlow);
        sp.setFrameDuration(110);
        sp.setScale(20);
        sp.epsilon = 0;
        sp.motion.x = (initFlip ? -0.05f : 0.05f);

        emitter = new ParticleEmitter(activity, groundLayer,
                0, 0, 16, smokeRenderer, effectUpdater);
        emitter.setOffset(initFlip ? -60 : 60, 0);
        emitter.setSpawnInterval(130);
        emitter.setLifetime(400);
        emitter.setSize(0.5f);
        emitter.setParticleScale(5);
        emitter.setVelocity(initFlip ? 0.1f : -0.1f, 0, 0);
        sp.addChild(emitter);
        emitter.start();

        activity.bufferRegistry.register(sp);
        groundLayer.add(sp);
    }

    /**
     * Same pattern with the mid listeners. Flip true gives projectionRenderer, swayLeftMid, motion
     * -0.13 and a fire emitter at -68, and false gives the mirrored renderer, swayRightMid, +0.13
     * and +68. The start speed equals the mid cap of 0.13.
     */
    private void spawnDiagonalSprite(int x, int y) {
        boolean initFlip = GlHelper.random.nextBoolean();
        CompositeBody sp;
        ParticleEmitter emitter;
        sp = new CompositeBody(activity, groundLayer, x, y, Resources.diagonal);
        setCircleRadius(sp);
        sp.renderer = initFlip ? projectionRenderer : mirroredRenderer;
        sp.setCallback(initFlip ? swayLeftMid : swayRightMid);
        sp.setScale(30);
        sp.motion.x = (initFlip ? -0.13f : 0.13f);

        emitter = new ParticleEmitter(activity, groundLayer,
                0, 0, 16, fireRenderer);
        emitter.setOffset(initFlip ? -68 : 68, -3);
        emitter.setSpawnInterval(50).setLifetime(200);
        emitter.setSize(2.0f);
        sp.addChild(emitter);
        emitter.start();

        activity.bufferRegistry.register(sp);
        groundLayer.add(sp);
    }

    /**
     * Undoes onStop: removes all seven layers, drops the layer, spawner and rocket references, and
     * clears initialized. Listeners and renderers stay until the next build replaces them.
     */
    @Override
    public void onStart() {
        removeLayer(deepLayer);
        removeLayer(skyLayer);
        removeLayer(cloudLayer);
        removeLayer(hillLayer);
        removeLayer(groundLayer);
        removeLayer(propLayer);
        removeLayer(frontLayer);
        deepLayer = null;
        skyLayer = null;
        cloudLayer = null;
        hillLayer = null;
        groundLayer = null;
        propLayer = null;
        frontLayer = null;
        spawner = null;
        rocket = null;
        initialized = false;
    }

    /**
     * The listeners, renderers and layers are created before any spawning because the spawn
     * helpers read these fields.
     */
    @Override
    public void onStop() {
        if (initialized)
            return;
        glowBehavior = new VelocityIntegrator();
        baseBehavior = new VelocityIntegrator();
        effectUpdater = new EffectUpdater();
        mirroredRenderer = new MirroredProjectionRenderer();
        projectionRenderer = new ProjectionRenderer();
        mirroredAnimationRenderer = new MirroredFrameAnimationRenderer();
        animationRenderer = new FrameAnimationRenderer();
        fireRenderer = new FireRenderer(mainActivity);
        smokeRenderer = new SmokeRenderer(mainActivity);

        // The first argument rises from -550 to 230 in the order the layers are added, with
        // groundLayer at 0.
        deepLayer = new SpatialPartition(this, -550, 1024);
        skyLayer = new SpatialPartition(this, -500, 1);
        cloudLayer = new SpatialPartition(this, -230, 512);
        hillLayer = new SpatialPartition(this, -160, 64);
        groundLayer = new SpatialPartition(this, 0, 2048);
        propLayer = new SpatialPartition(this, 1, 16);
        frontLayer = new SpatialPartition(this, 230, 1024);
        // skyLayer and groundLayer are the two layers left without simple culling.
        deepLayer.setSimpleCulling(true);
        cloudLayer.setSimpleCulling(true);
        hillLayer.setSimpleCulling(true);
        propLayer.setSimpleCulling(true);
        frontLayer.setSimpleCulling(true);

        addLayer(deepLayer);
        addLayer(skyLayer);
        addLayer(cloudLayer);
        addLayer(hillLayer);
        addLayer(groundLayer);
        addLayer(propLayer);
        addLayer(frontLayer);

        // A sway listener adds to horizontal speed only while it is under its cap, so one frame
        // can overshoot: motion.x 0.049 with diff 16 gains 0.0016 and becomes 0.0506. Vertical
        // speed moves toward zero by the same rate times diff and may pass zero by one step, to be
        // pulled back the next frame.
        swayRightSlow = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x < 0.05f)
                    sprite.setVelocity(motion.x + diff * 0.0001f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0001f;
                else if (motion.y < 0) motion.y += diff * 0.0001f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        // The fast and mid pairs use 0.0003 per unit of diff horizontally and 0.0002 vertically;
        // with diff 10, motion.x -0.05 becomes -0.053 and motion.y 0.01 becomes 0.008.
        swayLeftFast = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x > -0.07f)
                    sprite.setVelocity(motion.x - diff * 0.0003f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0002f;
                else if (motion.y < 0) motion.y += diff * 0.0002f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        // Same rates as the fast pair, capped at 0.13, the speed diagonal sprites start with.
        swayLeftMid = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x > -0.13f)
                    sprite.setVelocity(motion.x - diff * 0.0003f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0002f;
                else if (motion.y < 0) motion.y += diff * 0.0002f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        swayLeftSlow = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x > -0.05f)
                    sprite.setVelocity(motion.x - diff * 0.0001f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0001f;
                else if (motion.y < 0) motion.y += diff * 0.0001f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        swayRightFast = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x < 0.07f)
                    sprite.setVelocity(motion.x + diff * 0.0003f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0002f;
                else if (motion.y < 0) motion.y += diff * 0.0002f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        swayRightMid = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                Vector3 motion = sprite.motion;
                if (motion.x < 0.13f)
                    sprite.setVelocity(motion.x + diff * 0.0003f, motion.y);
                if (motion.y > 0) motion.y -= diff * 0.0002f;
                else if (motion.y < 0) motion.y += diff * 0.0002f;
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };
        // The inherited onBodyUpdate skips this during the collision spell, so friction 0.1 is set
        // only once the timer has finished, and then on every update.
        WorldListener beamFrictionBehavior = new TimedUpdater() {
            @Override
            void updateAfterDelay(Node sprite, long diff) {
                sprite.setFriction(0.1f);
                baseBehavior.onBodyUpdate(sprite, diff);
            }
        };

        // Everything placed from here until setWorld(hillLayer) goes to cloudLayer, including the
        // terrain row.
        spawner = new ObjectBuilder(mainActivity);
        spawner.setWorld(cloudLayer);
        // The grid starts at the backdrop bitmap's width, with 600 between cells and 0 to 499 of
        // jitter on each axis. For height 6000 the rows start at 100, 700, 1300, 1900 and 2500,
        // the last one below 3000.
        int offsetX = activity.getTextureManager().getBitmap(Resources.backdropLower).getWidth();
        for (int y = 100; y < height / 2.0f; y += 600) {
            for (int x = offsetX; x < width; x += 600) {
                int finX = x + GlHelper.random.nextInt(500);
                int finY = y + GlHelper.random.nextInt(500);
                spawner.createStaticBody(finX, finY, Resources.backdropLower, ObjectBuilder.ShapeType.Circle);
            }
        }
        offsetX = activity.getTextureManager().getBitmap(Resources.backdropUpper).getWidth();
        // The upper band starts 500 above the midpoint, at 3500 for height 6000, with 600 steps
        // and 0 to 399 of jitter.
        for (int y = (int) (height / 2.0f) + 500; y < height; y += 600) {
            for (int x = offsetX; x < width; x += 600) {
                int finX = x + GlHelper.random.nextInt(400);
                int finY = y + GlHelper.random.nextInt(400);
                spawner.createStaticBody(finX, finY, Resources.backdropUpper, ObjectBuilder.ShapeType.Circle);
            }
        }

        // Terrain tiles every 512 along y -128 from x 255, placed with box shapes into cloudLayer.
        for (int x = 255; x < width; x += 512) {
            spawner.createStaticBody(x, -128, Resources.terrain, ObjectBuilder.ShapeType.Box);
        }


        spawner.setWorld(hillLayer);
        // Hills keep a 500 margin at each end: for width 4000, x runs 500, 950, and so on up to
        // 3200, the last value under 3500.
        for (int x = 500; x < width - 500.0f; x += 450) {
            spawner.createStaticBody(x, -80, Resources.hill, ObjectBuilder.ShapeType.Box);
        }

        spawner.setWorld(deepLayer);
        // Starts a twentieth of the height below the midpoint, at 2700 for height 6000. Cells are
        // 400 apart with 0 to 399 of jitter, and nextInt(2) picks between the two images evenly.
        for (int y = (int) (height / 2.0f - height / 20.0f); y < height; y += 400) {
            for (int x = 0; x < width; x += 400) {
                int finX = x + GlHelper.random.nextInt(400);
                int finY = y + GlHelper.random.nextInt(400);
                int resId = GlHelper.random.nextInt(2) == 0 ? Resources.deepDecor : Resources.deepDecorAlt;
                spawner.createStaticBody(finX, finY, resId, ObjectBuilder.ShapeType.Circle);
            }
        }


        // frontLayer reuses the lower backdrop image on a denser 400 grid with up to 199 of
        // jitter, in rows from 500 up to the midpoint.
        spawner.setWorld(frontLayer);
        offsetX = activity.getTextureManager().getBitmap(Resources.backdropLower).getWidth();
        for (int y = 500; y < height - height / 2.0f; y += 400) {
            for (int x = offsetX; x < width; x += 400) {
                int finX = x + GlHelper.random.nextInt(200);
                int finY = y + GlHelper.random.nextInt(200);
                spawner.createStaticBody(finX, finY, Resources.backdropLower, ObjectBuilder.ShapeType.Circle);
            }
        }
        // offsetX is read again because each band starts at its own image's width.
        offsetX = activity.getTextureManager().getBitmap(Resources.foregroundUpper).getWidth();
        for (int y = (int) (height / 2.0f) + 500; y < height; y += 400) {
            for (int x = offsetX; x < width; x += 400) {
                int finX = x + GlHelper.random.nextInt(200);
                int finY = y + GlHelper.random.nextInt(200);
                spawner.createStaticBody(finX, finY, Resources.foregroundUpper, ObjectBuilder.ShapeType.Circle);
            }
        }

        // Props bypass spawner: plain Sprites every 256 starting at x 127 on y -216, registered
        // and added to propLayer directly.
        int interval = 256;
        int offsetY = -216;
        for (int x = interval / 2 - 1; x < width; x += interval) {
            Sprite sprite = new Sprite(activity, propLayer, x, offsetY, Resources.prop);
            sprite.renderer = mirroredRenderer;
            activity.bufferRegistry.register(sprite);
            propLayer.add(sprite);
        }


        // From here on, both the spawner and the spawn helpers target groundLayer, which
        // spawnGlowOrb relies on.
        spawner.setWorld(groundLayer);
        // x starts at a third of the swayLeft bitmap width, and rows run every 320 from 700 up to
        // the midpoint, jittered by 0 to 144.
        offsetX = activity.getTextureManager().getBitmap(Resources.swayLeft).getWidth() / 3;
        for (int y = 700; y < height / 2.0f; y += 320) {
            for (int x = offsetX; x < width; x += 320) {
                int finX = x + GlHelper.random.nextInt(145);
                int finY = y + GlHelper.random.nextInt(145);
                // nextInt(11) < 3 sends 3 of every 11 cells to the five-way branch of solids, coin
                // clusters and glow orbs, each case equally likely.
                if (GlHelper.random.nextInt(11) < 3) {
                    switch (GlHelper.random.nextInt(5)) {
                        case 0:
                            spawner.createSolid(finX, finY, Resources.groundSolid, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 1:
                            spawner.createCluster(finX, finY, Resources.coinCluster, 1, ObjectBuilder.ShapeType.Circle, 6, 100);
                            break;
                        case 2:
                            spawner.createSolid(finX, finY, Resources.groundSolidAlt, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 3:
                            spawner.createSolid(finX, finY, Resources.groundSolidExtra, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 4:
                            spawnGlowOrb(finX, finY);
                            break;
                    }
                } else {
                    // nextInt(4) can return 3, which has no case, so a quarter of these cells stay
                    // empty. Case 0 may add a thunder cloud and then falls through, so it always
                    // spawns a swaying or diagonal sprite as well.
                    switch (GlHelper.random.nextInt(4)) {
                        case 0:
                            // These thresholds use the row start y, not the jittered finY. With
                            // height 6000, thunder clouds appear only in rows past 600, sway-left sprites
                            // in rows below 1000, sway-right below 2000, and diagonal sprites
                            // beyond that.
                            if (y > (height / 2.0f / 5.0f))
                                spawnThunderCloud(finX, finY);
                            // falls through: a swaying sprite is spawned as well
                        case 1:
                            if (y < (height / 2.0f / 3.0f))
                                spawnSwayLeftSprite(finX, finY);
                            else if (y < (2.0f * (height / 2.0f / 3.0f)))
                                spawnSwayRightSprite(finX, finY);
                            else
                                spawnDiagonalSprite(finX, finY);
                            break;
                        case 2:
                            spawnTrailEmitter(finX, finY);
                            break;
                    }
                }
            }
        }
        offsetX = activity.getTextureManager().getBitmap(Resources.foregroundUpper).getWidth();
        // The upper ground band runs from 100 above the midpoint to 1500 short of the top. For
        // height 6000 the rows are 3100, 3420 and so on while below 4500, with 0 to 139 of jitter.
        for (int y = (int) (height / 2.0f) + 100; y < height - 1500.0f; y += 320) {
            for (int x = offsetX; x < width; x += 320) {
                int finX = x + GlHelper.random.nextInt(140);
                int finY = y + GlHelper.random.nextInt(140);
                // Here only 3 of every 20 cells take the solid, cluster or orb branch.
                if (GlHelper.random.nextInt(20) < 3) {
                    switch (GlHelper.random.nextInt(5)) {
                        case 0:
                            spawner.createSolid(finX, finY, Resources.groundSolid, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 1:
                            if (GlHelper.random.nextInt(4) < 2) {
                                // Half the time this case places three clusters at (-20, -20), (+20,
                                // -20) and (0, +20) around the cell point; otherwise the cell
                                // stays empty.
                                spawner.createCluster(finX - 20, finY - 20, Resources.coinCluster, 1, ObjectBuilder.ShapeType.Circle, 6, 100);
                                spawner.createCluster(finX + 20, finY - 20, Resources.coinCluster, 1, ObjectBuilder.ShapeType.Circle, 6, 100);
                                spawner.createCluster(finX, finY + 20, Resources.coinCluster, 1, ObjectBuilder.ShapeType.Circle, 6, 100);
                            }
                            break;
                        case 2:
                            spawner.createSolid(finX, finY, Resources.groundSolidAlt, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 3:
                            spawner.createSolid(finX, finY, Resources.groundSolidExtra, 1, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 4:
                            spawnGlowOrb(finX, finY);
                            break;
                    }
                } else {
                    // Cases 1 and 2 pass 20 and 40 as the fourth createSolid argument, where the
                    // other calls pass 1.
                    switch (GlHelper.random.nextInt(4)) {
                        case 0:
                            spawnBeamObject(beamFrictionBehavior, finX, finY);
                            break;
                        case 1:
                            spawner.createSolid(finX, finY, Resources.backdropUpper, 20.0f, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 2:
                            spawner.createSolid(finX, finY, Resources.foregroundUpper, 40.0f, ObjectBuilder.ShapeType.Circle);
                            break;
                        case 3:
                            // This test uses the jittered finY. For height 6000 a spark needs finY
                            // above 3750, otherwise case 3 leaves the cell empty.
                            if (finY > (height / 2.0f + (height / 2.0f) / 4))
                                spawnSparkEmitter(finX, finY);
                            break;
                    }
                }
            }
        }
        // The floor is moved after construction because its y uses the sprite's own getHeight(),
        // half of it; x is the level midpoint plus 50.
        Sprite floor = new Sprite(mainActivity, groundLayer, 0, 0, Resources.floor);
        floor.setPosition((int) (width / 2.0f) + 50, floor.getHeight() / 2.0f);
        // The floor gets box bounds rather than the circular scale used for the other ground
        // sprites.
        setBoxBounds(floor);
        floor.renderer = mirroredRenderer;
        activity.bufferRegistry.register(floor);
        groundLayer.add(floor);

        // The only object in skyLayer: x lies within 500 of either side of the midpoint, y runs
        // from 100 to 599, and each frame lasts 600.
        FrameAnimation cloud = new FrameAnimation(activity, skyLayer, 0, 0, 3, Resources.skyAnimation);
        cloud.setPosition((int) (width / 2.0f) - 500 + GlHelper.random.nextInt(1000), 100 + GlHelper.random.nextInt(500));
        cloud.setFrameDuration(600);
        cloud.renderer = mirroredAnimationRenderer;

        activity.bufferRegistry.register(cloud);
        skyLayer.add(cloud);

        // The rocket shares this build's fire and smoke renderers and, like the floor, is
        // positioned by its own height after construction.
        rocket = new Rocket(
                mainActivity, mainActivity.gameScene, groundLayer, 0, 0,
                true, fireRenderer, smokeRenderer);
        rocket.setPosition((int) (width / 2.0f), rocket.getHeight() / 2.0f);
        setCircleRadius(rocket);

        groundLayer.add(rocket);


        // Set only after every layer is filled, so a build that throws part way leaves the flag
        // false.
        initialized = true;
    }

    // Uses the base behaviour until the timer restarted by a collision has run out.
    abstract class TimedUpdater implements WorldListener {
        /**
         * A collision restarts it with set(1, 0, 1000), and each onBodyUpdate advances it by diff
         * before checking isFinished.
         */
        Tween timer = new Tween();


        abstract void updateAfterDelay(Node sprite, long diff);

        @Override
        public void onReset() {

        }

        @Override
        public void onCollision(Sprite sprite1, Sprite sprite2) {
            // Only sprite2 is examined; colliding with the exempt resource leaves the timer
            // running as it was.
            if (sprite2.resId != Resources.collisionExempt)
                timer.set(1, 0, 1000);
        }

        @Override
        public void onBodyUpdate(Node sprite, long diff) {
            // The timer advances before the check, so the update on which it finishes already runs
            // updateAfterDelay.
            timer.update(diff);
            if (!timer.isFinished())
                baseBehavior.onBodyUpdate(sprite, diff);
            else
                updateAfterDelay(sprite, diff);
        }
    }

    static class PulseFader implements WorldListener {
        /**
         * Static, so every fader shares this one integrator for movement; only timer belongs to
         * each instance.
         */
        static VelocityIntegrator mover = new VelocityIntegrator();
        Tween timer = new Tween(1);

        @Override
        public void onReset() {
        }

        @Override
        public void onCollision(Sprite sprite1, Sprite sprite2) {

        }

        @Override
        public void onBodyUpdate(Node sprite, long diff) {
            timer.update(diff);
            // Each finish reverses the pulse. An end value of exactly 0 starts set(0, 0.4, 3000),
            // and any other value starts set(0.4, 0, 3000), so after the first run the value moves
            // between 0 and 0.4.
            if (timer.isFinished()) {
                if (timer.getValue() == 0)
                    timer.set(0, 0.4f, 3000);
                else
                    timer.set(0.4f, 0, 3000);
            }
            mover.onBodyUpdate(sprite, diff);
        }
    }

    /**
     * Draws one textured quad with an opacity taken from its own PulseFader, so each orb needs its
     * own instance. bind must run before draw, because draw fetches the program that bind selected
     * through getCurrent.
     */
    static class TranslucentRenderer extends Renderer {
        private PulseFader fader;

        protected TranslucentRenderer(PulseFader fader) {
            super(9);
            this.fader = fader;
        }

        @Override
        public void bind(Node sprite) {
            XEngineActivity activity = sprite.activity;

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(sprite.resId));

            // Source alpha times ONE for both colour and alpha adds the orb's light to what is
            // already drawn; unbind puts back ONE_MINUS_SRC_ALPHA blending for later sprites.
            OpenGLUtils.glBlendFuncSeparate(
                    GLES20.GL_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);


            ShaderProgram shader = activity.shaderManager.useProgram("translucent");

            int verticesId = activity.bufferRegistry.getBuffer(sprite.resId);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, verticesId);

            // Vertices are interleaved at 20 bytes each: three position floats take 12 bytes at
            // offset 0, then two texture-coordinate floats start at offset 12.
            shader.setAttributePointer("aPosition",
                    3, GLES20.GL_FLOAT, false, 20, 0);
            shader.setAttributePointer("aTextureCoord",
                    2, GLES20.GL_FLOAT, false, 20, 12);


            // Samples texture unit 0, the unit activated at the top of bind.
            shader.setInt("sTexture", 0);
        }

        @Override
        public void draw(Node sprite, Camera camera) {
            XEngineActivity activity = sprite.activity;


            // modelMatrix and mvpMatrix are shared GlHelper arrays rebuilt for each sprite:
            // identity, then the sprite's transform, then view-projection times model.
            Matrix.setIdentityM(GlHelper.modelMatrix, 0);
            sprite.applyTransform(GlHelper.modelMatrix);
            Matrix.multiplyMM(GlHelper.mvpMatrix, 0, camera.viewProjectionMatrix, 0, GlHelper.modelMatrix, 0);

            ShaderProgram shader = activity.shaderManager.getCurrent();

            // Opacity is the fader's current timer value, between 0 and 0.4 while the orb pulses.
            shader.setFloat("uOpacity", fader.timer.getValue());
            shader.setMatrix4("uMVPMatrix", 1, false, GlHelper.mvpMatrix, 0);


            // Four vertices drawn as a triangle strip form the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void unbind(Node sprite) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

}
