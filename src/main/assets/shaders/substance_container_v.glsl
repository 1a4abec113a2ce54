attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute float aContainerLevel;
uniform mat4 uMVPMatrix;
varying vec2 vTextureCoord;
varying float vLevel;

void main() {
	gl_Position = uMVPMatrix * aPosition;
	vTextureCoord = aTextureCoord;
	vLevel = aContainerLevel;
}
