precision mediump float;
uniform sampler2D sTexture;
uniform float uSubstanceAmount;
uniform vec3 uSubstanceColor;
varying vec2 vTextureCoord;
varying float vLevel;

// The part of the container below the remaining amount is tinted with the substance colour.
void main() {
	vec4 color = texture2D(sTexture, vTextureCoord);
	float filled = step(vLevel, uSubstanceAmount);
	gl_FragColor = vec4(mix(color.rgb, uSubstanceColor, 0.5 * filled), color.a);
}
