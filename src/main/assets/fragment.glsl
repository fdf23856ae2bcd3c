#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_mask;

// The mask image shows only where the strokes in u_mask have been drawn.
void main() {
	vec4 color = v_color * texture2D(u_texture, v_texCoords);
	gl_FragColor = vec4(color.rgb, color.a * texture2D(u_mask, v_texCoords).a);
}
