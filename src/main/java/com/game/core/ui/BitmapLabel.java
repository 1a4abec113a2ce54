/*
 * Draws a line of text as a row of per-character bitmap quads with OpenGL ES 2.0. A static table
 * maps each supported char to a texture id, and loadGlyphTextures loads those bitmaps and builds
 * an upright and a vertically flipped quad per id; it has to run before any label measures or
 * draws, since both look up glyph bitmaps. setText or setChars stores the content and measures its
 * bounds from glyph widths, scale, position and alignment, and setScale, setAlignment and
 * setPosition re-run that measure. drawText picks a shader, seeds the shared GlHelper matrices
 * with scale and anchor, and drawGlyph steps a pen along the row, issuing one draw per char.
 */
package com.game.core.ui;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.engine.core.math.Rect;
import com.engine.core.util.GlHelper;
import com.engine.core.util.MatrixUtil;
import com.a.a.spatial.Sprite;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.IdGenerator;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;
import com.quabevex.xengine.graphics.TextureManager;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Actor whose hit area is the measured bounds; every touch callback here returns false, so it
 * takes part in hit tests only through containsPoint.
 */
public class BitmapLabel implements Actor {
	public enum Alignment {
		Left, Right, Middle
	}
	/**
	 * Char to texture id, filled by the static block and read by charToIndex.
	 */
	private static HashMap charIndices = new HashMap();
	/**
	 * Texture id to char, the reverse of charIndices, keyed by the same ids.
	 */
	private static SparseArray charsByIndex = new SparseArray();
	/**
	 * Per texture id quad whose corners follow the glyph bitmap's pixel size; built in loadGlyph
	 * and read by drawGlyph, so loadGlyphTextures has to run before drawing.
	 */
	private static SparseArray vertexBuffers = new SparseArray();
	/**
	 * Same quads with the top and bottom corner pairs swapped, used while mirrored is true; with
	 * unchanged texture coordinates the glyph comes out flipped vertically.
	 */
	private static SparseArray flippedVertexBuffers = new SparseArray();
	/**
	 * Picks the flipped quads in drawGlyph for every glyph of this label.
	 */
	private boolean mirrored = false;
	/**
	 * Set by setScene or attach; drawGlyph only checks it for null when deciding whether
	 * screenMatrix joins the transform.
	 */
	public Scene layer = null;
	protected XEngineActivity activity;
	protected String text;
	protected char[] chars;
	/**
	 * Anchor kept as ints, so float positions from the constructor or setPosition are truncated,
	 * e.g. 10.7 becomes 10. It is the left edge for Left, the right edge for Right and the centre
	 * for Middle.
	 */
	protected int x;
	protected int y;
	/**
	 * Multiplies glyph widths and heights in both measuring and drawing; 1 draws bitmaps at their
	 * pixel size.
	 */
	float scale;
	/**
	 * Exactly 1 selects the opaque shader in drawText; any other value selects the translucent one
	 * and is passed as uOpacity.
	 */
	public float opacity;
	/**
	 * When false, drawText still draws the label, using the desaturate shader.
	 */
	boolean visible;
	boolean enabled;
	Alignment alignment;
	/**
	 * Filled only by setText and setChars, so it stays an empty Rect until one of them gets
	 * non-empty input; getWidth, getX, getY, getHeight and containsPoint all read it.
	 */
	Rect bounds;

