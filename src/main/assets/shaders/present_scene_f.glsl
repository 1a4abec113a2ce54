precision mediump float;
uniform sampler2D sScene;
uniform vec4 uColor;
varying vec2 vTextureCoord;

// uColor is added to the scene: negative values darken, a positive red warms.
void main() {
	vec4 color = texture2D(sScene, vTextureCoord);
	gl_FragColor = vec4(color.rgb + uColor.rgb, color.a * uColor.a);
}
