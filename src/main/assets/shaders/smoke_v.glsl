attribute vec4 aTranslation;
attribute vec2 aTextureCoord;
uniform float uBaseScale;
uniform float uScale;
uniform mat4 uMVPMatrix;
varying vec2 vTextureCoord;

// The particle quad is sized by the emitter's base scale plus the age-dependent scale.
void main() {
	gl_Position = uMVPMatrix * vec4(aTranslation.xyz * (uBaseScale + uScale), 1.0);
	vTextureCoord = aTextureCoord;
}
