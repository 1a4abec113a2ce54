package com.quabevex.xengine.graphics;

import android.opengl.GLES20;

import com.quabevex.xengine.XEngineActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Holds the shader programs by name. GL thread only.
 */
public class ShaderManager {

	/**
	 * Makes the programs drawn before the game registers its own loader: the splash screen's logo
	 * is drawn with "translucent" from the first frame.
	 */
	public static final ShaderLoader DEFAULT_LOADER = new ShaderLoader() {
		@Override
		public void loadShaders(ShaderManager manager) {
			ShaderProgram program = manager.createProgram("translucent", "shaders/translucent_v.glsl", "shaders/translucent_f.glsl");
			program.registerAttribute("aPosition");
			program.registerAttribute("aTextureCoord");
			program.registerUniform("uOpacity");
			program.registerUniform("sTexture");
			program.registerUniform("uMVPMatrix");
		}
	};

	private XEngineActivity activity;
	private ShaderLoader loader;
	private HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();
	private ShaderProgram current;

	public ShaderManager(XEngineActivity activity) {
		this.activity = activity;
	}

	public void setLoader(ShaderLoader loader) {
		this.loader = loader;
	}

	/**
	 * Builds every program of the loader. Runs again after the GL context was lost, when the old
	 * program names are no longer valid.
	 */
	public void initialize() {
		programs.clear();
		current = null;
		loader.loadShaders(this);
	}

	public ShaderProgram createProgram(String name, String vertexAsset, String fragmentAsset) {
		int programId = GLES20.glCreateProgram();
		GLES20.glAttachShader(programId, compile(GLES20.GL_VERTEX_SHADER, vertexAsset));
		GLES20.glAttachShader(programId, compile(GLES20.GL_FRAGMENT_SHADER, fragmentAsset));
		GLES20.glLinkProgram(programId);
		int[] status = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			activity.fatalError("Shader program " + name + ": " + GLES20.glGetProgramInfoLog(programId));
		}
		ShaderProgram program = new ShaderProgram(programId);
		programs.put(name, program);
		return program;
	}

	private int compile(int type, String asset) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, readAsset(asset));
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			activity.fatalError("Shader " + asset + ": " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	private String readAsset(String asset) {
		try {
			InputStream in = activity.getAssets().open(asset);
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String source = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return source;
		} catch (IOException e) {
			activity.fatalError("Shader " + asset + " not found");
			return "";
		}
	}

	/**
	 * Binds the program and makes it the current one, which getCurrent returns.
	 */
	public ShaderProgram useProgram(String name) {
		ShaderProgram program = programs.get(name);
		if (program != current) {
			if (current != null) {
				current.disableAttributes();
			}
			GLES20.glUseProgram(program.programId);
			current = program;
		}
		return program;
	}

	public ShaderProgram getCurrent() {
		return current;
	}
}
