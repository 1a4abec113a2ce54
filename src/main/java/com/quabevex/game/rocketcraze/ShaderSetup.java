/*
 * Builds every shader program at load time. Each program is registered under a name, linked to a
 * vertex and fragment source file, and given the attribute and uniform names its callers use. Draw
 * code then selects a program with useProgram and sets values by these same strings, so a name
 * changed here must also change at every call site. Most programs share aTextureCoord and
 * uMVPMatrix; they differ in position input, samplers and extra uniforms.
 */
package com.quabevex.game.rocketcraze;

import com.quabevex.xengine.graphics.ShaderLoader;
import com.quabevex.xengine.graphics.ShaderManager;
import com.quabevex.xengine.graphics.ShaderProgram;

public class ShaderSetup implements ShaderLoader 
{
	@Override
	public void loadShaders(ShaderManager manager)
	{
		// A single local is reused; each program is kept by the manager under its name, not by
		// this variable.
		ShaderProgram program;

		// StatsBar draws with this program, setting only sTexture and uMVPMatrix.
		program = manager.createProgram("projection", "shaders/projection_v.glsl", "shaders/projection_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");

		// Used by CenteredFadeSprite and ShipPartsView's part images, which set uOpacity from the
		// sprite's alpha.
		program = manager.createProgram("translucent", "shaders/translucent_v.glsl", "shaders/translucent_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uOpacity");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");
		
		// This program has two texture-coordinate attributes and two samplers, sSrc and sDest, in
		// place of sTexture.
		program = manager.createProgram("blend_add", "shaders/blend_add_v.glsl", "shaders/blend_add_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord1");
		program.registerAttribute("aTextureCoord2");
		program.registerUniform("sSrc");
		program.registerUniform("sDest");
		program.registerUniform("uMVPMatrix");

		program = manager.createProgram("desaturate", "shaders/desaturate_v.glsl", "shaders/desaturate_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uDesaturate");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");

		// Takes aTranslation instead of aPosition and adds the uBaseScale and uScale uniforms, as
		// the smoke and explosion programs below also do.
		program = manager.createProgram("fire", "shaders/fire_v.glsl", "shaders/fire_f.glsl");
		program.registerAttribute("aTranslation");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uBaseScale");
		program.registerUniform("uScale");
		program.registerUniform("uIntensity");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");
		
		// The same inputs as "fire", except that uOpacity replaces uIntensity.
		program = manager.createProgram("smoke", "shaders/smoke_v.glsl", "shaders/smoke_f.glsl");
		program.registerAttribute("aTranslation");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uBaseScale");
		program.registerUniform("uScale");
		program.registerUniform("uOpacity");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");
		
		// Adds a per-vertex aColor attribute and has no opacity uniform.
		program = manager.createProgram("color", "shaders/color_v.glsl", "shaders/color_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerAttribute("aColor");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");

		// Adds a per-vertex aContainerLevel attribute plus uSubstanceAmount and uSubstanceColor
		// uniforms.
		program = manager.createProgram("substance_container", "shaders/substance_container_v.glsl", "shaders/substance_container_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerAttribute("aContainerLevel");
		program.registerUniform("uSubstanceAmount");
		program.registerUniform("uSubstanceColor");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");
		
		// Its sampler is named sScene, not sTexture, and it adds a uColor uniform.
		program = manager.createProgram("present_scene", "shaders/present_scene_v.glsl", "shaders/present_scene_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uColor");
		program.registerUniform("sScene");
		program.registerUniform("uMVPMatrix");

		// A uOffsetX uniform is registered alongside the usual texture and matrix inputs.
		program = manager.createProgram("frame_animation", "shaders/frame_animation_v.glsl", "shaders/frame_animation_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("sTexture");
		program.registerUniform("uOffsetX");
		program.registerUniform("uMVPMatrix");

		// Takes two samplers, sWorld and sIllumination, and no sTexture.
		program = manager.createProgram("two_textures", "shaders/two_textures_v.glsl", "shaders/two_textures_f.glsl");
		program.registerAttribute("aPosition");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("sWorld");
		program.registerUniform("sIllumination");
		program.registerUniform("uMVPMatrix");

		// Registers exactly the same names as "fire", so callers can set either program the same
		// way.
		program = manager.createProgram("explosion_fire", "shaders/explosion_fire_v.glsl", "shaders/explosion_fire_f.glsl");
		program.registerAttribute("aTranslation");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uBaseScale");
		program.registerUniform("uScale");
		program.registerUniform("uIntensity");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");

		// Registers exactly the same names as "smoke".
		program = manager.createProgram("explosion_smoke", "shaders/explosion_smoke_v.glsl", "shaders/explosion_smoke_f.glsl");
		program.registerAttribute("aTranslation");
		program.registerAttribute("aTextureCoord");
		program.registerUniform("uBaseScale");
		program.registerUniform("uScale");
		program.registerUniform("uOpacity");
		program.registerUniform("sTexture");
		program.registerUniform("uMVPMatrix");
	}
}
