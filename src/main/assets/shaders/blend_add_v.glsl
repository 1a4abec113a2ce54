attribute vec4 aPosition;
attribute vec2 aTextureCoord1;
attribute vec2 aTextureCoord2;
uniform mat4 uMVPMatrix;
varying vec2 vTextureCoord1;
varying vec2 vTextureCoord2;

void main() {
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord1 = aTextureCoord1;
	vTextureCoord2 = aTextureCoord2;
}
