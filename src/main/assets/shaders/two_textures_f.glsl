precision mediump float;
uniform sampler2D sWorld;
uniform sampler2D sIllumination;
varying vec2 vTextureCoord;

// The glow texture is added onto the world.
void main() {
	gl_FragColor = texture2D(sWorld, vTextureCoord) + texture2D(sIllumination, vTextureCoord);
}