	static {
		// Runs at class load, so charToIndex works before any texture exists; the bitmaps for
		// these ids come later from loadGlyphTextures.
		registerChar('0', IdGenerator.fontNumber0);
		registerChar('1', IdGenerator.fontNumber1);
		registerChar('2', IdGenerator.fontNumber2);
		registerChar('3', IdGenerator.fontNumber3);
		registerChar('4', IdGenerator.fontNumber4);
		registerChar('5', IdGenerator.fontNumber5);
		registerChar('6', IdGenerator.fontNumber6);
		registerChar('7', IdGenerator.fontNumber7);
		registerChar('8', IdGenerator.fontNumber8);
		registerChar('9', IdGenerator.fontNumber9);
		registerChar('a', IdGenerator.fontSmallA);
		registerChar('b', IdGenerator.fontSmallB);
		registerChar('c', IdGenerator.fontSmallC);
		registerChar('d', IdGenerator.fontSmallD);
		registerChar('e', IdGenerator.fontSmallE);
		registerChar('f', IdGenerator.fontSmallF);
		registerChar('g', IdGenerator.fontSmallG);
		registerChar('h', IdGenerator.fontSmallH);
		registerChar('i', IdGenerator.fontSmallI);
		registerChar('j', IdGenerator.fontSmallJ);
		registerChar('k', IdGenerator.fontSmallK);
		registerChar('l', IdGenerator.fontSmallL);
		registerChar('m', IdGenerator.fontSmallM);
		registerChar('n', IdGenerator.fontSmallN);
		registerChar('o', IdGenerator.fontSmallO);
		registerChar('p', IdGenerator.fontSmallP);
		registerChar('q', IdGenerator.fontSmallQ);
		registerChar('r', IdGenerator.fontSmallR);
		registerChar('s', IdGenerator.fontSmallS);
		registerChar('t', IdGenerator.fontSmallT);
		registerChar('u', IdGenerator.fontSmallU);
		registerChar('v', IdGenerator.fontSmallV);
		registerChar('w', IdGenerator.fontSmallW);
		registerChar('x', IdGenerator.fontSmallX);
		registerChar('y', IdGenerator.fontSmallY);
		registerChar('z', IdGenerator.fontSmallZ);

		registerChar('A', IdGenerator.fontLargeA);
		registerChar('B', IdGenerator.fontLargeB);
		registerChar('C', IdGenerator.fontLargeC);
		registerChar('D', IdGenerator.fontLargeD);
		registerChar('E', IdGenerator.fontLargeE);
		registerChar('F', IdGenerator.fontLargeF);
		registerChar('G', IdGenerator.fontLargeG);
		registerChar('H', IdGenerator.fontLargeH);
		registerChar('I', IdGenerator.fontLargeI);
		registerChar('J', IdGenerator.fontLargeJ);
		registerChar('K', IdGenerator.fontLargeK);
		registerChar('L', IdGenerator.fontLargeL);
		registerChar('M', IdGenerator.fontLargeM);
		registerChar('N', IdGenerator.fontLargeN);
		registerChar('O', IdGenerator.fontLargeO);
		registerChar('P', IdGenerator.fontLargeP);
		registerChar('Q', IdGenerator.fontLargeQ);
		registerChar('R', IdGenerator.fontLargeR);
		registerChar('S', IdGenerator.fontLargeS);
		registerChar('T', IdGenerator.fontLargeT);
		registerChar('U', IdGenerator.fontLargeU);
		registerChar('V', IdGenerator.fontLargeV);
		registerChar('W', IdGenerator.fontLargeW);
		registerChar('X', IdGenerator.fontLargeX);
		registerChar('Y', IdGenerator.fontLargeY);
		registerChar('Z', IdGenerator.fontLargeZ);

		registerChar(':', IdGenerator.fontColon);
		registerChar('!', IdGenerator.fontExclamationMark);
		registerChar('?', IdGenerator.fontQuestionMark);
		// Space has its own glyph bitmap, so a space advances the pen by that bitmap's width.
		registerChar(' ', IdGenerator.fontSpace);
		registerChar(',', IdGenerator.fontComma);
		registerChar('-', IdGenerator.fontHyphen);
		registerChar('\'', IdGenerator.fontApostrophe);
		registerChar('.', IdGenerator.fontDot);
		registerChar('+', IdGenerator.fontPlus);
	}
	/**
	 * Starts left aligned, visible and enabled at scale and opacity 1, with empty text and no
	 * chars, so bounds stay empty until content is set.
	 */
	public BitmapLabel(XEngineActivity context) {
		this.activity = context;
		this.alignment = Alignment.Left;
		this.visible = true;
		this.enabled = true;
		scale = 1.0f;
		opacity = 1.0f;
		x = 0;
		y = 0;
		bounds = new Rect();
		text = new String();
		chars = null;
	}
	/**
	 * Same defaults as the one-argument constructor, with the position truncated to ints.
	 */
	public BitmapLabel(XEngineActivity context, float x, float y) {
		this.activity = context;
		this.alignment = Alignment.Left;
		this.visible = true;
		this.enabled = true;
		scale = 1.0f;
		opacity = 1.0f;
		this.x = (int) x;
		this.y = (int) y;
		bounds = new Rect();
		text = new String();
		chars = null;
	}
	/**
	 * Same defaults, with the given scale.
	 */
	public BitmapLabel(XEngineActivity context, int x, int y, float scale) {
		this.activity = context;
		this.alignment = Alignment.Left;
		this.visible = true;
		this.enabled = true;
		this.scale = scale;
		opacity = 1.0f;
		this.x = x;
		this.y = y;
		bounds = new Rect();
		text = new String();
		chars = null;
	}
	/**
	 * Keys are boxed chars, as registerChar stores them, so the lookup is exact and case
	 * sensitive: 'a' and 'A' map to different glyphs.
	 */
	private static int charToIndex(char c) {
		Integer id = ((Integer)charIndices.get(c));
		if (id != null)
			return id;
		else
			/* IN CASE A CHARACTER HASN'T BEEN DEFINED, USING THE VALUE FOR 'x' AS THE DEFAULT VALUE. */
			return IdGenerator.fontSmallX;
	}
	/**
	 * A char registered twice keeps only its later id.
	 */
	private static void registerChar(char c, int index) {
		charIndices.put(c, index);
		charsByIndex.put(index, c);
	}
	/**
	 * Measuring and drawing read bitmaps and texture names back through
	 * activity.getTextureManager(), so they find these glyphs only in the manager passed here.
	 * Each char registered in the static block has a matching load below under the same
	 * IdGenerator id.
	 */
	public static void loadGlyphTextures(TextureManager textureCache) {
		loadGlyph(textureCache, IdGenerator.fontNumber0, "font/number/0.png");
		loadGlyph(textureCache, IdGenerator.fontNumber1, "font/number/1.png");
		loadGlyph(textureCache, IdGenerator.fontNumber2, "font/number/2.png");
		loadGlyph(textureCache, IdGenerator.fontNumber3, "font/number/3.png");
		loadGlyph(textureCache, IdGenerator.fontNumber4, "font/number/4.png");
		loadGlyph(textureCache, IdGenerator.fontNumber5, "font/number/5.png");
		loadGlyph(textureCache, IdGenerator.fontNumber6, "font/number/6.png");
		loadGlyph(textureCache, IdGenerator.fontNumber7, "font/number/7.png");
		loadGlyph(textureCache, IdGenerator.fontNumber8, "font/number/8.png");
		loadGlyph(textureCache, IdGenerator.fontNumber9, "font/number/9.png");

		loadGlyph(textureCache, IdGenerator.fontSmallA, "font/small/a.png");
		loadGlyph(textureCache, IdGenerator.fontSmallB, "font/small/b.png");
		loadGlyph(textureCache, IdGenerator.fontSmallC, "font/small/c.png");
		loadGlyph(textureCache, IdGenerator.fontSmallD, "font/small/d.png");
		loadGlyph(textureCache, IdGenerator.fontSmallE, "font/small/e.png");
		loadGlyph(textureCache, IdGenerator.fontSmallF, "font/small/f.png");
		loadGlyph(textureCache, IdGenerator.fontSmallG, "font/small/g.png");
		loadGlyph(textureCache, IdGenerator.fontSmallH, "font/small/h.png");
		loadGlyph(textureCache, IdGenerator.fontSmallI, "font/small/i.png");
		loadGlyph(textureCache, IdGenerator.fontSmallJ, "font/small/j.png");
		loadGlyph(textureCache, IdGenerator.fontSmallK, "font/small/k.png");
		loadGlyph(textureCache, IdGenerator.fontSmallL, "font/small/l.png");
		loadGlyph(textureCache, IdGenerator.fontSmallM, "font/small/m.png");
		loadGlyph(textureCache, IdGenerator.fontSmallN, "font/small/n.png");
		loadGlyph(textureCache, IdGenerator.fontSmallO, "font/small/o.png");
		loadGlyph(textureCache, IdGenerator.fontSmallP, "font/small/p.png");
		loadGlyph(textureCache, IdGenerator.fontSmallQ, "font/small/q.png");
		loadGlyph(textureCache, IdGenerator.fontSmallR, "font/small/r.png");
		loadGlyph(textureCache, IdGenerator.fontSmallS, "font/small/s.png");
		loadGlyph(textureCache, IdGenerator.fontSmallT, "font/small/t.png");
		loadGlyph(textureCache, IdGenerator.fontSmallU, "font/small/u.png");
		loadGlyph(textureCache, IdGenerator.fontSmallV, "font/small/v.png");
		loadGlyph(textureCache, IdGenerator.fontSmallW, "font/small/w.png");
		loadGlyph(textureCache, IdGenerator.fontSmallX, "font/small/x.png");
		loadGlyph(textureCache, IdGenerator.fontSmallY, "font/small/y.png");
		loadGlyph(textureCache, IdGenerator.fontSmallZ, "font/small/z.png");

		loadGlyph(textureCache, IdGenerator.fontLargeA, "font/large/a.png");
		loadGlyph(textureCache, IdGenerator.fontLargeB, "font/large/b.png");
		loadGlyph(textureCache, IdGenerator.fontLargeC, "font/large/c.png");
		loadGlyph(textureCache, IdGenerator.fontLargeD, "font/large/d.png");
		loadGlyph(textureCache, IdGenerator.fontLargeE, "font/large/e.png");
		loadGlyph(textureCache, IdGenerator.fontLargeF, "font/large/f.png");
		loadGlyph(textureCache, IdGenerator.fontLargeG, "font/large/g.png");
		loadGlyph(textureCache, IdGenerator.fontLargeH, "font/large/h.png");
		loadGlyph(textureCache, IdGenerator.fontLargeI, "font/large/i.png");
		loadGlyph(textureCache, IdGenerator.fontLargeJ, "font/large/j.png");
		loadGlyph(textureCache, IdGenerator.fontLargeK, "font/large/k.png");
		loadGlyph(textureCache, IdGenerator.fontLargeL, "font/large/l.png");
		loadGlyph(textureCache, IdGenerator.fontLargeM, "font/large/m.png");
		loadGlyph(textureCache, IdGenerator.fontLargeN, "font/large/n.png");
		loadGlyph(textureCache, IdGenerator.fontLargeO, "font/large/o.png");
		loadGlyph(textureCache, IdGenerator.fontLargeP, "font/large/p.png");
		loadGlyph(textureCache, IdGenerator.fontLargeQ, "font/large/q.png");
		loadGlyph(textureCache, IdGenerator.fontLargeR, "font/large/r.png");
		loadGlyph(textureCache, IdGenerator.fontLargeS, "font/large/s.png");
		loadGlyph(textureCache, IdGenerator.fontLargeT, "font/large/t.png");
		loadGlyph(textureCache, IdGenerator.fontLargeU, "font/large/u.png");
		loadGlyph(textureCache, IdGenerator.fontLargeV, "font/large/v.png");
		loadGlyph(textureCache, IdGenerator.fontLargeW, "font/large/w.png");
		loadGlyph(textureCache, IdGenerator.fontLargeX, "font/large/x.png");
		loadGlyph(textureCache, IdGenerator.fontLargeY, "font/large/y.png");
		loadGlyph(textureCache, IdGenerator.fontLargeZ, "font/large/z.png");

		loadGlyph(textureCache, IdGenerator.fontColon, "font/special/colon.png");
		loadGlyph(textureCache, IdGenerator.fontExclamationMark, "font/special/exclamation_mark.png");
		loadGlyph(textureCache, IdGenerator.fontQuestionMark, "font/special/question_mark.png");
		loadGlyph(textureCache, IdGenerator.fontSpace, "font/special/space.png");
		loadGlyph(textureCache, IdGenerator.fontComma, "font/special/comma.png");
		loadGlyph(textureCache, IdGenerator.fontHyphen, "font/special/hyphen.png");
		loadGlyph(textureCache, IdGenerator.fontApostrophe, "font/special/apostrophe.png");
		loadGlyph(textureCache, IdGenerator.fontDot, "font/special/dot.png");
		loadGlyph(textureCache, IdGenerator.fontPlus, "font/special/plus.png");
	}
	/**
	 * Calls loadBitmap on every call but builds the two quads only for an id that has none yet, so
	 * a later load of a bitmap with a different size keeps the first quads.
	 */
	private static void loadGlyph(TextureManager textureCache, int textureId, String path) {
		textureCache.loadBitmap(textureId, path);

		if (vertexBuffers.get(textureId) == null) {
			Bitmap glyphTexture = textureCache.getBitmap(textureId);
			float right = glyphTexture.getWidth();
			float top = glyphTexture.getHeight();

			FloatBuffer vertices = GlHelper.createBuffer();
			// Four corners in triangle strip order with z 0; e.g. a 12 by 20 bitmap gives (0,20),
			// (12,20), (0,0), (12,0).
			vertices.put(0).put(top).put(0);
			vertices.put(right).put(top).put(0);
			vertices.put(0).put(0).put(0);
			// flip sets the limit to the twelve floats written and rewinds to 0, so the buffer is
			// read from its start.
			vertices.put(right).put(0).put(0).flip();
			vertexBuffers.put(textureId, vertices);

			FloatBuffer flippedVertices = GlHelper.createBuffer();
			// Same corners with the two rows swapped.
			flippedVertices.put(0).put(0).put(0);
			flippedVertices.put(right).put(0).put(0);
			flippedVertices.put(0).put(top).put(0);
			flippedVertices.put(right).put(top).put(0).flip();
			flippedVertexBuffers.put(textureId, flippedVertices);
		}
	}
	/**
	 * The matrixA parameter is the caller's view-projection matrix and shadows GlHelper.matrixA,
	 * which holds the label's scale. The pen lives in GlHelper.matrixB, seeded by drawText with
	 * the anchor, and each call translates it by x before drawing, so x is a step from the
	 * previous glyph, not an offset from the anchor.
	 */
	private void drawGlyph(ShaderProgram program, int textureId, float[] matrixA, float x) {
		MatrixUtil.translate(GlHelper.matrixB, x, 0, 0);
		// Scale is applied to the vertices before the pen translation, so steps come in already
		// scaled; at scale 2 a 10 px glyph is drawn 20 px wide and needs a 20 px step.
		Matrix.multiplyMM(GlHelper.matrixC, 0, GlHelper.matrixB, 0, GlHelper.matrixA, 0);

		if (layer != null && activity.isLowDensity()) {
			// attached to a scene: also transform by the activity's screenMatrix
			Matrix.multiplyMM(GlHelper.matrixD, 0, activity.screenMatrix, 0, GlHelper.matrixC, 0);
			Matrix.multiplyMM(GlHelper.matrixE, 0, matrixA, 0, GlHelper.matrixD, 0);
		} else {
			// Without a layer, or when isLowDensity is false, the model goes straight into the
			// caller's matrix.
			Matrix.multiplyMM(GlHelper.matrixE, 0, matrixA, 0, GlHelper.matrixC, 0);
		}

		// Uploaded per glyph because each glyph has its own pen translation.
		program.setMatrix4("uMVPMatrix", 1, false, GlHelper.matrixE, 0);

		// Both buffers of an id are built together in loadGlyph, so mirrored only changes the
		// corner order fed to aPosition.
		if (!mirrored)
			program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, ((Buffer)vertexBuffers.get(textureId)));
		else
			program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, ((Buffer)flippedVertexBuffers.get(textureId)));

		// BIND GLYPH TEXTURE
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(textureId));

		// DRAW GLYPH
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	/**
	 * Returns the width of the last computed bounds. Middle alignment in drawText
	 * halves it.
	 */
	@Override
	public float getWidth() {
		return (bounds.getWidth());
	}
	/**
	 * Re-measures with the current content so bounds follow the new scale, preferring chars over
	 * text. With no content yet setText returns on the empty string and bounds stay as they were.
	 * Returns this for chaining.
	 */
	public BitmapLabel setScale(float scale) {
		this.scale = scale;
		if (chars != null)
			setChars(chars);
		else
			setText(text);

		return this;
	}
	/**
	 * Re-measures for the same reason, since alignment decides where the bounds sit around x.
	 */
	public BitmapLabel setAlignment(Alignment alignment) {
		this.alignment = alignment;
		if (chars != null)
			setChars(chars);
		else
			setText(text);

		return this;
	}
	/**
	 * Hook for subclasses: a non-null program replaces drawText's own choice, and drawText then
	 * also skips binding texture coordinates and the sampler, leaving those to the subclass.
	 */
	protected ShaderProgram selectShader(float[] modelMatrix) {
		return null;
	}
	@Override
	public void setPosition(float x, float y) {
		this.x = (int) x;
		this.y = (int) y;
		// Bounds are anchored at x and y, so they are rebuilt after a move.
		if (chars != null)
			setChars(chars);
		else
			setText(text);
	}
	@Override
	public void update(long elapsed) {
	}
	@Override
	public void setScene(Scene l) {
		this.layer = l;
	}
	@Override
	public void draw(Camera camera) {
		drawText(camera.viewProjectionMatrix);
	}
	/**
	 * Sums each glyph bitmap's width and takes the height from the last char's bitmap. For "ab"
	 * with widths 8 and 10, scale 2 and x 100 the width is 36: Right spans 64 to 100, Left 100 to
	 * 136, Middle 82 to 118. Empty input returns before storing, keeping text and bounds as they
	 * were. chars is left as it is, and drawText prefers chars once it is set.
	 */
	public void setText(String text) {
		if (text.length() == 0)
			return;
		this.text = text;

		Bitmap lastBitmap = null;
		int totalWidth = 0;

		for (int index = 0; index < text.length(); index++) {
			int textureId = charToIndex(text.charAt(index));
			lastBitmap = activity.getTextureManager().getBitmap(textureId);
			totalWidth += lastBitmap.getWidth();
		}
		if (alignment == Alignment.Right)
			bounds.set(x - totalWidth * scale, x, y, y + lastBitmap.getHeight() * scale);
		else if (alignment == Alignment.Left)
			bounds.set(x, x + totalWidth * scale, y, y + lastBitmap.getHeight() * scale);
		else if (alignment == Alignment.Middle) {
			float halfWidth = totalWidth * scale / 2;
			bounds.set(x - halfWidth, x + halfWidth, y, y + lastBitmap.getHeight() * scale);
		}
	}
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Copies the input into the label's own array, so the caller may reuse its array afterwards,
	 * as TimerLabel does; measuring matches setText. Empty input returns, keeping the previous
	 * content and bounds.
	 */
	public void setChars(char[] chars) {
		if (chars.length == 0)
			return;
		if (this.chars == null || this.chars.length != chars.length)
			// reuse the buffer only while the length stays the same, so no stale chars trail
			this.chars = new char[chars.length];
		// setScale, setAlignment and setPosition pass this.chars back in; source and target are
		// then the same array of equal length.
		System.arraycopy(chars, 0, this.chars, 0, chars.length);

		Bitmap lastBitmap = null;
		int totalWidth = 0;

		for (int index = 0; index < chars.length; index++) {
			int textureId = charToIndex(chars[index]);
			lastBitmap = activity.getTextureManager().getBitmap(textureId);
			totalWidth += lastBitmap.getWidth();
		}
		if (alignment == Alignment.Right)
			bounds.set(x - totalWidth * scale, x, y, y + lastBitmap.getHeight() * scale);
		else if (alignment == Alignment.Left)
			bounds.set(x, x + totalWidth * scale, y, y + lastBitmap.getHeight() * scale);
		else if (alignment == Alignment.Middle) {
			float halfWidth = totalWidth * scale / 2;
			bounds.set(x - halfWidth, x + halfWidth, y, y + lastBitmap.getHeight() * scale);
		}
	}
	@Override
	public void onPress() {
	}
	@Override
	public void attach(Scene l) {
		this.layer = l;
	}
	/**
	 * Takes effect on the next draw; bounds stay the same, since both quads cover the same area.
	 */
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}
	/**
	 * The shader is chosen once before any glyph: opacity exactly 1 gives the opaque program, any
	 * other opacity the translucent one, and a label whose visible flag is false is drawn
	 * desaturated instead of being skipped.
	 */
	public void drawText(float[] matrixA) {
		float nextX = 0;

		// Glyphs bind on unit 0, matching the sTexture sampler set to 0 below.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		ShaderProgram program = selectShader(matrixA);
		if (program == null) {
			if (isVisible()) {
				if (opacity == 1) {
					program = activity.shaderManager.useProgram("projection");
				} else {
					program = activity.shaderManager.useProgram("translucent");
					program.setFloat("uOpacity", opacity);
				}
			} else {
				program = activity.shaderManager.useProgram("desaturate");
				program.setFloat("uDesaturate", 1.0f);
			}

			program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
			program.setInt("sTexture", 0);
		}

		// Start model matrix with scale
		Matrix.setIdentityM(GlHelper.matrixA, 0);
		// Scale goes into GlHelper.matrixA and the anchor into matrixB; for Middle the anchor
		// moves left by half of getWidth, which is already scaled, so a 36 px wide label at x 100
		// starts at 82. The z scale of 0 flattens depth, and every quad has z 0 anyway.
		Matrix.scaleM(GlHelper.matrixA, 0, scale, scale, 0);

		// Add position
		if (alignment == Alignment.Middle)
			MatrixUtil.setTranslation(GlHelper.matrixB, x - (getWidth() / 2), y, 0);
		else
			MatrixUtil.setTranslation(GlHelper.matrixB, x, y, 0);

		// Right keeps the pen at x and steps it left by each glyph's scaled width before drawing,
		// going from last char to first, so the last glyph ends at x.
		if (alignment == Alignment.Right) {
			// DRAWING RIGHT TO LEFT
			if (chars != null) {
				for (int index = chars.length - 1; index >= 0; index--) {
					int textureId = charToIndex(chars[index]);
					drawGlyph(program, textureId, matrixA, -((float)activity.getTextureManager().getBitmap(textureId).getWidth()) * scale);
				}
			} else {
				for (int index = text.length() - 1; index >= 0; index--) {
					int textureId = charToIndex(text.charAt(index));
					drawGlyph(program, textureId, matrixA, -((float)activity.getTextureManager().getBitmap(textureId).getWidth()) * scale);
				}
			}
		} else if (alignment == Alignment.Left || alignment == Alignment.Middle) {
			// nextX is the step for the coming glyph: 0 for the first, then the scaled width of
			// the glyph just drawn; widths 8 and 10 at scale 2 place the glyphs at x and x + 16.
			if (chars == null) {
				for (int index = 0; index < text.length(); index++) {
					int textureId = charToIndex(text.charAt(index));

					drawGlyph(program, textureId, matrixA, nextX);

					nextX = activity.getTextureManager().getBitmap(textureId).getWidth() * scale;
				}
			} else {
				for (int index = 0; index < chars.length; index++) {
					int textureId = charToIndex(chars[index]);

					drawGlyph(program, textureId, matrixA, nextX);

					nextX = activity.getTextureManager().getBitmap(textureId).getWidth() * scale;
				}
			}
		}
	}
	@Override
	public boolean onTouchDown(float x, float y) {
		return false;
	}
	@Override
	public boolean containsPoint(float x, float y) {
		// Uses the measured bounds, so a label with no content yet tests against an empty Rect.
		return (bounds.contains(x, y));
	}
	@Override
	public boolean onTap(float x, float y) {
		return false;
	}
	@Override
	public void onRelease() {
	}
	@Override
	public boolean isVisible() {
		return visible;
	}
	@Override
	public boolean onTouch(float x, float y) {
		return false;
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	public float getScale() {
		return scale;
	}
	public float getX() {
		// Left edge of the bounds, not the anchor x; for Right or Middle alignment the two differ.
		return bounds.left;
	}
	public float getY() {
		return bounds.bottom;
	}
	public float getHeight() {
		return bounds.getHeight();
	}
	@Override
	public String toString() {
		// Same precedence as drawing: chars once set, otherwise text.
		return chars != null ? String.valueOf(chars) : text;
	}
	@Override
	public void dispose() {
	}
}
