attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec4 aColor;
uniform mat4 uMVPMatrix;
varying vec2 vTextureCoord;
varying vec4 vColor;

void main() {
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord;
	vColor = aColor;
}
