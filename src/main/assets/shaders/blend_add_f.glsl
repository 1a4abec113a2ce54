precision mediump float;
uniform sampler2D sSrc;
uniform sampler2D sDest;
varying vec2 vTextureCoord1;
varying vec2 vTextureCoord2;

void main() {
	gl_FragColor = texture2D(sSrc, vTextureCoord1) + texture2D(sDest, vTextureCoord2);
}
