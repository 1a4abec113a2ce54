attribute vec4 aPosition;
attribute vec2 aTextureCoord;
uniform float uOffsetX;
uniform mat4 uMVPMatrix;
varying vec2 vTextureCoord;

// uOffsetX moves the one-frame slice along the strip.
void main() {
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord + vec2(uOffsetX, 0.0);
}
