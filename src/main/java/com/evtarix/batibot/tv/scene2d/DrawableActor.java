/*
 * A paintable actor: each stamped dot fills a black circle in an off-screen RGBA pixmap the size
 * of the mask, and the pixmap is uploaded to a texture bound on texture unit 1. draw() renders the
 * mask region through the supplied shader, switching the batch's shader only for this actor.
 * Changes set a dirty flag so the upload happens in draw() on the render thread, at most once per
 * frame. Every dot's position is recorded so the drawing can be rebuilt later with
 * restorePoints().
 */
package com.evtarix.batibot.tv.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class DrawableActor extends Actor {
    final private Color clearColor;
    private final Color drawColor;
    Pixmap pixmap;
    private Array<Vector2> points;
    ShaderProgram shaderProgram;
    TextureRegion mask;
    Texture texture;
    /**
     * Radius in pixels passed to fillCircle.
     */
    private final int brushSize = 40;
    /**
     * True when the pixmap has changed since it was last uploaded to the texture.
     */
    private boolean dirty;

    public DrawableActor(Texture newMask, ShaderProgram program) {
        this.drawColor = Color.BLACK;
        this.clearColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        setSize(newMask.getWidth(), newMask.getHeight());
        this.pixmap = new Pixmap(newMask.getWidth(), newMask.getHeight(), Pixmap.Format.RGBA8888);
        // With no blending, filling with clearColor writes transparent pixels instead of blending
        // over them.
        this.pixmap.setBlending(Pixmap.Blending.None);
        this.pixmap.setColor(this.drawColor);
        this.shaderProgram = program;
        this.mask = new TextureRegion(newMask);
        this.texture = new Texture(this.pixmap);
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.dirty = false;
        // Bind the drawn texture to unit 1 for the shader, then switch back to unit 0
        this.texture.bind(1);
        this.points = new Array<>();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    public Array<Vector2> getPoints() {
        return this.points;
    }

    /**
     * Erasing first makes the result contain only the restored dots, and erase() sets dirty even
     * though drawDot() does not.
     */
    public void restorePoints(Array<Vector2> restoredPoints) {
        erase();
        for (Vector2 point : restoredPoints) {
            drawDot(point);
        }
    }

    public void erase() {
        this.points.clear();
        this.pixmap.setColor(this.clearColor);
        this.pixmap.fill();
        this.pixmap.setColor(this.drawColor);
        this.dirty = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is ended before and after swapping shaders so sprites already queued flush
        // with their own shader and the default shader is restored for the actors drawn next.
        batch.end();
        batch.setShader(this.shaderProgram);
        batch.begin();
        if (this.dirty) {
            this.texture.draw(this.pixmap, 0, 0);
            this.dirty = false;
        }
        batch.draw(this.mask, getX(), getY());
        batch.end();
        batch.setShader(null);
        batch.begin();
    }

    private void drawDot(Vector2 spot) {
        // The point is copied because callers may reuse and change the vector they pass in.
        this.points.add(spot.cpy());
        this.pixmap.fillCircle((int) spot.x, (int) spot.y, brushSize);
    }

    public void draw(Vector2 spot) {
        drawDot(spot);
        this.dirty = true;
    }

    public void drawLerped(Vector2 spotA, Vector2 spotB) {
        float distance = spotB.dst(spotA);
        // Dots are spaced brushSize/8 pixels apart, e.g. a 100-pixel segment gives a step of
        // 40/800 = 0.05, so 20 dots plus the final one; at zero distance the step is infinite and
        // only t = 0 is drawn.
        float lerpStep = brushSize / (8.0f * distance);
        for (float t = 0.0f; t < 1.0f; t += lerpStep) {
            // Each dot is lerped from a copy, so the caller's spotA vector is left unchanged.
            drawDot(spotA.cpy().lerp(spotB, t));
        }
        drawDot(spotB);
        this.dirty = true;
    }

    /**
     * The fill is uploaded at the next frame.
     */
    public void reveal() {
        // Filling the whole pixmap adds nothing to the points list, so restorePoints() will not
        // reproduce a reveal.
        this.pixmap.setColor(this.drawColor);
        this.pixmap.fill();
        this.dirty = true;
    }
}
