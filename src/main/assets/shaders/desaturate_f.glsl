precision mediump float;
uniform sampler2D sTexture;
uniform float uDesaturate;
varying vec2 vTextureCoord;

void main() {
	vec4 color = texture2D(sTexture, vTextureCoord);
	float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
	gl_FragColor = vec4(mix(color.rgb, vec3(grey), uDesaturate), color.a);
}
