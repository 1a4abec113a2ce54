precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTextureCoord;
varying vec4 vColor;

// The vertex colour is added to the texture colour (heat: more red, less green and blue).
void main() {
	vec4 color = texture2D(sTexture, vTextureCoord);
	gl_FragColor = vec4(color.rgb + vColor.rgb, color.a);
}
